/*
 * Reads a message XML string into a ContactInfo in a single pull-parser pass, sending the text of
 * eight known tags to eight setters and passing over everything else. Tags match
 * case-insensitively regardless of nesting, a repeated tag overwrites the earlier value, and parse
 * failures reach the caller as the declared exceptions.
 */
package jp.co.solsanex.common.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.co.solsanex.common.era.ContactInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageXmlParser {
    public static ContactInfo parseMessage(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlStr));

        ContactInfo message = new ContactInfo();

        int eventType = parser.getEventType();

        while(true) {
            if(eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tagName = parser.getName();
                    // The pre_ tags and their unprefixed counterparts are separate whole-name
                    // matches, so pre_text never reaches the text branch. For example, pre_title
                    // goes to setAddress and title to setGender.
                    if("pre_s_time".equalsIgnoreCase(tagName)) {
                        message.setLastName(parser.nextText());
                    } else if("pre_e_time".equalsIgnoreCase(tagName)) {
                        message.setPhone(parser.nextText());
                    } else if("pre_title".equalsIgnoreCase(tagName)) {
                        message.setAddress(parser.nextText());
                    } else if("pre_text".equalsIgnoreCase(tagName)) {
                        message.setPostalCode(parser.nextText());
                    } else if("s_time".equalsIgnoreCase(tagName)) {
                        message.setEmail(parser.nextText());
                    } else if("e_time".equalsIgnoreCase(tagName)) {
                        message.setBirthday(parser.nextText());
                    } else if("title".equalsIgnoreCase(tagName)) {
                        message.setGender(parser.nextText());
                    } else if("text".equalsIgnoreCase(tagName)) {
                        message.setNote(parser.nextText());
                    }
                }
                default:
                    break;
            }

            eventType = parser.next();
        }

        // A tag absent from the input leaves its setter uncalled on the new ContactInfo.
        return message;
    }
}
