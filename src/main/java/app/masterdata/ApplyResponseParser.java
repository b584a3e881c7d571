package app.masterdata;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import app.document.model.DocumentRecord;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the reply to the work-site login (entry_gen_login) into a DocumentRecord. The reply is one
 * element holding text-only children:
 * {@code <result><error_flg>0</error_flg><error_msg/><company_cd>91234</company_cd>...</result>}.
 * Children are matched by tag name at any depth; absent ones keep the record's defaults, and a
 * repeated one overwrites the earlier value.
 */
public class ApplyResponseParser {

    public static DocumentRecord parse(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlStr));

        DocumentRecord record = new DocumentRecord();

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if ("error_flg".equalsIgnoreCase(tagName)) {
                    // 1 means the login failed and error_msg holds the message to show.
                    record.setPriority(Integer.parseInt(parser.nextText().trim()));
                } else if ("error_msg".equalsIgnoreCase(tagName)) {
                    record.setType(parser.nextText());
                } else if ("company_cd".equalsIgnoreCase(tagName)) {
                    record.setNumber(parser.nextText());
                } else if ("base_cd".equalsIgnoreCase(tagName)) {
                    record.setIssueDate(parser.nextText());
                } else if ("branch_cd".equalsIgnoreCase(tagName)) {
                    record.setExpiryDate(parser.nextText());
                } else if ("company_name".equalsIgnoreCase(tagName)) {
                    record.setIssuer(parser.nextText());
                } else if ("base_name".equalsIgnoreCase(tagName)) {
                    record.setSerial(parser.nextText());
                } else if ("branch_name".equalsIgnoreCase(tagName)) {
                    record.setStatus(parser.nextText());
                } else if ("pweb".equalsIgnoreCase(tagName)) {
                    record.setRegion(parser.nextText());
                } else if ("occ_field_shop_codes".equalsIgnoreCase(tagName)) {
                    record.setSurname(parser.nextText());
                } else if ("account_flg".equalsIgnoreCase(tagName)) {
                    record.setRemark(parser.nextText());
                } else if ("consent_flg".equalsIgnoreCase(tagName)) {
                    record.setCountry(parser.nextText());
                } else if ("cardloan_flg".equalsIgnoreCase(tagName)) {
                    record.setCategory(parser.nextText());
                }
            }
            eventType = parser.next();
        }

        return record;
    }
}
