/*
 * Turns an XML response body into a ResultGroup by walking it with a pull parser, and parseAddress
 * then copies that group into a DocumentInfo. parse reads the result element as the group id and
 * error as the group name, and turns each add element inside address into one item with addr as
 * title and addr_etc as value. The nested loops in the address branch share the outer loop's
 * parser cursor, so every inner next() also advances the outer walk.
 */
package app.api.parser;

import android.util.Xml;

import app.document.model.DocumentInfo;
import app.web.model.ResultGroup;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AddressParser {
    /**
     * Tag names are matched without regard to case, and tags not named here are skipped. Malformed
     * XML makes the pull parser throw, so no partial group is returned.
     */
    public static ResultGroup parse(String body) throws XmlPullParserException, IOException {
        ResultGroup resultGroup = new ResultGroup();

        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("result".equalsIgnoreCase(name)) {
                        int value;
                        // Non-numeric or empty result text, such as "ok" or "", is stored as -1
                        // instead of throwing.
                        try {
                            value = Integer.parseInt(parser.nextText());
                        } catch (NumberFormatException ex) {
                            value = -1;
                        }
                        resultGroup.setGroupId(value);
                    } else if ("error".equalsIgnoreCase(name)) {
                        resultGroup.setGroupName(parser.nextText());
                    } else if ("address".equalsIgnoreCase(name)) {
                        // Consumes events up to the closing address tag and stops on that tag, so
                        // the outer next() below moves past it.
                        while (!(eventType == XmlPullParser.END_TAG && "address".equalsIgnoreCase(parser.getName()))) {
                            if (eventType == XmlPullParser.START_TAG && "add".equalsIgnoreCase(parser.getName())) {
                                ResultGroup.GroupItem groupItem = new ResultGroup.GroupItem();
                                // Reads the children of one add element until its end tag. Any
                                // child other than addr or addr_etc is passed over.
                                while (!(eventType == XmlPullParser.END_TAG && "add".equalsIgnoreCase(parser.getName()))) {
                                    if (eventType == XmlPullParser.START_TAG) {
                                        String subName = parser.getName();
                                        if ("addr".equalsIgnoreCase(subName)) {
                                            groupItem.setTitle(parser.nextText());
                                        } else if ("addr_etc".equalsIgnoreCase(subName)) {
                                            groupItem.setValue(parser.nextText());
                                        }
                                    }
                                    eventType = parser.next();
                                }
                                // Only an item whose title equals "" is dropped. An item whose
                                // title is null still passes this check and is added.
                                if (!"".equals(groupItem.getTitle())) {
                                    resultGroup.addItem(groupItem);
                                }
                                // Goes back to the loop test while still on the add end tag, which
                                // is neither the address end nor an add start, so the next() below
                                // steps past it.
                                continue;
                            }
                            eventType = parser.next();
                        }
                    }
                    break;
            }
            // After nextText() the parser stands on the element's end tag, so this single step
            // moves beyond it.
            eventType = parser.next();
        }
        return resultGroup;
    }

    /**
     * The same body as a DocumentInfo: result is the code, error the label, and each add gives an
     * item whose name is addr and whose value is addr_etc.
     */
    public static DocumentInfo parseAddress(String body) throws XmlPullParserException, IOException {
        ResultGroup resultGroup = parse(body);
        DocumentInfo info = new DocumentInfo();
        // The code is -1 when result was not a number. The label and items are copied unchanged,
        // in document order.
        info.setCode(resultGroup.getGroupId());
        info.setLabel(resultGroup.getGroupName());
        for (ResultGroup.GroupItem groupItem : resultGroup.getItems()) {
            DocumentInfo.DocumentItem item = new DocumentInfo.DocumentItem();
            item.setName(groupItem.getTitle());
            item.setValue(groupItem.getValue());
            info.addItem(item);
        }
        return info;
    }

}
