/*
 * Pulls result_code and error_codes out of a send reply into a DocumentOption by walking every
 * parser event to the end of the document. The numeric code goes into index and the raw message
 * text into title. Tags missing from the reply leave the DocumentOption's defaults in place.
 */
package app.masterdata;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import app.document.model.DocumentOption;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the reply to an application send into a DocumentOption:
 * {@code <result><result_code>0</result_code><error_codes>message,message</error_codes></result>}.
 * result_code 0 means accepted; otherwise error_codes holds the messages, comma-separated.
 */
public class LoginResponseParser {

    public static DocumentOption parse(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlStr));

        DocumentOption result = new DocumentOption();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Tags are matched case-insensitively at any depth, and a repeated tag overwrites the
            // earlier value.
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if ("result_code".equalsIgnoreCase(tagName)) {
                    // An empty or non-numeric result_code makes parseInt throw
                    // NumberFormatException out of parse.
                    result.setIndex(Integer.parseInt(parser.nextText().trim()));
                } else if ("error_codes".equalsIgnoreCase(tagName)) {
                    // The comma-separated text is stored unsplit, so callers must split it
                    // themselves.
                    result.setTitle(parser.nextText());
                }
            }
            eventType = parser.next();
        }

        return result;
    }
}
