/*
 * Turns a debit campaign XML string into a TransferForm by walking it once with a pull parser. Six
 * section tags set the current section. Each BannerURL, TransitionURL or Text tag that follows is
 * routed by setCampaignField, using that section and its own name, to one of eighteen setters. The
 * result lives in a static field that parseDebitCampaign replaces at the start of each call and
 * setCampaignField writes into, so the helper only has an object to fill while a parse is in
 * progress.
 */
package jp.co.solsanex.common.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.co.solsanex.common.era.TransferForm;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DebitCampaignXmlParser {

    /**
     * Shared by both methods. After a call returns it still refers to the object just handed back;
     * a later parse points it at a new object, so earlier results are not changed.
     */
    private static TransferForm campaignResult;

    public static TransferForm parseDebitCampaign(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlStr));

        // Campaign section that the following BannerURL/TransitionURL/Text tags belong to
        String target = "";
        // Must be created before any field tag is routed, since setCampaignField dereferences this
        // field.
        campaignResult = new TransferForm();

        int eventType = parser.getEventType();

        while(true) {
            if(eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tagName = parser.getName();
                    // Handled outside any section, so its text is stored whatever section is
                    // current.
                    if("JCBDebitCPCreditURL".equalsIgnoreCase(tagName)) {
                        campaignResult.setCustomerName(parser.nextText());
                    } else if("JCBDebitCPDebitOnly".equalsIgnoreCase(tagName)
                            || "JCBDebitCPDebitOnlyCarrier".equalsIgnoreCase(tagName)
                            || "JCBDebitCPDebitOnlyFamily".equalsIgnoreCase(tagName)
                            || "JCBDebitCPWithCash".equalsIgnoreCase(tagName)
                            || "JCBDebitCPWithCashFamily".equalsIgnoreCase(tagName)
                            || "JCBDebitCPWithCashCarrier".equalsIgnoreCase(tagName)) {
                        // Only the name is recorded; the section's children are handled by later
                        // loop passes. target is never cleared on an end tag, so field tags after
                        // a section closes still go to the most recent section.
                        target = tagName;
                    } else if("BannerURL".equalsIgnoreCase(tagName)
                            || "TransitionURL".equalsIgnoreCase(tagName)
                            || "Text".equalsIgnoreCase(tagName)) {
                        // Before any section tag, target is empty, matches none of the six cases,
                        // and the value is dropped. Example:
                        // <JCBDebitCPWithCash><Text>t</Text></JCBDebitCPWithCash> routes t to
                        // setBranchCode.
                        setCampaignField(target, tagName, parser.nextText());
                    }
                }
                default:
                    break;
            }

            eventType = parser.next();
        }

        return campaignResult;
    }

    /**
     * Picks the setter by section first and field name second, both compared case-insensitively. A
     * combination outside the six-by-three table does nothing.
     */
    private static void setCampaignField(String target, String paramKey, String paramValue) {
        // BannerURL
        // TransitionURL
        // Text

        if(target.equalsIgnoreCase("JCBDebitCPDebitOnly")) {
            if(paramKey.equalsIgnoreCase("BannerURL")) {
                campaignResult.setAccountNumber(paramValue);
            } else if(paramKey.equalsIgnoreCase("TransitionURL")) {
                campaignResult.setBranchName(paramValue);
            } else if(paramKey.equalsIgnoreCase("Text")) {
                campaignResult.setAmount(paramValue);
            }
        } else if(target.equalsIgnoreCase("JCBDebitCPDebitOnlyCarrier")) {
            if(paramKey.equalsIgnoreCase("BannerURL")) {
                campaignResult.setDueDate(paramValue);
            } else if(paramKey.equalsIgnoreCase("TransitionURL")) {
                campaignResult.setFee(paramValue);
            } else if(paramKey.equalsIgnoreCase("Text")) {
                campaignResult.setMemo(paramValue);
            }
        } else if(target.equalsIgnoreCase("JCBDebitCPDebitOnlyFamily")) {
            if(paramKey.equalsIgnoreCase("BannerURL")) {
                campaignResult.setReferenceNumber(paramValue);
            } else if(paramKey.equalsIgnoreCase("TransitionURL")) {
                campaignResult.setSenderName(paramValue);
            } else if(paramKey.equalsIgnoreCase("Text")) {
                campaignResult.setRecipientName(paramValue);
            }
        } else if(target.equalsIgnoreCase("JCBDebitCPWithCash")) {
            if(paramKey.equalsIgnoreCase("BannerURL")) {
                campaignResult.setRecipientAddress(paramValue);
            } else if(paramKey.equalsIgnoreCase("TransitionURL")) {
                campaignResult.setBankCode(paramValue);
            } else if(paramKey.equalsIgnoreCase("Text")) {
                campaignResult.setBranchCode(paramValue);
            }
        } else if(target.equalsIgnoreCase("JCBDebitCPWithCashCarrier")) {
            if(paramKey.equalsIgnoreCase("BannerURL")) {
                campaignResult.setPhoneNumber(paramValue);
            } else if(paramKey.equalsIgnoreCase("TransitionURL")) {
                campaignResult.setEmail(paramValue);
            } else if(paramKey.equalsIgnoreCase("Text")) {
                campaignResult.setStatus(paramValue);
            }
        } else if(target.equalsIgnoreCase("JCBDebitCPWithCashFamily")) {
            if(paramKey.equalsIgnoreCase("BannerURL")) {
                campaignResult.setCurrency(paramValue);
            } else if(paramKey.equalsIgnoreCase("TransitionURL")) {
                campaignResult.setOrderId(paramValue);
            } else if(paramKey.equalsIgnoreCase("Text")) {
                campaignResult.setCreatedAt(paramValue);
            }
        }
    }
}
