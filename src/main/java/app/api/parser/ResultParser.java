/*
 * Reads an XML result body into a Message using a pull parser: the result text becomes the id,
 * error_code the title and error_message the body. Tags are matched without regard to case at any
 * depth, and all other tags are ignored. When a tag repeats, its last occurrence wins.
 */
package app.api.parser;

import android.util.Xml;

import app.web.model.Message;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ResultParser {
    public static Message parse(String body) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));

        Message message = new Message();
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG :
                    String name = parser.getName();
                    if ("result".equalsIgnoreCase(name)) {
                        int value;
                        // Non-numeric text, such as "NG" or an empty element, is stored as -1.
                        try {
                            value = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException ex) {
                            value = -1;
                        }
                        message.setId(value);
                    } else if ("error_code".equalsIgnoreCase(name)) {
                        message.setTitle(parser.nextText());
                    } else if ("error_message".equalsIgnoreCase(name)) {
                        message.setBody(parser.nextText());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return message;
    }
}
