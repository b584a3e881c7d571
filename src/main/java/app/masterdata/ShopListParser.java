package app.masterdata;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import app.document.model.FormField;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a branch search reply into one FormField per shop: key = shop name, label = shop code,
 * value = address. The reply lists the shops as
 * {@code <poi><poi_name>..</poi_name><poi_code>..</poi_code><address>..</address></poi>}; a reply
 * with no poi gives an empty list.
 */
public class ShopListParser {

    /**
     * @param distinct true to keep only the first shop of each code (the searches that send a list
     *                 of shop codes), false to keep every shop in reply order
     */
    public static List<FormField> parse(String xmlStr, boolean distinct)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlStr));

        List<FormField> shops = new ArrayList<FormField>();
        List<String> codes = new ArrayList<String>();
        FormField shop = null;

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if ("poi".equalsIgnoreCase(tagName)) {
                    shop = new FormField();
                } else if (shop != null && "poi_name".equalsIgnoreCase(tagName)) {
                    shop.setKey(parser.nextText());
                } else if (shop != null && "poi_code".equalsIgnoreCase(tagName)) {
                    shop.setLabel(parser.nextText());
                } else if (shop != null && "address".equalsIgnoreCase(tagName)) {
                    shop.setValue(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG && "poi".equalsIgnoreCase(tagName) && shop != null) {
                if (!distinct || !codes.contains(shop.getLabel())) {
                    codes.add(shop.getLabel());
                    shops.add(shop);
                }
                shop = null;
            }
            eventType = parser.next();
        }

        return shops;
    }
}
