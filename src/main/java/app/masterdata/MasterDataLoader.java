/*
 * Reads the compiled XML resource R.xml.master once and turns it into a DocumentCatalog of code
 * lists. loadMasterData walks the pull parser's events. When a start tag matches one of its fixed
 * section names, it stays inside that section until the matching end tag. It hands each ITEM child
 * to parseItem, or to parseAmountItem for the three LIMIT_ sections, and passes the result to the
 * catalog method tied to that section. Both item helpers consume the parser up to the ITEM end
 * tag, and all three methods advance the same parser object, which loadMasterData closes when it
 * finishes or fails.
 */
package app.masterdata;

import android.content.Context;
import android.content.res.XmlResourceParser;

import jp.co.solsanex.openaccount.R;

import app.document.model.DocumentCatalog;
import app.document.model.DocumentCatalog.CatalogEntry;
import app.document.model.DocumentCatalog.CatalogItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Holds no state of its own; its one public method builds a new catalog on each call, so callers
 * that need the data again must keep the returned object rather than call the loader repeatedly.
 */
public class MasterDataLoader {

    /**
     * Returns a freshly filled catalog, or lets the parser's XmlPullParserException or IOException
     * propagate unchanged, in which case the partly filled catalog is discarded. Section tags are
     * recognised wherever a start tag appears, not only directly under the root, and their order
     * in the resource does not matter; a section tag that appears twice feeds its catalog method
     * twice, in document order.
     */
    public static DocumentCatalog loadMasterData(Context context)
            throws XmlPullParserException, IOException {
        // Created before parsing so every section branch writes into the same object; a section
        // missing from the resource simply leaves that part of the catalog as DocumentCatalog's
        // constructor left it.
        DocumentCatalog catalog = new DocumentCatalog();
        // The Context is needed only to reach its resources; the parser starts on START_DOCUMENT
        // and is released in the finally block below, also when a section loop or item helper
        // throws.
        XmlResourceParser parser = context.getResources().getXml(R.xml.master);
        try {

        // name and item are reused by every branch; each inner loop overwrites name with the
        // current child tag, so after a section it no longer holds the section's own tag.
        String name;
        CatalogItem item;
        // eventType is the only cursor of both loop levels: every section branch ends with the
        // parser on its own END_TAG, and the shared next() at the bottom of this loop steps past
        // it.
        int eventType = parser.getEventType();
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            // Only start tags are tested; text, end tags and the root element fall through to the
            // next() below. An ITEM outside any known section is walked over event by event and
            // never parsed.
            if (eventType == XmlResourceParser.START_TAG) {
                name = parser.getName();

                // Section tags are matched ignoring case, but each inner loop stops only at an
                // END_TAG whose name equals the upper-case literal exactly, so the resource must
                // close every section in that spelling. The first pass of the inner loop sees the
                // section's own start tag, which is not ITEM, and only advances.
                if ("SEX".equalsIgnoreCase(name)) {
                    // Because of the short-circuit ||, getName is reached only for END_TAG events,
                    // so text and other events never ask for a name. End tags of ITEM, NAME or
                    // CODE do not stop the loop because their names differ from the section's.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("SEX")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                // Example: for
                                // <SEX><ITEM><NAME>A</NAME><CODE>1</CODE></ITEM></SEX>, parseItem
                                // is entered on the ITEM start tag, reads A and 1, and returns
                                // with the parser on </ITEM>; the local eventType here still holds
                                // START_TAG until the next() below replaces it.
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupa(item);
                            }
                        }
                        // This next() moves past the </ITEM> left by parseItem, and it is the only
                        // step that advances the parser on every other event of the section, so
                        // without it the loop would keep seeing the same event forever.
                        eventType = parser.next();
                    }

                } else if ("NENGO".equalsIgnoreCase(name)) {
                    // Same walk as the SEX branch; only the receiving catalog method differs, here
                    // addGroupq, called once per ITEM in the order the items appear.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("NENGO")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupq(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("SHOTE_NENGO".equalsIgnoreCase(name)) {
                    // The whole tag name is compared, so this section does not collide with the
                    // NENGO branch above even though its text contains NENGO.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("SHOTE_NENGO")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupr(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("ADDR".equalsIgnoreCase(name)) {
                    // Any child start tag other than ITEM inside this section, including a nested
                    // section tag, is skipped without dispatch, because the inner loop only checks
                    // for ITEM.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("ADDR")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupD(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JOB".equalsIgnoreCase(name)) {
                    // JOB, JOB_DETAIL, JOB_CON and the later JOB_ sections are separate tags; each
                    // feeds its own catalog method and no item is shared between them.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroups(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JOB_DETAIL".equalsIgnoreCase(name)) {
                    // An ITEM with no CODE or VALUE child still reaches addGroupt; parseItem
                    // simply never calls the matching setters, so those fields stay as
                    // CatalogItem's constructor set them.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_DETAIL")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupt(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JOB_CON".equalsIgnoreCase(name)) {
                    // The loader passes every ITEM on, including ones with a CODE already seen;
                    // any handling of repeats is left to putGroupb in the catalog.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_CON")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupb(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("DPURPOSE".equalsIgnoreCase(name)) {
                    // Same section walk; the parser comes back from parseItem on </ITEM>, so the
                    // ITEM check below never sees the same item twice.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("DPURPOSE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupu(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("CARD_TYPE".equalsIgnoreCase(name)) {
                    // CARD_TYPE, DISP_CARD_TYPE, CARD_TYPE_JCB and DISP_CARD_TYPE_JCB differ only
                    // by prefix or suffix; whole-name comparison keeps each one in its own branch
                    // and its own catalog method.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("CARD_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGrouph(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("DISP_CARD_TYPE".equalsIgnoreCase(name)) {
                    // Items of this section go to putGroupi and never to putGrouph, even when both
                    // sections list the same codes.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("DISP_CARD_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupi(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("CARD_TYPE_JCB".equalsIgnoreCase(name)) {
                    // The exit test compares with the exact literal, so a closing tag in another
                    // case would keep this loop reading into the following sections.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("CARD_TYPE_JCB")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupj(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("DISP_CARD_TYPE_JCB".equalsIgnoreCase(name)) {
                    // Same walk as CARD_TYPE_JCB, with putGroupk as the receiving method.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("DISP_CARD_TYPE_JCB")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupk(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("JOB_NAME".equalsIgnoreCase(name)) {
                    // Each ITEM is parsed completely, including all of its children, before
                    // addGroupv is called, so the catalog never receives a half-filled item.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_NAME")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupv(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JOB_JGY".equalsIgnoreCase(name)) {
                    // The else-if chain is tried in order until one literal matches; because every
                    // literal is a different whole name, the order of the branches has no effect
                    // on which one runs.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_JGY")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupw(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }
                else if ("JOB_SIHON".equalsIgnoreCase(name)) {
                    // Same walk as the JOB sections above, with addGroupx receiving the items.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_SIHON")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupx(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("MARITAL".equalsIgnoreCase(name)) {
                    // Same section walk; an empty MARITAL element ends on its first END_TAG check
                    // and adds nothing.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("MARITAL")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupc(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("HOUSE".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupy in document order.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("HOUSE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupy(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("YESNO".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupd.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("YESNO")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupd(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("ETC".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupe. Text between items, such as whitespace,
                    // falls through the START_TAG test and is skipped by next().
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("ETC")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupe(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("CARDCASH".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupl.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("CARDCASH")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupl(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("ELECT".equalsIgnoreCase(name)) {
                    // ELECT, GAS, WATER and BROAD form four separate sections handled identically,
                    // each feeding its own addGroup method.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("ELECT")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupz(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("GAS".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupA.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("GAS")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupA(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("WATER".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupB.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("WATER")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupB(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("BROAD".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupC.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("BROAD")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupC(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("PRT_REL".equalsIgnoreCase(name)) {
                    // PRT_REL and PRT_LIV are separate tags, compared as whole names, feeding
                    // putGroupf and putGroupg respectively.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("PRT_REL")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupf(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("PRT_LIV".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupg.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("PRT_LIV")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupg(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("SUICA".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupm.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("SUICA")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupm(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("AGERRMENT".equalsIgnoreCase(name)) {
                    // The literal must match the resource's tag text exactly as spelled here, both
                    // for entry and for the end test.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("AGERRMENT")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupp(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("EXI_ENTRY".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupn.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("EXI_ENTRY")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupn(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("EXI_CARD".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupo.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("EXI_CARD")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupo(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("TOKYO_CITY".equalsIgnoreCase(name)) {
                    // TOKYO_CITY, KANAGAWA_CITY and OOSAKA_CITY are read the same way, each into
                    // its own addGroup method, so the lists are kept apart by section tag.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("TOKYO_CITY")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupE(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("KANAGAWA_CITY".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupF.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("KANAGAWA_CITY")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupF(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("OOSAKA_CITY".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupG, and the literal must match the resource's
                    // spelling as written here.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("OOSAKA_CITY")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupG(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JCBDEBIT_TYPE".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupH once each item's children are all read.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JCBDEBIT_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);

                                catalog.putGroupH(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("CARDLOAN_TYPE".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupI.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("CARDLOAN_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);

                                catalog.putGroupI(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("LIMIT_1".equalsIgnoreCase(name)) {
                    // Unlike every other section, LIMIT_1, LIMIT_2 and LIMIT_3 use parseAmountItem
                    // and produce CatalogEntry objects, which also read an AMOUNT child; parseItem
                    // would ignore that child.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("LIMIT_1")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                // A separate local is needed because the shared item variable is
                                // typed CatalogItem and cannot hold a CatalogEntry.
                                CatalogEntry int_item = parseAmountItem(
                                        parser, name, eventType);

                                catalog.addGroupJ(int_item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("LIMIT_2".equalsIgnoreCase(name)) {
                    // Same amount walk as LIMIT_1; entries go to addGroupK.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("LIMIT_2")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                CatalogEntry int_item = parseAmountItem(
                                        parser, name, eventType);

                                catalog.addGroupK(int_item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("LIMIT_3".equalsIgnoreCase(name)) {
                    // Same amount walk; entries go to addGroupL.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("LIMIT_3")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                CatalogEntry int_item = parseAmountItem(
                                        parser, name, eventType);
                                catalog.addGroupL(int_item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("CARDLOAN_SWING".equalsIgnoreCase(name)) {
                    // Back to plain items: CARDLOAN_SWING and CARDLOAN_OVER are read by parseItem,
                    // so any AMOUNT child they carry is skipped.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("CARDLOAN_SWING")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupM(item);
                            }
                        }
                        eventType = parser.next();
                    }

                } else if ("CARDLOAN_OVER".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupN.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("CARDLOAN_OVER")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupN(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JOB_GROUP".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupO.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_GROUP")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupO(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("JOB_POST".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupP.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JOB_POST")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupP(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("COM_FREQ".equalsIgnoreCase(name)) {
                    // COM_FREQ and COM_AMO both use parseItem; a numeric amount in COM_AMO is kept
                    // only as the text of its NAME, CODE or VALUE child.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("COM_FREQ")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupQ(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("COM_AMO".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupR.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("COM_AMO")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupR(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }
                else if ("DEAL_PURPOSE_FUND_TYPE".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupS.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("DEAL_PURPOSE_FUND_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupS(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }
                else if ("TRANSFER".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupT.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("TRANSFER")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupT(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }
                else if ("LARGE_DEAL".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupU.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("LARGE_DEAL")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupU(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("MT_SEND_DEAL_PURPOSE".equalsIgnoreCase(name)) {
                    // The four MT_ sections are read identically and feed addGroupV through
                    // addGroupY in the order SEND, REC, COUNTRY_COUNT, FUND_TYPE.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("MT_SEND_DEAL_PURPOSE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupV(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("MT_REC_DEAL_PURPOSE".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupW.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("MT_REC_DEAL_PURPOSE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupW(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("MT_COUNTRY_COUNT".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupX.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("MT_COUNTRY_COUNT")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupX(item);
                            }
                        }
                        eventType = parser.next();
                    }
                } else if ("MT_FUND_TYPE".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupY.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("MT_FUND_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupY(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }else if ("LD_AMOUNT".equalsIgnoreCase(name)) {
                    // LD_AMOUNT uses parseItem, not parseAmountItem, so only NAME, CODE and VALUE
                    // are read from its items.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("LD_AMOUNT")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupZ(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }else if ("LD_FUND_TYPE".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupa0.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("LD_FUND_TYPE")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupa0(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }else if ("JCBDEBIT_MOB_PAY_REQ".equalsIgnoreCase(name)) {
                    // The JCBDEBIT_ sections feed putGroupb0, putGroupc0 and addGroupd0; like
                    // every branch, the end test needs the exact upper-case tag.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JCBDEBIT_MOB_PAY_REQ")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupb0(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }else if ("JCBDEBIT_FAM_CD_REQ".equalsIgnoreCase(name)) {
                    // Same walk; items go to putGroupc0.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JCBDEBIT_FAM_CD_REQ")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.putGroupc0(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }else if ("JCBDEBIT_MOB_CARR".equalsIgnoreCase(name)) {
                    // Same walk; items go to addGroupd0.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JCBDEBIT_MOB_CARR")) {
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupd0(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }else if ("JCBCDEBIT_FAM_REL".equalsIgnoreCase(name)) {
                    // This string must match the resource exactly. It is spelled differently from
                    // the JCBDEBIT_ tags above, so when tracing this section, search by the tag
                    // text.
                    while (eventType != XmlResourceParser.END_TAG
                            || !parser.getName().equals("JCBCDEBIT_FAM_REL")) {
                        // Apart from its tag text, this branch behaves like the others and passes
                        // each item to addGroupe0.
                        if (eventType == XmlResourceParser.START_TAG) {
                            name = parser.getName();
                            if ("ITEM".equalsIgnoreCase(name)) {
                                item = parseItem(parser, name, eventType);
                                catalog.addGroupe0(item);
                            }
                        }
                        eventType = parser.next();
                    }
                }
            }
            // Runs after every event, including right after a section branch leaves the parser on
            // its END_TAG, so that end tag is consumed here and never examined again.
            eventType = parser.next();
        }
        // The return value is taken before the finally block closes the parser, so the caller
        // receives the catalog after the parser has already been released.
        return catalog;
        } finally {
            // close() runs on every exit path, normal or exceptional; calls on the parser are no
            // longer valid after it.
            parser.close();
        }
    }

    /**
     * Reads one ITEM into a CatalogEntry. Expects the parser on the ITEM start tag with eventType
     * equal to that event, and returns with the parser on the matching </ITEM>, leaving the caller
     * to step past it. NAME, CODE, VALUE and AMOUNT map to setName, setSubtitle, setNotes and
     * setTitle; any other child is skipped. Example: <ITEM><NAME>A</NAME><AMOUNT>5</AMOUNT></ITEM>
     * gives an entry with name A and title 5.
     */
    private static CatalogEntry parseAmountItem(XmlPullParser parser,
            String name, int eventType) throws XmlPullParserException, IOException {
        // A new entry per ITEM, so no value carries over from the previous item of the same
        // section.
        CatalogEntry item = new CatalogEntry();

        // The end test needs the exact tag ITEM; end tags of the children, such as </NAME>, have
        // other names and keep the loop going.
        while (eventType != XmlPullParser.END_TAG
                || !parser.getName().equals("ITEM")) {
            if (eventType == XmlPullParser.START_TAG) {
                // On the first pass this is the ITEM tag itself, which matches none of the child
                // names, so the loop just advances.
                name = parser.getName();

                // Child tags are compared ignoring case; if a child appears twice, its setter is
                // called again with the later text.
                if ("NAME".equalsIgnoreCase(name)) {
                    // nextText returns the element's text, or an empty string for an empty
                    // element, and leaves the parser on that child's END_TAG; a child with nested
                    // tags makes it throw XmlPullParserException, which reaches the caller of
                    // loadMasterData.
                    item.setName(parser.nextText());
                } else if ("CODE".equalsIgnoreCase(name)) {
                    item.setSubtitle(parser.nextText());
                } else if ("VALUE".equalsIgnoreCase(name)) {
                    item.setNotes(parser.nextText());
                } else if ("AMOUNT".equalsIgnoreCase(name)) {
                    // AMOUNT is the only child that distinguishes this helper from parseItem.
                    item.setTitle(parser.nextText());
                }
            }
            // After nextText this steps off the child's END_TAG to the next sibling or to </ITEM>.
            eventType = parser.next();
        }

        // The caller's eventType is not updated by this method; it relies on its own next() to
        // move off </ITEM>.
        return item;
    }

    /**
     * Reads one ITEM into a CatalogItem, with NAME, CODE and VALUE passed to setLabel, setCode and
     * setValue; AMOUNT and any other child are skipped. It uses the same entry and exit conditions
     * as parseAmountItem: it is called on the ITEM start tag and returns with the parser on
     * </ITEM>.
     */
    private static CatalogItem parseItem(XmlPullParser parser, String name,
            int eventType) throws XmlPullParserException, IOException {
        // One new object per ITEM; the loader hands it straight to a catalog method and keeps no
        // reference.
        CatalogItem item = new CatalogItem();

        // Example: for <ITEM><CODE>2</CODE></ITEM> the loop sees ITEM, then CODE, whose text 2 is
        // read, then </ITEM>, where it stops; setLabel and setValue are never called.
        while (eventType != XmlPullParser.END_TAG
                || !parser.getName().equals("ITEM")) {
            if (eventType == XmlPullParser.START_TAG) {
                // The incoming name argument is replaced on the first pass, so only the parser's
                // current tag decides the branch.
                name = parser.getName();

                if ("NAME".equalsIgnoreCase(name)) {
                    // nextText leaves the parser on </NAME>, and the next() at the end of this
                    // pass moves past it.
                    item.setLabel(parser.nextText());
                } else if ("CODE".equalsIgnoreCase(name)) {
                    // The code is kept as text; no number conversion happens here.
                    item.setCode(parser.nextText());
                } else if ("VALUE".equalsIgnoreCase(name)) {
                    // Like the other two fields, an empty VALUE element gives an empty string
                    // rather than skipping the setter.
                    item.setValue(parser.nextText());
                }
            }
            // A document that ends before </ITEM> is reached makes the parser report the error,
            // and the exception propagates up through loadMasterData.
            eventType = parser.next();
        }

        // The returned item is complete; the caller's section loop resumes from </ITEM>.
        return item;
    }

}
