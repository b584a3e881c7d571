/*
 * Reads a configuration XML string into a RequestParams object in one forward pass with an Android
 * pull parser. Each recognised start tag has its text read and passed to one setter. Unknown tags
 * are passed over, a tag missing from the input leaves its setter uncalled, and a tag that appears
 * twice keeps the later value. For the six button-flag tags the first attribute may also be
 * stored, so one element can fill two fields. Parse and reader failures reach the caller as the
 * declared exceptions.
 */
package jp.co.solsanex.common.xml;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import jp.co.solsanex.common.era.RequestParams;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigXmlParser {
    /**
     * Tag names are matched case-insensitively wherever they sit in the tree, so nesting is
     * ignored: <a><AndVer>x</AndVer></a> still passes x to setToken.
     */
    public static RequestParams parseConfig(String xmlStr) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xmlStr));

        RequestParams config = new RequestParams();

        // The first event is START_DOCUMENT, which falls to the default branch. The loop then
        // advances one event at a time until END_DOCUMENT.
        int eventType = parser.getEventType();

        while(true) {
            if(eventType == XmlPullParser.END_DOCUMENT) {
                break;
            } else switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String tagName = parser.getName();
                    if("AndVer".equalsIgnoreCase(tagName)) {
                        // nextText returns the element's text and leaves the parser on the
                        // matching end tag, so the parser.next() at the loop bottom moves past the
                        // element instead of re-reading it. It throws XmlPullParserException if
                        // the element holds child tags.
                        String data = parser.nextText();
                        config.setToken(data);
                    } else if("AndURL".equalsIgnoreCase(tagName)) {
                        config.setUserId(parser.nextText());
                    } else if("price".equalsIgnoreCase(tagName)) {
                        config.setDeviceId(parser.nextText());
                    } else if("OricoCard".equalsIgnoreCase(tagName)) {
                        config.setAppVersion(parser.nextText());
                    } else if("JCBDebitPrice".equalsIgnoreCase(tagName)) {
                        config.setClientId(parser.nextText());
                    } else if("JCBDebitDate".equalsIgnoreCase(tagName)) {
                        config.setLocale(parser.nextText());
                    } else if("AndMFile".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setAndroidMFile(data);
                    } else if("ImageMatchScoreLimit".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        // Integer.valueOf throws NumberFormatException for text that is not a
                        // whole number, for example an empty element or 1.5. That exception is not
                        // among the declared ones, so it reaches the caller as is and the partly
                        // filled result is not returned.
                        config.setRetryCount(Integer.valueOf(data));
                    } else if("AndM2File".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setSessionId(data);
                    } else if("ID06Btn".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setRequestId(data);
                    } else if("ID06GuideURL".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setTimestamp(data);
                    } else if("ID61spaURL".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setSignature(data);
                    } else if("JCBNotifyEvent".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setJcbNotifyEvent(data);
                    } else if("JCBFlag".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setNonce(data);
                    } else if("JCBCardType".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setServiceCode(data);
                    } else if("iOSChgRIBtnFlag".equalsIgnoreCase(tagName)) {
                        // Only the first attribute is checked for "ignore_ver"
                        if(parser.getAttributeCount() > 0) {
                            String attrName = parser.getAttributeName(0);
                            if("ignore_ver".equalsIgnoreCase(attrName)) {
                                String attrValue = parser.getAttributeValue(0);
                                config.setIosChgRiIgnoreVersion(attrValue);
                            }
                        }

                        // The attribute has to be read before nextText, because attribute
                        // accessors refer to the current start tag and nextText moves the parser
                        // on to the end tag.
                        String data = parser.nextText();
                        config.setIosChgRiButtonFlag(data);
                    } else if("iOSChgOABtnFlag".equalsIgnoreCase(tagName)) {
                        // Same pattern as the tag above. For example, <iOSChgOABtnFlag a="1"
                        // ignore_ver="2">t</iOSChgOABtnFlag> stores only t, since ignore_ver is
                        // not in the first position.
                        if(parser.getAttributeCount() > 0) {
                            String attrName = parser.getAttributeName(0);
                            if("ignore_ver".equalsIgnoreCase(attrName)) {
                                String attrValue = parser.getAttributeValue(0);
                                config.setIosChgOaIgnoreVersion(attrValue);
                            }
                        }

                        String data = parser.nextText();
                        config.setIosChgOaButtonFlag(data);
                    } else if("iOSChgMNBtnFlag".equalsIgnoreCase(tagName)) {
                        if(parser.getAttributeCount() > 0) {
                            String attrName = parser.getAttributeName(0);
                            if("ignore_ver".equalsIgnoreCase(attrName)) {
                                String attrValue = parser.getAttributeValue(0);
                                config.setIosChgMnIgnoreVersion(attrValue);
                            }
                        }

                        String data = parser.nextText();
                        config.setIosChgMnButtonFlag(data);
                    } else if("AndChgRIBtnFlag".equalsIgnoreCase(tagName)) {
                        // For the Android variants the attribute and the text go to
                        // setTransactionId and setChannelCode respectively. The next two Android
                        // tags follow the same two-setter pattern with their own pairs of setters.
                        if(parser.getAttributeCount() > 0) {
                            String attrName = parser.getAttributeName(0);
                            if("ignore_ver".equalsIgnoreCase(attrName)) {
                                String attrValue = parser.getAttributeValue(0);
                                config.setTransactionId(attrValue);
                            }
                        }

                        String data = parser.nextText();
                        config.setChannelCode(data);
                    } else if("AndChgOABtnFlag".equalsIgnoreCase(tagName)) {
                        if(parser.getAttributeCount() > 0) {
                            String attrName = parser.getAttributeName(0);
                            if("ignore_ver".equalsIgnoreCase(attrName)) {
                                String attrValue = parser.getAttributeValue(0);
                                config.setAmountText(attrValue);
                            }
                        }

                        String data = parser.nextText();
                        config.setBranchCode(data);
                    } else if("AndChgMNBtnFlag".equalsIgnoreCase(tagName)) {
                        if(parser.getAttributeCount() > 0) {
                            String attrName = parser.getAttributeName(0);
                            if("ignore_ver".equalsIgnoreCase(attrName)) {
                                String attrValue = parser.getAttributeValue(0);
                                config.setPayeeName(attrValue);
                            }
                        }

                        String data = parser.nextText();
                        config.setAccountNumber(data);
                    } else if("OCRFailCount".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setMemo(data);
                    } else if("StoreRatingOAFlag".equals(tagName)) {
                        String data = parser.nextText();
                        config.setOtpCode(data);
                    } else if("StoreRatingRIFlag".equalsIgnoreCase(tagName)) {
                        String data = parser.nextText();
                        config.setDeviceModel(data);
                    }
                }
                default:
                    break;
            }

            // next() also yields text, end-tag and whitespace events, which the switch passes
            // over. Malformed input met while advancing raises XmlPullParserException here.
            eventType = parser.next();
        }

        // Returned only after END_DOCUMENT is reached. A well-formed document with none of the
        // known tags yields a RequestParams on which no setter was called.
        return config;
    }
}
