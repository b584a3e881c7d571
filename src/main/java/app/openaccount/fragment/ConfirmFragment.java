/*
 * Shows a read-only summary of an account application, built from the form values in the shared
 * DocumentSession, and wires the send button. onStart() reads a set of card type entries and
 * flags, sets header visibility, and calls the fill methods one section at a time. Each fill
 * method turns stored codes into display labels by scanning catalog maps or lists, then appends
 * rows through addBorderedRow, addTwoTextRow or addThreeColumnRow. Besides the view tree, two
 * pieces of state are shared across these calls: the cardTypeMatched field, and the session's
 * cardloan_type value, which fillCardLoanSection may rewrite before onStart() reads it again.
 * onResume() logs a screen view for the apply type, and onCreateView() only inflates the layout.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;

import com.seldevex.idverification.domain.value.common.CardType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Read-only summary of the application held in BaseActivity.getSession(). Each fill method clears
 * its own container before adding rows, so running onStart() again rebuilds a section rather than
 * appending a second copy of it. Rows appear in the order the add calls run, so moving a call
 * moves the row on screen.
 */
public class ConfirmFragment extends ErrorCountResetFragment {
    /**
     * Set to true in onStart() when card_sel_type equals one of the catalog items keyed 12013 to 12018.
     * Nothing in this class sets it back to false. fillCreditCardSection reads the field, and
     * fillPasswordSection receives it as a parameter of the same name.
     */
    private boolean cardTypeMatched = false;

    /**
     * Inserts a label TextView at index 0 and a value TextView at index 1 of parentLayout, and
     * both use the same params object. On a fresh row, as addBorderedRow passes, this matches
     * append order. When called on a section container directly, as fillShopSection and
     * fillExistAccountSection do, the two views go in front of any children already there; those
     * callers clear the container first, so they end up as its only children.
     */
    private void addTwoTextRow(Activity activity, LinearLayout.LayoutParams params, LinearLayout parentLayout, String label, String value) {
        TextView nameText = new TextView(activity);
        nameText.setLayoutParams(params);
        // Labels are drawn in the m_blue colour and values in black. The same colour split is used
        // in addThreeColumnRow and in the subtitle rows built by the fill methods.
        nameText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
        nameText.setText(label);
        TextView valueText = new TextView(activity);
        valueText.setLayoutParams(params);
        valueText.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        valueText.setText(value);
        // setPadding takes pixels, so the value gets a fixed 5 px gap on its left whatever the
        // screen density.
        valueText.setPadding(5, 0, 0, 0);
        parentLayout.addView(nameText, 0);
        parentLayout.addView(valueText, 1);
    }

    /**
     * Wraps one label/value pair in a new horizontal row with the bg_land_white_line background
     * and appends it to the end of parentLayout. That append is why rows show in the order the
     * fill methods call this. It uses getActivity(), so it must only run while the fragment is
     * attached, as it is during onStart().
     */
    private void addBorderedRow(LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams, LinearLayout parentLayout, String label, String value) {
        FragmentActivity act = getActivity();
        LinearLayout rowLayout = new LinearLayout(act);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(rowParams);
        rowLayout.setBackgroundResource(R.drawable.bg_land_white_line);
        addTwoTextRow(act, cellParams, rowLayout, label, value);
        parentLayout.addView(rowLayout);
    }

    /**
     * Builds a three-cell row and appends it to parentLayout. The cells have width 0 and weights
     * 1, 9 and 10, so they split the row width in 1/20, 9/20 and 10/20 shares. For example, a 400
     * px row gives 20, 180 and 200 px. The first cell holds no text and only draws the left-edge
     * background. The caller's cell params are not used here; only rowParams is applied to the row
     * itself.
     */
    private void addThreeColumnRow(LinearLayout.LayoutParams rowParams, LinearLayout parentLayout, String label, String value, boolean isLastRow) {
        FragmentActivity act = getActivity();
        LinearLayout rowLayout = new LinearLayout(act);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(rowParams);

        LinearLayout.LayoutParams col1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        col1Params.weight = 1;
        LinearLayout.LayoutParams col2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        col2Params.weight = 9;
        // The same layout gravity value is given to the label and value cells. The empty first
        // cell keeps its default gravity.
        int cellGravity = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J;
        col2Params.gravity = cellGravity;
        LinearLayout.LayoutParams col3Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        col3Params.weight = 10;
        col3Params.gravity = cellGravity;

        TextView column1 = new TextView(act);
        column1.setLayoutParams(col1Params);
        // The blank first column exists only so bg_white_body_left can draw the left edge of the
        // framed block that the label and value backgrounds continue.
        column1.setBackgroundResource(R.drawable.bg_white_body_left);

        TextView column2 = new TextView(act);
        column2.setLayoutParams(col2Params);
        column2.setTextColor(ContextCompat.getColor(act, R.color.m_blue));
        column2.setBackgroundResource(R.drawable.bg_white_body_center_line);
        column2.setText(label);
        // The label and value cells get the same text gravity, so both lines of a multi-line
        // value, such as the newline-joined purpose lists, line up with their label the same way.
        int textGravity = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D;
        column2.setGravity(textGravity);

        TextView column3 = new TextView(act);
        column3.setLayoutParams(col3Params);
        column3.setTextColor(ContextCompat.getColor(act, android.R.color.black));
        column3.setBackgroundResource(R.drawable.bg_white_body_right_line);
        // The value cell is padded 5 px on both sides so its text stays clear of the right-line
        // background and of the label's centre line.
        column3.setPadding(5, 0, 5, 0);
        column3.setText(value);
        column3.setGravity(textGravity);

        // The explicit indexes 0, 1 and 2 on an empty row give the same order as plain appends:
        // blank cell, label, value.
        rowLayout.addView(column1, 0);
        rowLayout.addView(column2, 1);
        rowLayout.addView(column3, 2);
        parentLayout.addView(rowLayout);
    }

    /**
     * Shows or hides header texts from values already read in onStart(). None of these views are
     * rebuilt, so each branch must set visibility explicitly in both directions.
     */
    private void applyCardVisibility(OpenAccountActivity activity, DocumentCatalog.CatalogItem jcbRegularItem,
                                      DocumentCatalog.CatalogItem jcbPlatinumItem, DocumentCatalog.CatalogItem oricoItem,
                                      String cardType, String conversionFlag, boolean isAfterLogin,
                                      boolean isCertFlow, String jcbDebitType) {
        // The title text changes only when isCertFlow is true. In the other case this method does
        // not touch the title, so it keeps whatever text it already had.
        if (isCertFlow) {
            TextView titleText = (TextView) activity.findViewById(R.id.txtOpenAccount);
            titleText.setText(R.string.ID_122_service_name_oa_cert);
        }
        // This one value is used for every hide branch below. Each view then gets either
        // View.VISIBLE or this value on every call, in line with the rule in the method comment.
        int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
        // txtCreditTypeName is visible only when cardType matches none of the regular, platinum or
        // oricoItem entries. oricoItem comes from a map lookup that may return null, so it is
        // checked before use. fillPasswordSection and onStart() repeat this same three-way test.
        if (!(jcbRegularItem.getValue().equals(cardType) || jcbPlatinumItem.getValue().equals(cardType) || (oricoItem != null && oricoItem.getValue().equals(cardType)))) {
            activity.findViewById(R.id.txtCreditTypeName).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.txtCreditTypeName).setVisibility(hiddenVisibility);
        }
        // The sense is reversed here compared with the other views: isAfterLogin true hides
        // txtMizuhoDirect, and false shows it.
        View directGateText = activity.findViewById(R.id.txtMizuhoDirect);
        // isAfterLogin can only be true for entry_work, because onStart() leaves it false for every
        // other apply type.
        if (isAfterLogin) {
            directGateText.setVisibility(hiddenVisibility);
        } else {
            directGateText.setVisibility(View.VISIBLE);
        }
        // conversionFlag stays an empty string unless onStart() ran the entry_work branch for a
        // non-special company and read "pweb". So for every other apply type, and for special
        // companies, txtProName is hidden.
        if (!"1".equals(conversionFlag)) {
            activity.findViewById(R.id.txtProName).setVisibility(hiddenVisibility);
        } else {
            activity.findViewById(R.id.txtProName).setVisibility(View.VISIBLE);
        }
        // "3" is the jcbdebit_type that shows no debit card. showJcbDebitCard, fillPasswordSection
        // and onStart() test the same value.
        boolean noJcbDebit = "3".equals(jcbDebitType);
        View jcbDebitText = activity.findViewById(R.id.txtJcbDebit);
        if (noJcbDebit) {
            jcbDebitText.setVisibility(hiddenVisibility);
        } else {
            jcbDebitText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the card loan block from four stored fields: the loan type, the limit, the swing
     * choice and the over-limit. For an empty type, it hides the whole block, header and footer
     * included, and builds no rows. For any other type it always builds four rows, one per field.
     * Any code that finds no match shows an empty value instead of being left out.
     */
    private void fillCardLoanSection(OpenAccountActivity activity, DocumentSession session,
                                      LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytCardloan);
        // The container is cleared before the empty-type check, so on a rerun with an empty type
        // the old rows are removed as well as hidden.
        section.removeAllViews();
        String cardloanType = session.getFormValue("cardloan_type");
        int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
        // Because of the write below, any read of cardloan_type after this method sees "4" instead
        // of an empty string. That includes the two holdCredit reads later in onStart().
        if ("".equals(cardloanType)) {
            // The write below goes into the shared session, not a local copy. Reruns of onStart()
            // and any later screen that reads cardloan_type will see "4".
            session.putFormValue("cardloan_type", "4");
            TextView mainText = (TextView) activity.findViewById(R.id.txtCardloan);
            mainText.setVisibility(hiddenVisibility);
            activity.findViewById(R.id.txtCardloanArea).setVisibility(hiddenVisibility);
            activity.findViewById(R.id.lytCardloanTitle).setVisibility(hiddenVisibility);
            section.setVisibility(hiddenVisibility);
            activity.findViewById(R.id.lytCardloanFoot).setVisibility(hiddenVisibility);
        } else {
            // The stored code is compared with each item's value, not with the map key. The scan
            // stops at the first match, so if two items share a value, the one the map's iteration
            // order yields first is used.
            Map<String, DocumentCatalog.CatalogItem> cardloanTypeMap = session.getCatalog().getCardloanTypes();
            DocumentCatalog.CatalogItem selectedType = null;
            for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : cardloanTypeMap.entrySet()) {
                if (entry.getValue().getValue().equals(cardloanType)) {
                    selectedType = entry.getValue();
                    break;
                }
            }
            // When no catalog value matches, selectedType stays null and the type row is still
            // added, with an empty value.
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cardloan_type), selectedType != null ? selectedType.getLabel() : "");
            // Type "4" hides only the txtCardloan header text. The type, limit, swing and
            // over-limit rows below are still built for it.
            boolean noLimit = "4".equals(cardloanType);
            if (noLimit) {
                activity.findViewById(R.id.txtCardloan).setVisibility(hiddenVisibility);
            } else {
                TextView mainText = (TextView) activity.findViewById(R.id.txtCardloan);
                // For the other types the header shows the same label as the type row, or an empty
                // text when no catalog item matched.
                mainText.setText(selectedType != null ? selectedType.getLabel() : "");
                mainText.setVisibility(View.VISIBLE);
            }
            // The limit and over-limit choices both come from the option list that
            // ApplyFormHelper.getDebitOptions returns for the current loan type. The stored ids
            // are matched against each entry's title, and the entry's name is what is shown.
            String limitId = session.getFormValue("cardloan_limit");
            List<DocumentCatalog.CatalogEntry> debitList = ApplyFormHelper.getDebitOptions(cardloanType);
            // With limitFound, exactly one limit row is added: the matched name, or an empty value
            // when the list is null or has no entry whose title equals limitId.
            boolean limitFound = false;
            if (debitList != null) {
                for (DocumentCatalog.CatalogEntry item : debitList) {
                    if (item.getTitle().equals(limitId)) {
                        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cardloan_limit), item.getName());
                        limitFound = true;
                        break;
                    }
                }
            }
            if (!limitFound) {
                addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cardloan_limit), "");
            }
            // Swing is looked up in its own catalog map by item value, the same way as the loan
            // type. A missing match gives an empty row.
            String swingId = session.getFormValue("cardloan_swing");
            Map<String, DocumentCatalog.CatalogItem> swingMap = session.getCatalog().getCardloanSwingTypes();
            DocumentCatalog.CatalogItem selectedSwing = null;
            for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : swingMap.entrySet()) {
                if (entry.getValue().getValue().equals(swingId)) {
                    selectedSwing = entry.getValue();
                    break;
                }
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cardloan_swing), selectedSwing != null ? selectedSwing.getLabel() : "");
            // The over-limit id is matched against the same debitList as the limit, so both rows
            // depend on the loan type read at the top of this method.
            String overLimitId = session.getFormValue("cardloan_over_limit");
            boolean overLimitFound = false;
            if (debitList != null) {
                for (DocumentCatalog.CatalogEntry item : debitList) {
                    if (item.getTitle().equals(overLimitId)) {
                        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cardloan_over_limit), item.getName());
                        overLimitFound = true;
                        break;
                    }
                }
            }
            if (!overLimitFound) {
                addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cardloan_over_limit), "");
            }
        }
    }

    /**
     * Adds the job detail row that fillJobSection puts first for job "10". A job_detail code found
     * in getJobDetails() shows that item's label. The one exception is "T", where the free text in
     * job_detail_etc is kept. A code not in the list shows an empty value. For example, job_detail
     * "T" with job_detail_etc "abc" shows "abc", while "K" shows the label of the catalog item
     * whose value is "K".
     */
    private void fillJobDetailRow(OpenAccountActivity activity, DocumentSession session,
                                   LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                   LinearLayout section) {
        String jobDetailValue = session.getFormValue("job_detail");
        String jobDetailEtcValue = session.getFormValue("job_detail_etc");
        boolean jobDetailFound = false;
        List<DocumentCatalog.CatalogItem> jobDetails = session.getCatalog().getJobDetails();
        for (DocumentCatalog.CatalogItem item : jobDetails) {
            if (item.getValue().equals(jobDetailValue)) {
                // The "T" test sits inside the match, so "T" shows the free text only when the
                // catalog actually has an item with value "T". Otherwise the branch below clears
                // the text.
                if (!"T".equals(jobDetailValue)) {
                    jobDetailEtcValue = item.getLabel();
                }
                jobDetailFound = true;
                break;
            }
        }
        // This reset ensures stray free text never shows for a code the catalog does not know.
        if (!jobDetailFound) {
            jobDetailEtcValue = "";
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_job_detailkey), jobDetailEtcValue);
    }

    /**
     * Fills the contact block with these rows, in order: contact type, direct limit amount, deal
     * purposes, other purpose text, high-value purpose, frequency, amount, fund types, and other
     * fund type text. Each coded field becomes a catalog label or an empty value. The two
     * multi-code fields are "/"-separated lists that become newline-separated labels.
     */
    private void fillContactSection(OpenAccountActivity activity, DocumentSession session,
                                     LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                     String applyType) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytContact);
        section.removeAllViews();
        String contactTypeId = session.getFormValue("job_contact_type");
        String contactDisplay = "";
        Map<String, DocumentCatalog.CatalogItem> contactTypes = session.getCatalog().getContactTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : contactTypes.entrySet()) {
            if (entry.getValue().getValue().equals(contactTypeId)) {
                contactDisplay = entry.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_contact_key), contactDisplay);
        // For entry_work, the direct amount row is added only when
        // activity.hasExistingApplication() is false. For every other apply type it is always
        // added. The two branches format the amount the same way.
        if ("entry_work".equals(applyType)) {
            if (!activity.hasExistingApplication()) {
                String jcbAmount = session.getFormValue("mmc_credit_limit");
                // An empty limit is shown as "0" followed by cmn_money, and any other value gets
                // the suffix appended as is. For example, "50" becomes "50" plus cmn_money.
                if ("".equals(jcbAmount)) {
                    jcbAmount = "0" + getString(R.string.cmn_money);
                } else {
                    jcbAmount = jcbAmount + getString(R.string.cmn_money);
                }
                addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_direct_key), jcbAmount);
            }
        } else {
            String jcbAmount = session.getFormValue("mmc_credit_limit");
            if ("".equals(jcbAmount)) {
                jcbAmount = "0" + getString(R.string.cmn_money);
            } else {
                jcbAmount = jcbAmount + getString(R.string.cmn_money);
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_direct_key), jcbAmount);
        }
        // deal_purpose holds codes joined by "/". The labels are produced by walking the catalog
        // list, so they appear in catalog order, not in the order stored. For example, "3/1" shows
        // the label for 1 before the label for 3 if the catalog lists 1 first. Codes the catalog
        // does not have are dropped silently.
        List<String> purposeList = Arrays.asList(session.getFormValue("deal_purpose").split("/"));
        StringBuffer purposeDisplay = new StringBuffer();
        List<DocumentCatalog.CatalogItem> purposeTypes = session.getCatalog().getDealPurposes();
        for (DocumentCatalog.CatalogItem item : purposeTypes) {
            if (purposeList.contains(item.getValue())) {
                // A newline goes in only before the second and later labels, so the text never
                // starts with an empty line.
                if (!"".equals(purposeDisplay.toString())) {
                    purposeDisplay.append("\n");
                }
                purposeDisplay.append(item.getLabel());
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_purpose_key), purposeDisplay.toString());
        String purposeEtc = session.getFormValue("deal_purpose_other");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_purpose_etc_key), purposeEtc);
        // The high-value purpose is a single code, looked up in the same getDealPurposes() list
        // used for the multi-code purposes above.
        String largeTransactionValue = session.getFormValue("deal_purpose_high");
        String largeTransactionDisplay = "";
        List<DocumentCatalog.CatalogItem> largeTransactionTypes = session.getCatalog().getDealPurposes();
        for (DocumentCatalog.CatalogItem item : largeTransactionTypes) {
            if (item.getValue().equals(largeTransactionValue)) {
                largeTransactionDisplay = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_purpose_high_key), largeTransactionDisplay);
        // Frequency and amount use getTransactionFrequencies() and getTransactionAmounts().
        // fillTransferSection reads these same two lists for its own fields.
        String transactionFrequencyId = session.getFormValue("deal_purpose_frequency");
        String transactionFrequencyDisplay = "";
        List<DocumentCatalog.CatalogItem> transactionFrequencies = session.getCatalog().getTransactionFrequencies();
        for (DocumentCatalog.CatalogItem item : transactionFrequencies) {
            if (item.getValue().equals(transactionFrequencyId)) {
                transactionFrequencyDisplay = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_deal_purpose_frequency), transactionFrequencyDisplay);
        String transactionAmountId = session.getFormValue("deal_purpose_amount");
        String transactionAmountDisplay = "";
        List<DocumentCatalog.CatalogItem> transactionAmounts = session.getCatalog().getTransactionAmounts();
        for (DocumentCatalog.CatalogItem item : transactionAmounts) {
            if (item.getValue().equals(transactionAmountId)) {
                transactionAmountDisplay = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_deal_purpose_amount), transactionAmountDisplay);
        // The fund types follow the same "/"-split, catalog-order, newline-join pattern as
        // deal_purpose, but use getDealFundTypes().
        List<String> transferPurposeList = Arrays.asList(session.getFormValue("deal_purpose_fund_type").split("/"));
        StringBuffer transferPurposeDisplay = new StringBuffer();
        List<DocumentCatalog.CatalogItem> transferPurposeTypes = session.getCatalog().getDealFundTypes();
        for (DocumentCatalog.CatalogItem item : transferPurposeTypes) {
            if (transferPurposeList.contains(item.getValue())) {
                if (!"".equals(transferPurposeDisplay.toString())) {
                    transferPurposeDisplay.append("\n");
                }
                transferPurposeDisplay.append(item.getLabel());
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_deal_purpose_fund_type), transferPurposeDisplay.toString());
        String transferPurposeEtc = session.getFormValue("deal_purpose_fund_type_other");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_deal_purpose_fund_type_other), transferPurposeEtc);
    }

    /**
     * Password rows never show the stored secret. Any non-empty password field is shown as the
     * cmn_pass_4 string, and an empty one as an empty value. The cardTypeMatched parameter hides
     * the field of the same name, so this method uses what onStart() passed in.
     */
    private void fillPasswordSection(OpenAccountActivity activity, DocumentSession session,
                                      LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                      String cardType, DocumentCatalog.CatalogItem jcbRegularItem,
                                      DocumentCatalog.CatalogItem jcbPlatinumItem, DocumentCatalog.CatalogItem oricoItem,
                                      boolean cardTypeMatched, boolean isAfterLogin) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytPass);
        section.removeAllViews();
        final String passValue = getString(R.string.cmn_pass_4);
        // The cash card password row is always added. Only whether its value is cmn_pass_4 or
        // empty depends on the stored field.
        String cashCardPassword = session.getFormValue("card_cash_ansyhou");
        String cashCardPasswordDisplay = "";
        if (!"".equals(cashCardPassword)) {
            cashCardPasswordDisplay = passValue;
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_cash_card_pass_key), cashCardPasswordDisplay);
        // When the caller passes true, the direct password row is left out entirely. onStart()
        // passes its own isAfterLogin, which can be true only for entry_work with an existing
        // application.
        if (!isAfterLogin) {
            String passwordDisplay = "";
            String directPassword = session.getFormValue("mmc_ansyou");
            if (!"".equals(directPassword)) {
                passwordDisplay = passValue;
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_direct_pass_key), passwordDisplay);
        }
        // jcbFlag is read again from SharedPrefs on every call instead of being passed in, so all
        // methods that read it must see the same stored value for the sections to agree.
        boolean isJcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        // Credit card password rows are built only for card types other than the regular, platinum
        // and oricoItem entries.
        if (!(jcbRegularItem.getValue().equals(cardType) || jcbPlatinumItem.getValue().equals(cardType) || (oricoItem != null && oricoItem.getValue().equals(cardType)))) {
            String creditPassword = "";
            int creditPasswordLabel = R.string.ID_122_credit_pass_key;
            // When cardTypeMatched is true, the password comes from oricocard_ansyhou and is shown
            // under the oricocard label. Otherwise it comes from card_ansyhou under the generic
            // credit label. Either way a single row is added.
            if (cardTypeMatched) {
                String oricoPassword = session.getFormValue("oricocard_ansyhou");
                if (!"".equals(oricoPassword)) {
                    creditPassword = passValue;
                }
                creditPasswordLabel = R.string.ID_122_oricocard_pass_key;
            } else {
                creditPassword = session.getFormValue("card_ansyhou");
                if (!"".equals(creditPassword)) {
                    creditPassword = passValue;
                }
                creditPasswordLabel = R.string.ID_122_credit_pass_key;
            }
            addBorderedRow(cellParams, rowParams, section, getString(creditPasswordLabel), creditPassword);
            // The catalog entry keyed "12001" is taken from whichever card map jcbFlag selects.
            // Only when card_sel_type equals that entry's value is the extra mileage password row
            // added.
            Map<String, DocumentCatalog.CatalogItem> cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
            final String anamcPlatinumCardValue = cardTypeMap.get("12001").getValue();
            if (anamcPlatinumCardValue.equals(cardType)) {
                String anamcPassword = "";
                String passwordDisplay = session.getFormValue("anacard_anamc_ansyhou");
                if (!"".equals(passwordDisplay)) {
                    anamcPassword = passValue;
                }
                addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_mileage_pass_key), anamcPassword);
            }
        }
        // "3" in jcbdebit_type means there is no debit card, so the debit password row is left
        // out. For any other value, including empty, the row is added.
        if (!"3".equals(session.getFormValue("jcbdebit_type"))) {
            String passwordDisplay = "";
            String jcbdebitPassword = session.getFormValue("jcbdebit_ansyhou");
            if (!"".equals(jcbdebitPassword)) {
                passwordDisplay = passValue;
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_pass_key), passwordDisplay);
        }
        // The family debit card password row needs both the jcbFlag preference and a stored
        // jcbdebit_fam_card_req equal to the value of the family card item keyed "98001".
        if (isJcbFlag) {
            final DocumentCatalog.CatalogItem wantFamilyCardItem = session.getCatalog().getFamilyCardRequestTypes().get("98001");
            String wantFamilyJcbDebitCard = session.getFormValue("jcbdebit_fam_card_req");
            if (wantFamilyJcbDebitCard.equals(wantFamilyCardItem.getValue())) {
                String familyCardPassword = "";
                familyCardPassword = session.getFormValue("jcbdebit_fam_ansyhou");
                if (!"".equals(familyCardPassword)) {
                    familyCardPassword = passValue;
                }
                addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_pass_key), familyCardPassword);
            }
        }
    }

    /**
     * The isAfterLogin parameter is not the activity's login state. onStart() passes false from the
     * branch for card types other than regular, platinum and oricoItem, and true from the branch
     * for those three. When true, only the romanized name row is built.
     */
    private void fillCreditCardSection(OpenAccountActivity activity, DocumentSession session,
                                        LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                        String cardType, boolean isAfterLogin) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytCreditCard);
        section.removeAllViews();
        String transferAlphaName = "";
        // The romanized name joins frname and lrname with one space, and only when both are
        // non-empty. If either is missing, the row shows an empty value rather than half a name.
        String lastName = session.getFormValue("frname");
        String firstName = session.getFormValue("lrname");
        if (!"".equals(lastName) && !"".equals(firstName)) {
            transferAlphaName = lastName + " " + firstName;
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_alphabet_name_key), transferAlphaName);
        // Returning here means the caller's true value gives a section with just the name row. The
        // etc card, utility, license, mileage and other card rows are all skipped.
        if (isAfterLogin) {
            return;
        }
        // The etc card request and etc cashing values are each matched against their catalog map
        // by item value. If there is no match, the row is still added with an empty label.
        String etcCardId = session.getFormValue("card_etc_request_flg");
        String etcCardDisplay = "";
        Map<String, DocumentCatalog.CatalogItem> etcCardTypes = session.getCatalog().getEtcCardRequestTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : etcCardTypes.entrySet()) {
            if (entry.getValue().getValue().equals(etcCardId)) {
                etcCardDisplay = entry.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_etc_card_key), etcCardDisplay);
        String etcCardCashId = session.getFormValue("card_etc_cashing1");
        String etcCardCashDisplay = "";
        Map<String, DocumentCatalog.CatalogItem> etcCardCashTypes = session.getCatalog().getEtcCashingTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : etcCardCashTypes.entrySet()) {
            if (entry.getValue().getValue().equals(etcCardCashId)) {
                etcCardCashDisplay = entry.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_card_cash_key), etcCardCashDisplay);
        boolean isJcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        // This reads the field that onStart() set, not a parameter. For the matched card types,
        // the section ends after the optional license row, so the utility subtitle, utility rows,
        // mileage rows and other card rows never appear for them.
        if (cardTypeMatched) {
            if (isJcbFlag) {
                // The license row needs four things together: the jcbFlag preference, a driver
                // licence as the session's card type, a card_sel_type in the fixed list, and
                // card_etc_cashing1 equal to the value of one of the etc cashing items keyed
                // "16101", "16102" or "16103". For example, card_sel_type "05" is not in the list,
                // so no row is added whatever the cashing choice.
                if (session.getCardType() == CardType.DRIVER_LICENSE) {
                    String selectedCardTypeCode = session.getFormValue("card_sel_type");
                    // The list is compared as exact strings, so "1" does not match "01". Stored
                    // codes must keep their leading zero to be found.
                    List<String> selectableCardType = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18".split(","));
                    boolean isCorrectCardType = selectableCardType.contains(selectedCardTypeCode);
                    String creditCardOpenValue = session.getFormValue("card_etc_cashing1");
                    boolean checkCreditCardOpenValue = ((session.getCatalog().getEtcCashingTypes().get("16101")).getValue()).equals(creditCardOpenValue)
                            || ((session.getCatalog().getEtcCashingTypes().get("16102")).getValue()).equals(creditCardOpenValue)
                            || ((session.getCatalog().getEtcCashingTypes().get("16103")).getValue()).equals(creditCardOpenValue);
                    if (checkCreditCardOpenValue && isCorrectCardType) {
                        String licenseNo = session.getFormValue("license_no");
                        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_license_key), licenseNo);
                    }
                }
            }
            return;
        }
        // A blue subtitle row, built like the other section subtitles, comes before the four
        // utility billing rows that follow.
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(rowParams);
        titleText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
        titleText.setBackgroundResource(R.drawable.bg_land_white_line);
        titleText.setText(R.string.ID_122_title_job_sub_3);
        section.addView(titleText);
        String electricChargeId = session.getFormValue("card_claim_electricbill_flg");
        String electricChargeDisplay = "";
        List<DocumentCatalog.CatalogItem> electricChargeTypes = session.getCatalog().getElectricBillTypes();
        // Unlike most lookups in this class, these utility loops do not break. If several items
        // share a value, the last matching label is the one shown.
        for (DocumentCatalog.CatalogItem item : electricChargeTypes) {
            if (item.getValue().equals(electricChargeId)) {
                electricChargeDisplay = item.getLabel();
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_elect_key), electricChargeDisplay, false);
        String gasChargeId = session.getFormValue("card_claim_gas_flg");
        String gasChargeDisplay = "";
        List<DocumentCatalog.CatalogItem> gasChargeTypes = session.getCatalog().getGasBillTypes();
        for (DocumentCatalog.CatalogItem item : gasChargeTypes) {
            if (item.getValue().equals(gasChargeId)) {
                gasChargeDisplay = item.getLabel();
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_gas_key), gasChargeDisplay, false);
        String waterChargeId = session.getFormValue("card_claim_water_flg");
        String waterChargeDisplay = "";
        List<DocumentCatalog.CatalogItem> waterChargeTypes = session.getCatalog().getWaterBillTypes();
        for (DocumentCatalog.CatalogItem item : waterChargeTypes) {
            if (item.getValue().equals(waterChargeId)) {
                waterChargeDisplay = item.getLabel();
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_water_key), waterChargeDisplay, false);
        String broadcastChargeId = session.getFormValue("card_claim_broadcasting_flg");
        String broadcastChargeDisplay = "";
        List<DocumentCatalog.CatalogItem> broadcastChargeTypes = session.getCatalog().getBroadcastingBillTypes();
        for (DocumentCatalog.CatalogItem item : broadcastChargeTypes) {
            if (item.getValue().equals(broadcastChargeId)) {
                broadcastChargeDisplay = item.getLabel();
            }
        }
        // The broadcasting row is the last of the four utility rows, and it is the only one that
        // passes true for isLastRow.
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_broad_key), broadcastChargeDisplay, true);
        // This repeats the license check from the matched-card branch, so card types outside that
        // branch also get the row. Here it comes after the utility rows instead of after the etc
        // cashing row.
        if (isJcbFlag) {
            if (session.getCardType() == CardType.DRIVER_LICENSE) {
                String selectedCardTypeCode = session.getFormValue("card_sel_type");
                List<String> selectableCardType = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18".split(","));
                boolean isCorrectCardType = selectableCardType.contains(selectedCardTypeCode);
                String creditCardOpenValue = session.getFormValue("card_etc_cashing1");
                boolean checkCreditCardOpenValue = ((session.getCatalog().getEtcCashingTypes().get("16101")).getValue()).equals(creditCardOpenValue)
                        || ((session.getCatalog().getEtcCashingTypes().get("16102")).getValue()).equals(creditCardOpenValue)
                        || ((session.getCatalog().getEtcCashingTypes().get("16103")).getValue()).equals(creditCardOpenValue);
                if (checkCreditCardOpenValue && isCorrectCardType) {
                    String licenseNo = session.getFormValue("license_no");
                    addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_license_key), licenseNo);
                }
            }
        }
        // The passport name and mileage number rows are added only when card_sel_type equals the
        // value of the entry keyed "12001" in the card map that jcbFlag selects. The passport name
        // needs both parts non-empty, or it shows an empty value.
        Map<String, DocumentCatalog.CatalogItem> cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final String anamcPlatinumCardValue = cardTypeMap.get("12001").getValue();
        if (anamcPlatinumCardValue.equals(cardType)) {
            String anamcAlphaName = session.getFormValue("anacard_passport_fname");
            String anamcJcbName = session.getFormValue("anacard_passport_lname");
            if (!"".equals(anamcAlphaName) && !"".equals(anamcJcbName)) {
                anamcAlphaName = anamcAlphaName + " " + anamcJcbName;
            } else {
                anamcAlphaName = "";
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_passport_name_key), anamcAlphaName);
            String anamcMileageNum = session.getFormValue("anacard_anamc_customerno");
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_mileage_num_key), anamcMileageNum);
        }
        // The map is picked again with the same jcbFlag test, and the auto-charge row is added
        // only for the entry keyed "12002". Its label loop has no break, so the last matching
        // auto-charge item wins.
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final String suicaItemValue = cardTypeMap.get("12002").getValue();
        if (suicaItemValue.equals(cardType)) {
            String suicaCardChargeId = session.getFormValue("card_suica_auto_flg");
            String suicaCardChargeDisplay = "";
            Map<String, DocumentCatalog.CatalogItem> suicaCardChargeTypes = session.getCatalog().getSuicaAutoChargeTypes();
            for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : suicaCardChargeTypes.entrySet()) {
                if (entry.getValue().getValue().equals(suicaCardChargeId)) {
                    suicaCardChargeDisplay = entry.getValue().getLabel();
                }
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_suica_key), suicaCardChargeDisplay);
        }
    }

    /**
     * Finds the card map entry whose value equals cardType. It then uses that entry's key to pick
     * the card images through ApplyFormHelper and sets the card name text. If nothing matches, the
     * images and name are left as they were, and only the entry_work button handling below runs.
     */
    private void showCreditCardImage(OpenAccountActivity activity, DocumentSession session, String cardType) {
        boolean isJcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        Map<String, DocumentCatalog.CatalogItem> cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : cardTypeMap.entrySet()) {
            if (entry.getValue().getValue().equals(cardType)) {
                String cardTypeIndex = entry.getKey();
                // Under jcbFlag, the key "12031" hides the whole image block and shows
                // ID_122_no_credit_card_name as the card name. Any other key gets the paired card
                // images. Without jcbFlag, setCreditCardImages handles every key, 12031 included.
                if (isJcbFlag) {
                    if ("12031".equals(cardTypeIndex)) {
                        activity.findViewById(R.id.lytCreditCardImage).setVisibility(View.GONE);
                    } else {
                        ApplyFormHelper.setCardImagesWithPair(entry.getKey(), activity.findViewById(R.id.imgCreditCard), activity.findViewById(R.id.imgCard));
                    }

                    // Jobs "13" and "15" hide the credit card title and card type blocks. This
                    // happens only under jcbFlag and only when a card entry matched, because it
                    // sits inside the match branch.
                    String job = session.getFormValue("job");
                    if ("13".equals(job) || "15".equals(job)) {
                        activity.findViewById(R.id.lytCreditTitle).setVisibility(View.GONE);
                        activity.findViewById(R.id.lytCardType).setVisibility(View.GONE);
                    }
                } else {
                    ApplyFormHelper.setCreditCardImages(cardTypeIndex, activity.findViewById(R.id.imgCreditCard), activity.findViewById(R.id.imgCard));
                }
                TextView cardNameText = (TextView) activity.findViewById(R.id.txtCreditCardName);
                cardNameText.setText(isJcbFlag && "12031".equals(entry.getKey()) ? getString(R.string.ID_122_no_credit_card_name) : entry.getValue().getLabel());
                break;
            }
        }
        // For entry_work, the change-card button is shown and clickable only when there is no
        // existing application. Otherwise it stays in the layout but is invisible and not
        // clickable. For other apply types this method leaves the button alone.
        String applyType = session.getFormValue("conf_applyType");
        if ("entry_work".equals(applyType)) {
            Button confCardType = (Button) activity.findViewById(R.id.btnConfCardType);
            if (!activity.hasExistingApplication()) {
                confCardType.setVisibility(View.VISIBLE);
                confCardType.setClickable(true);
            } else {
                confCardType.setVisibility(View.INVISIBLE);
                confCardType.setClickable(false);
            }
        }
    }

    /**
     * Fills the customer block, in order: name, kana name, birthday, sex, postal code, prefecture,
     * city, city kana, a red notice row, home phone, mobile, and job. The multi-part fields are
     * joined only when every part is non-empty, and otherwise show an empty value.
     */
    private void fillCustomerSection(OpenAccountActivity activity, DocumentSession session,
                                      LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        String customerName = "";
        String lastName = "";
        String customerNameKana = "";
        String firstName = session.getFormValue("fname");
        lastName = session.getFormValue("lname");
        if (!"".equals(firstName) && !"".equals(lastName)) {
            // The name is "fname lname" with one space. If either part is empty, the row is still
            // added but with an empty value.
            customerName = String.format("%s %s", firstName, lastName);
        }
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytCustomer);
        section.removeAllViews();

        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_name_key), customerName);
        firstName = session.getFormValue("fkananame");
        lastName = session.getFormValue("lkananame");
        if (!"".equals(firstName) && !"".equals(lastName)) {
            customerNameKana = String.format("%s %s", firstName, lastName);
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_name_kana_key), customerNameKana);
        String birthday = "";
        String birthYear = session.getFormValue("birth_nengo");
        // From here on, firstName, lastName and customerNameKana no longer hold names. They are
        // reused for the birth year, month and day, and later for zip2 and the phone parts. Check
        // which field a variable currently holds before moving code around.
        firstName = session.getFormValue("birth_yy");
        lastName = session.getFormValue("birth_mm");
        customerNameKana = session.getFormValue("birth_dd");
        // The birthday needs the era code and all three numbers. It is built as era label + year +
        // year suffix + month + month suffix + day + day suffix. For example, the era item's
        // label, then "5", then ID_18_birth_year, and so on. An era code with no catalog match
        // leaves the label empty but still builds the rest.
        if (!"".equals(birthYear) && !"".equals(firstName) && !"".equals(lastName) && !"".equals(customerNameKana)) {
            String eraLabel = "";
            List<DocumentCatalog.CatalogItem> birthYearArr = session.getCatalog().getEras();
            for (DocumentCatalog.CatalogItem item : birthYearArr) {
                if (item.getValue().equals(birthYear)) {
                    eraLabel = item.getLabel();
                    break;
                }
            }
            birthday = eraLabel + firstName + getString(R.string.ID_18_birth_year) + lastName + getString(R.string.ID_18_birth_month) + customerNameKana + getString(R.string.ID_18_birth_day);
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_birth_key), birthday);
        String genderId = session.getFormValue("sex");
        String genderText = "";
        Map<String, DocumentCatalog.CatalogItem> genderTypes = session.getCatalog().getSexTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : genderTypes.entrySet()) {
            if (entry.getValue().getValue().equals(genderId)) {
                genderText = entry.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_sex_key), genderText);
        String postalCode1 = "";
        postalCode1 = session.getFormValue("zip1");
        lastName = session.getFormValue("zip2");
        // The postal code is shown as "zip1-zip2" only when both parts are present. For example,
        // "100" and "0001" become "100-0001"; otherwise the row is empty.
        if (!"".equals(postalCode1) && !"".equals(lastName)) {
            postalCode1 = postalCode1 + "-" + lastName;
        } else {
            postalCode1 = "";
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_zip_key), postalCode1);
        String addressCode = session.getFormValue("addr1");
        String stateName = "";
        List<DocumentCatalog.CatalogItem> addressCodeArr = session.getCatalog().getPrefectures();
        for (DocumentCatalog.CatalogItem item : addressCodeArr) {
            if (item.getValue().equals(addressCode)) {
                stateName = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_state_key), stateName);
        String address1 = session.getFormValue("addr2");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_city_key), address1);
        String address2 = session.getFormValue("kaddr2");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_city_kana_key), address2);
        // The red notice row is added in the middle of the block, after the address rows and
        // before the phone rows. It does not depend on any form value.
        TextView msgText = new TextView(activity);
        msgText.setLayoutParams(rowParams);
        msgText.setTextColor(ContextCompat.getColor(activity, R.color.red));
        msgText.setBackgroundResource(R.drawable.bg_land_white_line);
        msgText.setText(R.string.ID_122_customer_msg);
        section.addView(msgText);
        String telNo = "";
        String areaCode = session.getFormValue("tel1");
        lastName = session.getFormValue("tel2");
        customerNameKana = session.getFormValue("tel3");
        // Phone numbers are joined with hyphens only when all three parts are non-empty. For
        // example, "03", "1234" and "5678" become "03-1234-5678".
        if (!"".equals(areaCode) && !"".equals(lastName) && !"".equals(customerNameKana)) {
            telNo = areaCode + "-" + lastName + "-" + customerNameKana;
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_tel_key), telNo);
        String mobNo = "";
        areaCode = session.getFormValue("mob1");
        lastName = session.getFormValue("mob2");
        customerNameKana = session.getFormValue("mob3");
        if (!"".equals(areaCode) && !"".equals(lastName) && !"".equals(customerNameKana)) {
            mobNo = areaCode + "-" + lastName + "-" + customerNameKana;
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_mob_key), mobNo);
        String jobId = session.getFormValue("job");
        String jobText = "";
        // Job "16" shows the free text in job_etc instead of a catalog label. Every other job code
        // is looked up in getJobs(), and an unknown code shows an empty value.
        if (!"16".equals(jobId)) {
            List<DocumentCatalog.CatalogItem> jobs = session.getCatalog().getJobs();
            for (DocumentCatalog.CatalogItem item : jobs) {
                if (item.getValue().equals(jobId)) {
                    jobText = item.getLabel();
                    break;
                }
            }
        } else {
            jobText = session.getFormValue("job_etc");
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_job_key), jobText);
    }

    /**
     * Appends the workplace rows to the job section that fillJobSection has already started. Which
     * rows appear depends on the job code and, for job "10", on job_detail. Every job gets the
     * address and phone rows, and the main office rows are added for all jobs except "12" and
     * "13".
     */
    private void fillJobInfoSection(OpenAccountActivity activity, DocumentSession session,
                                     LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                     LinearLayout section) {
        String jobId = session.getFormValue("job");
        String unitText = "";
        // The department and post rows are skipped for jobs "10", "12", "13" and "16". All other
        // jobs get both, even when the stored code has no catalog match.
        if (!"10".equals(jobId) && !"12".equals(jobId) && !"13".equals(jobId) && !"16".equals(jobId)) {
            String unitId = session.getFormValue("job_group");
            List<DocumentCatalog.CatalogItem> units = session.getCatalog().getJobGroups();
            for (DocumentCatalog.CatalogItem item : units) {
                if (item.getValue().equals(unitId)) {
                    unitText = item.getLabel();
                    break;
                }
            }
            addThreeColumnRow(rowParams, section, getString(R.string.ID_122_unit_key), unitText, false);
            String posiId = session.getFormValue("job_post");
            String posiText = "";
            List<DocumentCatalog.CatalogItem> posis = session.getCatalog().getJobPosts();
            for (DocumentCatalog.CatalogItem item : posis) {
                if (item.getValue().equals(posiId)) {
                    posiText = item.getLabel();
                    break;
                }
            }
            addThreeColumnRow(rowParams, section, getString(R.string.ID_122_post_key), posiText, false);
        }
        if ("10".equals(jobId)) {
            String detailId = session.getFormValue("job_detail");
            // For job "10", detail codes K, L, M, N and D show a specialized field and an annual
            // income. fillFamilySection tests this same set to drop its income row.
            if ("K".equals(detailId) || "L".equals(detailId) || "M".equals(detailId) || "N".equals(detailId) || "D".equals(detailId)) {
                String fieldText = session.getFormValue("s_field");
                addThreeColumnRow(rowParams, section, getString(R.string.ID_122_place_specialized_field_key), fieldText, false);
                String incomeText = session.getFormValue("annual_income");
                // A non-empty income is wrapped as cmn_about + value + cmn_money. For example,
                // "500" becomes cmn_about, then "500", then cmn_money. An empty income stays
                // empty.
                if (!"".equals(incomeText)) {
                    incomeText = getString(R.string.cmn_about) + incomeText + getString(R.string.cmn_money);
                } else {
                    incomeText = "";
                }
                addThreeColumnRow(rowParams, section, getString(R.string.ID_122_place_annual_income_key), incomeText, false);
            }
            // The second group of job "10" detail codes shows a permit code and annual sales
            // instead. No code is in both groups, so at most one pair of rows is added. A detail
            // code in neither group adds no extra rows.
            if ("P".equals(detailId) || "Q".equals(detailId) || "R".equals(detailId) || "S".equals(detailId)
                    || "U".equals(detailId) || "V".equals(detailId) || "A".equals(detailId) || "B".equals(detailId)
                    || "C".equals(detailId) || "X".equals(detailId) || "Y".equals(detailId) || "Z".equals(detailId)
                    || "1".equals(detailId)) {
                String authNumText = session.getFormValue("permit_code");
                addThreeColumnRow(rowParams, section, getString(R.string.ID_122_place_auth_number_key), authNumText, false);
                String tradeText = session.getFormValue("annual_sales");
                if (!"".equals(tradeText)) {
                    // Sales use the cmn_money_million suffix, while the income in the other group
                    // uses cmn_money.
                    tradeText = getString(R.string.cmn_about) + tradeText + getString(R.string.cmn_money_million);
                } else {
                    tradeText = "";
                }
                addThreeColumnRow(rowParams, section, getString(R.string.ID_122_place_annual_trade_key), tradeText, false);
            }
        }
        // lastName holds the second postal code part here, and later the second phone part.
        // postalCode is reused for the third phone part after the joined postal code has been
        // added.
        String postalCode = session.getFormValue("job_zip1");
        String lastName = session.getFormValue("job_zip2");
        if (!"".equals(postalCode) && !"".equals(lastName)) {
            postalCode = postalCode + "-" + lastName;
        } else {
            postalCode = "";
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_zip_key), postalCode, false);
        String addressCode = session.getFormValue("job_address1");
        String stateName = "";
        List<DocumentCatalog.CatalogItem> addressCodeArr = session.getCatalog().getPrefectures();
        for (DocumentCatalog.CatalogItem item : addressCodeArr) {
            if (item.getValue().equals(addressCode)) {
                stateName = item.getLabel();
                break;
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_state_key), stateName, false);
        String address1 = session.getFormValue("job_address2");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_city_key), address1, false);
        String address2 = session.getFormValue("job_address3");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_bill_key), address2, false);
        String address3 = session.getFormValue("job_kaddress2");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_city_kana_key), address3, false);
        String address4 = session.getFormValue("job_kaddress3");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_bill_kana_key), address4, false);
        String jobTelNo = "";
        String areaCode = session.getFormValue("job_tel1");
        lastName = session.getFormValue("job_tel2");
        postalCode = session.getFormValue("job_tel3");
        if (!"".equals(areaCode) && !"".equals(lastName) && !"".equals(postalCode)) {
            jobTelNo = areaCode + "-" + lastName + "-" + postalCode;
        }
        // The phone row passes true because it ends the workplace block, and for jobs "12" and
        // "13" it is the last row in the section.
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_tel_key), jobTelNo, true);
        // For jobs other than "12" and "13", a second subtitle and the main office prefecture and
        // city rows follow. The city row passes true as the new last row.
        if (!"12".equals(jobId) && !"13".equals(jobId)) {
            TextView titleText = new TextView(activity);
            titleText.setLayoutParams(rowParams);
            titleText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            titleText.setBackgroundResource(R.drawable.bg_land_white_line);
            titleText.setText(R.string.ID_122_title_job_sub_2);
            section.addView(titleText);
            String meStateId = session.getFormValue("moffice_addr1");
            String meStateText = "";
            List<DocumentCatalog.CatalogItem> meStateArr = session.getCatalog().getPrefectures();
            for (DocumentCatalog.CatalogItem item : meStateArr) {
                if (item.getValue().equals(meStateId)) {
                    meStateText = item.getLabel();
                    break;
                }
            }
            addThreeColumnRow(rowParams, section, getString(R.string.ID_122_me_state_key), meStateText, false);
            String meCityText = session.getFormValue("moffice_addr2");
            addThreeColumnRow(rowParams, section, getString(R.string.ID_122_me_city_key), meCityText, true);
        }
    }

    /**
     * Job section. onStart() does not call this for jobs "11", "14" and "15", and hides the section
     * instead. For job "10", the job detail row goes in first, above the subtitle.
     */
    private void fillJobSection(OpenAccountActivity activity, DocumentSession session,
                                 LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                 String jobId) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytJob);
        section.removeAllViews();
        if ("10".equals(jobId)) {
            fillJobDetailRow(activity, session, cellParams, rowParams, section);
        }
        // The subtitle is added after the optional detail row, so for job "10" the detail row sits
        // above it and is not part of the titled group.
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(rowParams);
        titleText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
        titleText.setBackgroundResource(R.drawable.bg_land_white_line);
        titleText.setText(R.string.ID_122_title_job_sub_1);
        section.addView(titleText);
        // The company name and kana are shown as stored, with no catalog lookup, before
        // fillJobInfoSection adds the rest.
        String jobName = session.getFormValue("job_cname");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_name_key), jobName, false);
        String jobNameKana = session.getFormValue("job_ckana");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_job_name_kana_key), jobNameKana, false);
        fillJobInfoSection(activity, session, cellParams, rowParams, section);
    }

    /**
     * Sets up the debit card display in the header. Type "3" shows a text label from the debit
     * type catalog and hides the image. Other types show a logo picked by the entry's key and hide
     * the text. In that case visibility changes only when some catalog entry's value equals
     * jcbDebitType, so an unmatched type leaves both views as they were.
     */
    private void showJcbDebitCard(OpenAccountActivity activity, DocumentSession session, String jcbDebitType) {
        ImageView jcbDebitImg = (ImageView) activity.findViewById(R.id.imgJcbDebitCard);
        TextView jcbDebitTxt = (TextView) activity.findViewById(R.id.txtJcbDebitCard);
        boolean isJcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        boolean noJcbDebit = "3".equals(jcbDebitType);
        int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
        // In the "3" case, the text visibility is set even if no catalog item matched. The text
        // then keeps whatever it held before.
        if (noJcbDebit) {
            final Map<String, DocumentCatalog.CatalogItem> cardTypeMap = session.getCatalog().getJcbDebitTypes();
            for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : cardTypeMap.entrySet()) {
                if (entry.getValue().getValue().equals(jcbDebitType)) {
                    jcbDebitTxt.setText(entry.getValue().getLabel());
                    break;
                }
            }
            jcbDebitTxt.setVisibility(View.VISIBLE);
            jcbDebitImg.setVisibility(hiddenVisibility);
        } else {
            Map<String, DocumentCatalog.CatalogItem> cardTypeMap = session.getCatalog().getJcbDebitTypes();
            for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : cardTypeMap.entrySet()) {
                if (entry.getValue().getValue().equals(jcbDebitType)) {
                    String cardTypeIndex = entry.getKey();
                    View imgView = activity.findViewById(R.id.imgJcbDebitCard);
                    // Under jcbFlag the logo comes from setJcbDebitLogo, and otherwise from
                    // setCardLogo. Both receive the same catalog key and target view.
                    if (isJcbFlag) {
                        ApplyFormHelper.setJcbDebitLogo(cardTypeIndex, imgView);
                    } else {
                        ApplyFormHelper.setCardLogo(cardTypeIndex, imgView);
                    }

                    jcbDebitImg.setVisibility(View.VISIBLE);
                    jcbDebitTxt.setVisibility(hiddenVisibility);
                    break;
                }
            }
        }
    }

    /**
     * Fills the family and household block: marital status, household size, a fixed card purpose
     * text, dwelling, living-since date, housing payment, loan totals, savings, and, for most
     * jobs, income. Coded values become catalog labels. Amount fields get the currency suffix,
     * with empty amounts shown as 0.
     */
    private void fillFamilySection(OpenAccountActivity activity, DocumentSession session,
                                    LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytFamily);
        section.removeAllViews();
        String maritalId = session.getFormValue("deal_purpose_marital");
        String maritalText = "";
        Map<String, DocumentCatalog.CatalogItem> maritalTypes = session.getCatalog().getMaritalTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : maritalTypes.entrySet()) {
            if (entry.getValue().getValue().equals(maritalId)) {
                maritalText = entry.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_marital_key), maritalText);
        String sameLiveNum = session.getFormValue("deal_purpose_familycnt");
        // The count is shown as stored followed by cmn_man, with no empty check, so an empty count
        // shows the suffix alone.
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_same_living_persion_key), sameLiveNum + getString(R.string.cmn_man));
        // The card purpose row shows a fixed string resource and does not read the session.
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_card_purpose_key), getString(R.string.ID_115_card_purpose_select));
        String houseId = session.getFormValue("deal_purpose_house");
        String houseText = "";
        List<DocumentCatalog.CatalogItem> houseTypes = session.getCatalog().getHouseTypes();
        for (DocumentCatalog.CatalogItem item : houseTypes) {
            if (item.getValue().equals(houseId)) {
                houseText = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_dwelling_key), houseText);
        String liveYear = session.getFormValue("deal_purpose_live_start_nengo");
        String liveState = session.getFormValue("deal_purpose_live_start_yy");
        String liveCity = session.getFormValue("deal_purpose_live_start_mm");
        String liveText = "";
        // The living-since date needs the era, year and month. It is built as era label + year +
        // ID_115_start_living_year + month + ID_115_start_living_month.
        if (!"".equals(liveYear) && !"".equals(liveState) && !"".equals(liveCity)) {
            String eraLabel = "";
            List<DocumentCatalog.CatalogItem> liveYearArr = session.getCatalog().getEras();
            for (DocumentCatalog.CatalogItem item : liveYearArr) {
                if (item.getValue().equals(liveYear)) {
                    eraLabel = item.getLabel();
                    break;
                }
            }
            liveText = eraLabel + liveState + getString(R.string.ID_115_start_living_year) + liveCity + getString(R.string.ID_115_start_living_month);
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_start_living_key), liveText);
        String houseMoneyId = session.getFormValue("deal_purpose_housemoney");
        String houseMoneyText = "";
        Map<String, DocumentCatalog.CatalogItem> houseMoneyTypes = session.getCatalog().getHouseMoneyTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : houseMoneyTypes.entrySet()) {
            if (entry.getValue().getValue().equals(houseMoneyId)) {
                houseMoneyText = entry.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_loan_key), houseMoneyText);
        String loanText = "";
        String allLoan = session.getFormValue("deal_purpose_all_loan");
        String houseLoan = session.getFormValue("deal_purpose_house_loan");
        // Both loan amounts default to "0" when empty. The house loan gets a home-loan prefix and
        // a space, and the two are joined by a newline into one row. For example, "300" and ""
        // give "300" plus cmn_money, a newline, then ID_115_home_loan, " 0" and cmn_money.
        if ("".equals(allLoan)) {
            allLoan = "0" + getString(R.string.cmn_money);
        } else {
            allLoan = allLoan + getString(R.string.cmn_money);
        }
        if ("".equals(houseLoan)) {
            houseLoan = getString(R.string.ID_115_home_loan) + " 0" + getString(R.string.cmn_money);
        } else {
            houseLoan = getString(R.string.ID_115_home_loan) + " " + houseLoan + getString(R.string.cmn_money);
        }
        loanText = allLoan + "\n" + houseLoan;
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_total_loan_key), loanText);
        String saveLoanText = "";
        saveLoanText = session.getFormValue("deal_purpose_save_deposit");
        if ("".equals(saveLoanText)) {
            saveLoanText = "0" + getString(R.string.cmn_money);
        } else {
            saveLoanText = saveLoanText + getString(R.string.cmn_money);
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_saving_deposit_key), saveLoanText);
        String jobId = session.getFormValue("job");
        String jobDetailId = session.getFormValue("job_detail");
        // The income row is left out for job "10" with detail K, L, M, N or D, the case where
        // fillJobInfoSection already shows annual_income. Every other job gets it, with the suffix
        // appended even to an empty value.
        boolean checkPass = ("10".equals(jobId)) && ("K".equals(jobDetailId) || "L".equals(jobDetailId) || "M".equals(jobDetailId) || "N".equals(jobDetailId) || "D".equals(jobDetailId));
        if (!checkPass) {
            String incomeText = "";
            incomeText = session.getFormValue("deal_purpose_income");
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_icome_key), incomeText + getString(R.string.cmn_money));
        }
    }

    /**
     * Large deal rows. They are appended to the shared lytTransactInfo container, after the
     * transfer rows when both are shown. onStart() clears that container once, before either method
     * runs.
     */
    private void fillLargeDealSection(OpenAccountActivity activity, DocumentSession session,
                                       LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams,
                                       LinearLayout section) {
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(rowParams);
        titleText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
        titleText.setBackgroundResource(R.drawable.bg_land_white_line);
        titleText.setText(R.string.ID_122_large_deal_Title_key);
        section.addView(titleText);
        // The reason text is shown exactly as entered. Only frequency, amount and fund types go
        // through catalog lookups.
        String dealPurposeValue = session.getFormValue("ld_reason_use");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_ld_reason_use_key), dealPurposeValue, false);
        String dealFrequencyValue = session.getFormValue("ld_frequency");
        String dealFrequencyBuf = "";
        // Frequency reuses getTransactionFrequencies(), the same list as the contact and transfer
        // frequencies. The amount uses its own getLargeDealAmounts() list.
        List<DocumentCatalog.CatalogItem> corpoFrequencyArr = session.getCatalog().getTransactionFrequencies();
        for (DocumentCatalog.CatalogItem item : corpoFrequencyArr) {
            if (item.getValue().equals(dealFrequencyValue)) {
                dealFrequencyBuf = item.getLabel();
                break;
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_ld_frequency_key), dealFrequencyBuf, false);
        String dealAmountValue = session.getFormValue("ld_amount");
        String dealAmountBuf = "";
        List<DocumentCatalog.CatalogItem> corpoAmountArr = session.getCatalog().getLargeDealAmounts();
        for (DocumentCatalog.CatalogItem item : corpoAmountArr) {
            if (item.getValue().equals(dealAmountValue)) {
                dealAmountBuf = item.getLabel();
                break;
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_ld_amount_key), dealAmountBuf, false);
        // ld_fund_type is a "/"-separated code list. Labels come out in catalog order, joined by
        // newlines, and unknown codes are dropped.
        List<String> ldFundTypeList = Arrays.asList(session.getFormValue("ld_fund_type").split("/"));
        StringBuffer ldFundTypeBuff = new StringBuffer();
        List<DocumentCatalog.CatalogItem> corpoFundTypeArr = session.getCatalog().getLargeDealFundTypes();
        for (DocumentCatalog.CatalogItem item : corpoFundTypeArr) {
            if (ldFundTypeList.contains(item.getValue())) {
                if (!"".equals(ldFundTypeBuff.toString())) {
                    ldFundTypeBuff.append("\n");
                }
                ldFundTypeBuff.append(item.getLabel());
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_ld_fund_type_key), ldFundTypeBuff.toString(), false);
        String ldFundTypeOtherText = "";
        ldFundTypeOtherText = session.getFormValue("ld_fund_type_other");
        // The free-text fund type row ends the large deal block and passes true as the last row.
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_ld_fund_type_other_key), ldFundTypeOtherText, true);
    }

    /**
     * Debit card options. The section and its title and footer are made visible here because onStart()
     * calls this method only for debit types 1, 2, 4 and 5. It also changes the background of
     * lytCardInfo, which fillShopSection has already filled by the time onStart() calls this.
     */
    private void fillJcbDebitSection(OpenAccountActivity activity, DocumentSession session, LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytJcbDebitInfo);
        section.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.jcbDebitInfoTitle).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.lytJcbDebitInfoFoot).setVisibility(View.VISIBLE);
        // The views are made visible before the clear, so on a rerun the section is visible during
        // the rebuild. The order does not change what ends up shown.
        section.removeAllViews();
        activity.findViewById(R.id.lytCardInfo).setBackground(activity.getDrawable(R.drawable.bg_land_white));
        String mobPayValue = session.getFormValue("jcbdebit_mob_pay_req");
        String mobPayTitle = "";
        Map<String, DocumentCatalog.CatalogItem> mobPayTypes = session.getCatalog().getMobilePayRequestTypes();
        // The mobile pay choice is shown as the label of item "99001" when the stored value
        // matches it. Any other value, including an empty one, shows the label of item "99002". So
        // this row never shows an empty value.
        final DocumentCatalog.CatalogItem mobPayNeed = mobPayTypes.get("99001");
        final DocumentCatalog.CatalogItem mobPayNotNeed = mobPayTypes.get("99002");
        if (mobPayNeed.getValue().equals(mobPayValue)) {
            mobPayTitle = mobPayNeed.getLabel();
        } else {
            mobPayTitle = mobPayNotNeed.getLabel();
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_mob_pay), mobPayTitle);
        Map<String, DocumentCatalog.CatalogItem> famCardTypes = session.getCatalog().getFamilyCardRequestTypes();
        String famCardValue = session.getFormValue("jcbdebit_fam_card_req");
        String famCardTitle = "";
        final DocumentCatalog.CatalogItem famCardNeed = famCardTypes.get("98001");
        final DocumentCatalog.CatalogItem famCardNotNeed = famCardTypes.get("98002");
        // The family card choice works the same way with items "98001" and "98002". A stored value
        // other than 98001's falls back to the 98002 label.
        if (famCardNeed.getValue().equals(famCardValue)) {
            famCardTitle = famCardNeed.getLabel();
        } else {
            famCardTitle = famCardNotNeed.getLabel();
        }
        // needFamCard and needMobPay are found again by comparing the chosen label with the "yes"
        // item's label. They are true exactly when the "98001" or "99001" branch above was taken,
        // as long as the two items of a pair have different labels.
        final boolean needFamCard = (session.getCatalog().getFamilyCardRequestTypes().get("98001")).getLabel().equals(famCardTitle);
        final boolean needMobPay = (session.getCatalog().getMobilePayRequestTypes().get("99001")).getLabel().equals(mobPayTitle);
        // position of the second format argument in the argument arrays below
        int secondIndex = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l;
        if (needMobPay) {
            String payMobType = "";
            List<DocumentCatalog.CatalogItem> payMobTypes = session.getCatalog().getMobileCarriers();
            payMobType = session.getFormValue("jcbdebit_mob_carr");
            String payMobTitleValue = "";
            // The carrier loop has no break, so if two carriers share a value the last label wins.
            // A missing match still adds the carrier row with an empty value.
            for (DocumentCatalog.CatalogItem typ : payMobTypes) {
                if (typ.getValue().equals(payMobType)) {
                    payMobTitleValue = typ.getLabel();
                }
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_mob_carr), payMobTitleValue);
            String payMob1 = session.getFormValue("jcbdebit_pay_mob1");
            String payMob2 = session.getFormValue("jcbdebit_pay_mob2");
            String payMob3 = session.getFormValue("jcbdebit_pay_mob3");
            String phoneLabel = getString(R.string.ID_122_jcbdebit_mob_phone);
            // The payment phone is always formatted as part-hyphen-part-hyphen-part, with no empty
            // check. For example, "090", "1234" and "5678" give "090-1234-5678", while three empty
            // parts give "--".
            Object[] phoneParts = new Object[5];
            phoneParts[0] = payMob1;
            phoneParts[secondIndex] = "-";
            phoneParts[2] = payMob2;
            phoneParts[3] = "-";
            phoneParts[4] = payMob3;
            addBorderedRow(cellParams, rowParams, section, phoneLabel, String.format("%s%s%s%s%s", phoneParts));
        }
        // The family card row is always added, and it comes after any mobile pay rows. The family
        // member rows below appear only when needFamCard is true.
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_card), famCardTitle);
        if (needFamCard) {
            String famName = session.getFormValue("jcbdebit_fam_fname");
            String famSurname = session.getFormValue("jcbdebit_fam_lname");
            String famNameText = "";
            if (!"".equals(famName) && !"".equals(famSurname)) {
                // The family name is formatted as "fname lname" only when both are present.
                // Otherwise the row shows an empty value.
                Object[] nameParts = new Object[2];
                nameParts[0] = famName;
                nameParts[secondIndex] = famSurname;
                famNameText = String.format("%s %s", nameParts);
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_name), famNameText);
            String famNameKana = session.getFormValue("jcbdebit_fam_fkananame");
            String famSurnameKana = session.getFormValue("jcbdebit_fam_lkananame");
            String famNameTextKana = "";
            if (!"".equals(famNameKana) && !"".equals(famSurnameKana)) {
                Object[] kanaParts = new Object[2];
                kanaParts[0] = famNameKana;
                kanaParts[secondIndex] = famSurnameKana;
                famNameTextKana = String.format("%s %s", kanaParts);
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_kananame), famNameTextKana);
            String famBirYear = session.getFormValue("jcbdebit_fam_birth_yyyy");
            String famBirMonth = session.getFormValue("jcbdebit_fam_birth_mm");
            String famBirDay = session.getFormValue("jcbdebit_fam_birth_dd");
            String famBir = "";
            if (!"".equals(famBirYear) && !"".equals(famBirMonth) && !"".equals(famBirDay)) {
                // The birthday joins seven parts: the cmn_nengo_ad prefix, the year, the year
                // suffix, the month, the month suffix, the day, and the day suffix. It is built
                // only when year, month and day are all non-empty.
                Object[] birthParts = new Object[7];
                birthParts[0] = getString(R.string.cmn_nengo_ad);
                birthParts[secondIndex] = famBirYear;
                birthParts[2] = getString(R.string.jcb_debit_only_family_birth_year);
                birthParts[3] = famBirMonth;
                birthParts[4] = getString(R.string.jcb_debit_only_family_birth_month);
                birthParts[5] = famBirDay;
                birthParts[6] = getString(R.string.jcb_debit_only_family_birth_day);
                famBir = String.format("%s%s%s%s%s%s%s", birthParts);
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_birthday), famBir);
            String famRomajiSurname = session.getFormValue("jcbdebit_fam_lrname");
            String famRomajiName = session.getFormValue("jcbdebit_fam_frname");
            String famRomajiText = "";
            if (!"".equals(famRomajiSurname) && !"".equals(famRomajiName)) {
                Object[] romajiParts = new Object[2];
                romajiParts[0] = famRomajiName;
                // Both romanized parts must be non-empty. The text puts jcbdebit_fam_frname first
                // and jcbdebit_fam_lrname second.
                romajiParts[secondIndex] = famRomajiSurname;
                famRomajiText = String.format("%s %s", romajiParts);
            }
            addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_roman_name), famRomajiText);
            String selSexValue = session.getFormValue("jcbdebit_fam_sex");
            Map<String, DocumentCatalog.CatalogItem> sexTypes = session.getCatalog().getSexTypes();
            // The gender row is added only on a match. If no sex type has the stored value, the
            // section has no gender row at all, unlike most fields, which show an empty value.
            for (Map.Entry<String, DocumentCatalog.CatalogItem> typ : sexTypes.entrySet()) {
                if (typ.getValue().getValue().equals(selSexValue)) {
                    addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_gender), typ.getValue().getLabel());
                    break;
                }
            }
            String famRelationshipValue = session.getFormValue("jcbdebit_fam_rel");
            List<DocumentCatalog.CatalogItem> famRelationshipTypes = session.getCatalog().getFamilyRelations();
            // This relation loop adds a row for each matching item and has no break. One match
            // gives one row, and no match gives no relation row.
            for (DocumentCatalog.CatalogItem typ : famRelationshipTypes) {
                if (typ.getValue().equals(famRelationshipValue)) {
                    addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_jcbdebit_fam_relation), typ.getLabel());
                }
            }
        }
    }

    /**
     * Adds the overseas transfer rows to the shared lytTransactInfo container after a subtitle.
     * The rows are send purposes, other send purpose, receive purposes, other receive purpose,
     * frequency, amount, countries, fund types, and other fund type. onStart() clears the
     * container before calling this, and fillLargeDealSection may append after it.
     */
    private void fillTransferSection(OpenAccountActivity activity, DocumentSession session, LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams, LinearLayout section) {
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(rowParams);
        titleText.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
        titleText.setBackgroundResource(R.drawable.bg_land_white_line);
        titleText.setText(R.string.ID_122_transfer_Title_key);
        section.addView(titleText);
        String sendPurposeList = session.getFormValue("mt_send_deal_purpose");
        // Send and receive purposes each follow the "/"-split, catalog-order, newline-join
        // pattern, using getSendPurposes() and getReceivePurposes() in turn.
        String sendPurposeCodes[] = sendPurposeList.split("/");
        List<String> sendPurposeCodeList = Arrays.asList(sendPurposeCodes);
        StringBuffer sendPurposeBuff = new StringBuffer();
        List<DocumentCatalog.CatalogItem> sendPurposeTypes = session.getCatalog().getSendPurposes();
        for (DocumentCatalog.CatalogItem typ : sendPurposeTypes) {
            if (sendPurposeCodeList.contains(typ.getValue())) {
                if (!"".equals(sendPurposeBuff.toString())) {
                    sendPurposeBuff.append("\n");
                }
                sendPurposeBuff.append(typ.getLabel());
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_send_deal_purpose_key), sendPurposeBuff.toString(), false);
        String sendPurposeOtherText = session.getFormValue("mt_send_deal_purpose_other");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_send_deal_purpose_other_key), sendPurposeOtherText, false);
        String recPurposeList = session.getFormValue("mt_rec_deal_purpose");
        String recPurposeCodes[] = recPurposeList.split("/");
        List<String> recPurposeCodeList = Arrays.asList(recPurposeCodes);
        StringBuffer recPurposeBuff = new StringBuffer();
        List<DocumentCatalog.CatalogItem> recPurposeTypes = session.getCatalog().getReceivePurposes();
        for (DocumentCatalog.CatalogItem typ : recPurposeTypes) {
            if (recPurposeCodeList.contains(typ.getValue())) {
                if (!"".equals(recPurposeBuff.toString())) {
                    recPurposeBuff.append("\n");
                }
                recPurposeBuff.append(typ.getLabel());
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_rec_deal_purpose_key), recPurposeBuff.toString(), false);
        String recPurposeOtherText = session.getFormValue("mt_rec_deal_purpose_other");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_rec_deal_purpose_other_key), recPurposeOtherText, false);
        String frequencyVal = session.getFormValue("mt_frequency");
        String frequencyText = "";
        List<DocumentCatalog.CatalogItem> frequencyTypes = session.getCatalog().getTransactionFrequencies();
        for (DocumentCatalog.CatalogItem typ : frequencyTypes) {
            if (typ.getValue().equals(frequencyVal)) {
                frequencyText = typ.getLabel();
                break;
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_frequency_key), frequencyText, false);
        String amountVal = session.getFormValue("mt_amount");
        String amountText = "";
        List<DocumentCatalog.CatalogItem> amountTypes = session.getCatalog().getTransactionAmounts();
        for (DocumentCatalog.CatalogItem typ : amountTypes) {
            if (typ.getValue().equals(amountVal)) {
                amountText = typ.getLabel();
                break;
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_amount_key), amountText, false);
        // conf_mt_country_count gives how many conf_mt_country_nameN fields to read, starting at
        // 1. For example, "2" shows conf_mt_country_name1, a newline, then conf_mt_country_name2.
        // "0" gives an empty row. A value that is not a number makes Integer.parseInt throw
        // NumberFormatException, which ends onStart().
        Integer mtCountryCount = Integer.parseInt(session.getFormValue("conf_mt_country_count"));
        StringBuffer mtCountryBuff = new StringBuffer();
        for (int i = 1; i <= mtCountryCount; i++) {
            if (!"".equals(mtCountryBuff.toString())) {
                mtCountryBuff.append("\n");
            }
            mtCountryBuff.append(session.getFormValue("conf_mt_country_name" + String.valueOf(i)));
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_country_name_key), mtCountryBuff.toString(), false);
        // Transfer fund types use getMtFundTypes(), not the deal or large deal fund type lists.
        String fundType = session.getFormValue("mt_fund_type");
        String fundTypeCodes[] = fundType.split("/");
        List<String> fundTypeCodeList = Arrays.asList(fundTypeCodes);
        StringBuffer fundTypeBuff = new StringBuffer();
        List<DocumentCatalog.CatalogItem> fundTypeTypes = session.getCatalog().getMtFundTypes();
        for (DocumentCatalog.CatalogItem typ : fundTypeTypes) {
            if (fundTypeCodeList.contains(typ.getValue())) {
                if (!"".equals(fundTypeBuff.toString())) {
                    fundTypeBuff.append("\n");
                }
                fundTypeBuff.append(typ.getLabel());
            }
        }
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_fund_type_key), fundTypeBuff.toString(), false);
        String fundTypeOtherText = session.getFormValue("mt_fund_type_other");
        addThreeColumnRow(rowParams, section, getString(R.string.ID_122_mt_fund_type_other_key), fundTypeOtherText, true);
    }

    /**
     * Fills the employer block. It always has the join date row. Unless this is entry_work with
     * job "12", it also has business type, employee count and capital rows, each a catalog label
     * or an empty value.
     */
    private void fillJobPlaceSection(OpenAccountActivity activity, DocumentSession session,
                                      LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytJobPlace);
        section.removeAllViews();
        String joinYear = session.getFormValue("job_nengo");
        String joinState = session.getFormValue("job_yy");
        String joinCity = session.getFormValue("job_mm");
        String joinText = "";
        // The join date needs era, year and month. For example, the era label + "3" +
        // ID_114_joined_year + "4" + ID_114_joined_month. Any missing part leaves the row empty.
        if (!"".equals(joinYear) && !"".equals(joinState) && !"".equals(joinCity)) {
            String eraLabel = "";
            List<DocumentCatalog.CatalogItem> joinYearArr = session.getCatalog().getEras();
            for (DocumentCatalog.CatalogItem item : joinYearArr) {
                if (item.getValue().equals(joinYear)) {
                    eraLabel = item.getLabel();
                    break;
                }
            }
            joinText = eraLabel + joinState + getString(R.string.ID_114_joined_year) + joinCity + getString(R.string.ID_114_joined_month);
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_joined_key), joinText);
        String applyType = session.getFormValue("conf_applyType");
        String jobId = session.getFormValue("job");
        // For entry_work with job "12", the block stops after the join date row, even though
        // onStart() calls this for that case.
        if (("entry_work".equals(applyType)) && ("12".equals(jobId))) {
            return;
        }
        String jobGroupText = "";
        jobGroupText = session.getFormValue("job_jigyou");
        String jobGroupBuf = "";
        List<DocumentCatalog.CatalogItem> jobGroupArr = session.getCatalog().getBusinessTypes();
        for (DocumentCatalog.CatalogItem item : jobGroupArr) {
            if (item.getValue().equals(jobGroupText)) {
                jobGroupBuf = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_business_key), jobGroupBuf);
        String jobPlaceTimeText = "";
        jobPlaceTimeText = session.getFormValue("job_jugyouin");
        String jobPlaceTimeBuf = "";
        List<DocumentCatalog.CatalogItem> jobPlaceTimeArr = session.getCatalog().getEmployeeCounts();
        for (DocumentCatalog.CatalogItem item : jobPlaceTimeArr) {
            if (item.getValue().equals(jobPlaceTimeText)) {
                jobPlaceTimeBuf = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_employ_key), jobPlaceTimeBuf);
        String jobPlaceCapitalText = "";
        jobPlaceCapitalText = session.getFormValue("job_shihon");
        String jobPlaceCapitalBuf = "";
        List<DocumentCatalog.CatalogItem> jobPlaceCapitalerArr = session.getCatalog().getCapitalTypes();
        for (DocumentCatalog.CatalogItem item : jobPlaceCapitalerArr) {
            if (item.getValue().equals(jobPlaceCapitalText)) {
                jobPlaceCapitalBuf = item.getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_capital_key), jobPlaceCapitalBuf);
    }

    /**
     * Fills the mail block with the address and the mail-agreement choice. The agreement is looked
     * up by stored value, then shown by item code: "21001" shows cmn_receive_ok and "21002" shows
     * cmn_receive_no. Any other code, or no match, shows an empty value.
     */
    private void fillMailSection(OpenAccountActivity activity, DocumentSession session,
                                  LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytMail);
        section.removeAllViews();
        String address = session.getFormValue("email");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_mail_key), address);
        String agreeId = session.getFormValue("agerrment_flg");
        DocumentCatalog.CatalogItem agreeItem = null;
        Map<String, DocumentCatalog.CatalogItem> agreeTypes = session.getCatalog().getAgreementTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> entry : agreeTypes.entrySet()) {
            if (entry.getValue().getValue().equals(agreeId)) {
                agreeItem = entry.getValue();
                break;
            }
        }

        String labelResult = getString(R.string.ID_122_mail_agree_key);
        String valueResult = "";
        if (agreeItem != null) {
            String code = agreeItem.getCode();
            if ("21001".equals(code)) {
                valueResult = getString(R.string.cmn_receive_ok);
            } else if ("21002".equals(code)) {
                valueResult = getString(R.string.cmn_receive_no);
            }
        }
        addBorderedRow(cellParams, rowParams, section, labelResult, valueResult);
    }

    /**
     * Fills lytCardInfo with one label/value pair placed straight into the container, not in a
     * bordered row. The value has two lines, the shop name and then ID_113_branch_num, a
     * full-width colon and the number. It is built only when both name and number are non-empty.
     */
    private void fillShopSection(OpenAccountActivity activity, DocumentSession session,
                                  LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytCardInfo);
        section.removeAllViews();

        String shopName = "";
        String shopNum = "";
        String detailText = "";
        shopName = session.getFormValue("deal_tenpo_name");
        shopNum = session.getFormValue("deal_tenpo_cd");
        if (!"".equals(shopName) && !"".equals(shopNum)) {
            detailText = shopName + "\n" + getString(R.string.ID_113_branch_num) + "：" + shopNum;
        }
        addTwoTextRow(activity, cellParams, section, getString(R.string.ID_122_shop_key), detailText);
    }

    /**
     * Fills the transaction block with the money transfer and large deal answers as catalog
     * labels. onStart() reads the same two stored values and shows the detail block below when
     * either equals "1".
     */
    private void fillTransactSection(OpenAccountActivity activity, DocumentSession session,
                                      LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytTransactConfirm);
        section.removeAllViews();

        String transValue = session.getFormValue("money_transfer");
        String transTranslate = "";
        Map<String, DocumentCatalog.CatalogItem> transTypes = session.getCatalog().getMoneyTransferTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> typ : transTypes.entrySet()) {
            if (typ.getValue().getValue().equals(transValue)) {
                transTranslate = typ.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_transfer_key), transTranslate);

        String largeDealValue = session.getFormValue("large_deal");
        String largeDealTranslate = "";
        Map<String, DocumentCatalog.CatalogItem> largeDealTypes = session.getCatalog().getLargeDealTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> typ : largeDealTypes.entrySet()) {
            if (typ.getValue().getValue().equals(largeDealValue)) {
                largeDealTranslate = typ.getValue().getLabel();
                break;
            }
        }
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_122_large_deal_key), largeDealTranslate);
    }

    /**
     * Fills the existing-account block and its footer. The existence answer is looked up by value
     * and shown by code: "22001" shows cmn_ok, "22002" shows cmn_no, and anything else shows an
     * empty value. The shop name and number are shown as stored. Both containers are cleared
     * first, because the inquiry number goes into the footer as a bare label/value pair.
     */
    private void fillExistAccountSection(OpenAccountActivity activity, DocumentSession session,
                                          LinearLayout.LayoutParams cellParams, LinearLayout.LayoutParams rowParams) {
        LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytExistOpenaccount);
        LinearLayout foot = (LinearLayout) activity.findViewById(R.id.lytExistOpenaccountFoot);
        section.removeAllViews();
        foot.removeAllViews();

        String existValue = session.getFormValue("exist_entry");
        DocumentCatalog.CatalogItem existItem = null;
        Map<String, DocumentCatalog.CatalogItem> existTypes = session.getCatalog().getExistEntryTypes();
        for (Map.Entry<String, DocumentCatalog.CatalogItem> typ : existTypes.entrySet()) {
            if (typ.getValue().getValue().equals(existValue)) {
                existItem = typ.getValue();
                break;
            }
        }

        String nameResult = getString(R.string.ID_224_exist_openaccount_key);
        String valueResult = "";
        if (existItem != null) {
            String code = existItem.getCode();
            if ("22001".equals(code)) {
                valueResult = getString(R.string.cmn_ok);
            } else if ("22002".equals(code)) {
                valueResult = getString(R.string.cmn_no);
            }
        }
        addBorderedRow(cellParams, rowParams, section, nameResult, valueResult);

        String shopName = "";
        shopName = session.getFormValue("exist_purpose_tenpo");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_224_shop_name_key), shopName);

        String shopNum = "";
        shopNum = session.getFormValue("exist_tenpo_cd");
        addBorderedRow(cellParams, rowParams, section, getString(R.string.ID_224_shop_num_key), shopNum);

        String numValue = "";
        numValue = session.getFormValue("exist_inqno");
        addTwoTextRow(activity, cellParams, foot, getString(R.string.ID_224_openaccount_num_key), numValue);
    }

    /**
     * Creates the fragment with an empty arguments Bundle. Nothing in this class reads the
     * arguments, since all data comes from BaseActivity.getSession().
     */
    public static Fragment newInstance() {
        Fragment fragment = new ConfirmFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Logs one screen view on each resume. entry_work with a special company reports "04" and
        // "4-14", other entry_work reports "02" and "2-14", and every other apply type reports
        // "01" and "1-14". The screen name is the same fixed string in all three cases.
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        Bundle params = new Bundle();
        if ("entry_work".equals(applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
                params.putString("screen_type", "04");
                params.putString("screen_id", "4-14");
            } else {
                params.putString("screen_type", "02");
                params.putString("screen_id", "2-14");
            }
        } else {
            params.putString("screen_type", "01");
            params.putString("screen_id", "1-14");
        }
        params.putString("screen_name", "入力情報確認画面");
        AnalyticsHelper.logScreenView(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        // All views are looked up through the activity rather than the fragment's own view. This
        // works because the inflated frg_confirm layout is attached to the activity's hierarchy by
        // the time onStart() runs.
        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        final DocumentSession session = BaseActivity.getSession();
        TextView headTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        headTitle.setText(R.string.head_title_ID_122);
        // The class name is pushed onto the activity's history each time onStart() runs, including
        // on restarts.
        activity.pushHistory(ConfirmFragment.class.getName());
        // One cellParams object and one rowParams object are shared by every row built in this
        // call. Changing either one later would affect every view that already holds it.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellParams.setMargins(3, 3, 3, 3);
        cellParams.weight = 1;
        cellParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.CENTER;
        boolean isJcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        Map<String, DocumentCatalog.CatalogItem> cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        // The regular, platinum and oricoItem entries, keyed "12011", "12012" and "12031", decide
        // which branch builds the card sections further down. Only oricoItem is checked for null
        // where it is used.
        final DocumentCatalog.CatalogItem jcbRegularItem = cardTypeMap.get("12011");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem jcbPlatinumItem = cardTypeMap.get("12012");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem oricoItem = cardTypeMap.get("12031");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        // The six entries keyed "12013" to "12018" are used only to decide cardTypeMatched, just
        // below.
        final DocumentCatalog.CatalogItem jcbPointKojoItem = cardTypeMap.get("12013");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem jcbPointSeikyuItem = cardTypeMap.get("12014");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem jcbPointCommissionItem = cardTypeMap.get("12015");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem jcbToreruItem = cardTypeMap.get("12016");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem jcbToreruNaiyouItem = cardTypeMap.get("12017");
        cardTypeMap = isJcbFlag ? session.getCatalog().getJcbCardTypes() : session.getCatalog().getCardTypes();
        final DocumentCatalog.CatalogItem jcbToreruMinshuItem = cardTypeMap.get("12018");
        String applyType = session.getFormValue("conf_applyType");
        String job = session.getFormValue("job");
        String cardType = session.getFormValue("card_sel_type");
        if (jcbPointKojoItem.getValue().equals(cardType) || jcbPointSeikyuItem.getValue().equals(cardType)
                || jcbPointCommissionItem.getValue().equals(cardType) || jcbToreruItem.getValue().equals(cardType)
                || jcbToreruNaiyouItem.getValue().equals(cardType) || jcbToreruMinshuItem.getValue().equals(cardType)) {
            cardTypeMatched = true;
        }
        boolean isCertFlow = false;
        String conversionFlag = "";
        boolean isAfterLogin = false;
        // isCertFlow, conversionFlag and isAfterLogin keep their defaults unless the apply type is
        // entry_work. Within entry_work, a special company sets isCertFlow, and any other company
        // reads "pweb" into conversionFlag.
        if ("entry_work".equals(applyType)) {
            if (activity.isSpecialCompany(session)) {
                isCertFlow = true;
            } else {
                conversionFlag = session.getFormValue("pweb");
            }
            isAfterLogin = activity.hasExistingApplication();
        }
        String jcbDebitType = session.getFormValue("jcbdebit_type");
        applyCardVisibility(activity, jcbRegularItem, jcbPlatinumItem, oricoItem,
            cardType, conversionFlag, isAfterLogin, isCertFlow, jcbDebitType);
        // The header image, card name and debit card display are set before any section is filled.
        // They do not depend on the rows built later.
        showCreditCardImage(activity, session, cardType);
        showJcbDebitCard(activity, session, jcbDebitType);
        // The existing-account block is filled only for entry_work when
        // activity.hasAccountFlag(session) is true. In every other case its head, title, body and
        // footer are all hidden.
        if ("entry_work".equals(applyType)) {
            if (activity.hasAccountFlag(session)) {
                fillExistAccountSection(activity, session, cellParams, rowParams);
            } else {
                activity.findViewById(R.id.lytExistOpenaccountHead).setVisibility(View.GONE);
                activity.findViewById(R.id.lytExistOpenaccountTitle).setVisibility(View.GONE);
                activity.findViewById(R.id.lytExistOpenaccount).setVisibility(View.GONE);
                activity.findViewById(R.id.lytExistOpenaccountFoot).setVisibility(View.GONE);
            }
        } else {
            activity.findViewById(R.id.lytExistOpenaccountHead).setVisibility(View.GONE);
            activity.findViewById(R.id.lytExistOpenaccountTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytExistOpenaccount).setVisibility(View.GONE);
            activity.findViewById(R.id.lytExistOpenaccountFoot).setVisibility(View.GONE);
        }
        fillCustomerSection(activity, session, cellParams, rowParams);
        // Jobs "11", "14" and "15" hide the job title and section and build no job rows. For these
        // jobs, the later job-place logic goes through the jobs 11 to 15 branch or the card type
        // branch.
        if ("11".equals(job) || "14".equals(job) || "15".equals(job)) {
            activity.findViewById(R.id.lytJobTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytJob).setVisibility(View.GONE);
        } else {
            fillJobSection(activity, session, cellParams, rowParams, job);
        }
        fillContactSection(activity, session, cellParams, rowParams, applyType);
        fillTransactSection(activity, session, cellParams, rowParams);
        String transValue = session.getFormValue("money_transfer");
        String largeValue = session.getFormValue("large_deal");
        // The detail block title is shown when either answer is "1". The shared container is
        // cleared once here, so transfer rows and then large deal rows build up in it. If neither
        // is "1", only the title is hidden and the container is left as it was.
        if ("1".equals(transValue) || "1".equals(largeValue)) {
            activity.findViewById(R.id.lytTransactInfoTitle).setVisibility(View.VISIBLE);
            LinearLayout section = (LinearLayout) activity.findViewById(R.id.lytTransactInfo);
            section.removeAllViews();
            if ("1".equals(transValue)) {
                fillTransferSection(activity, session, cellParams, rowParams, section);
            }
            if ("1".equals(largeValue)) {
                fillLargeDealSection(activity, session, cellParams, rowParams, section);
            }
        } else {
            activity.findViewById(R.id.lytTransactInfoTitle).setVisibility(View.GONE);
        }
        // The shop block must be filled before fillJcbDebitSection runs, because that method
        // changes the background of this same lytCardInfo container.
        fillShopSection(activity, session, cellParams, rowParams);
        // The debit options block is filled only under jcbFlag and for debit types "1", "2", "4"
        // and "5". Other types, including "3", leave it in whatever state the layout or an earlier
        // run left it.
        if (isJcbFlag) {
            if (jcbDebitType.equals("1") || jcbDebitType.equals("2")
                    || jcbDebitType.equals("4") || jcbDebitType.equals("5")) {
                fillJcbDebitSection(activity, session, cellParams, rowParams);
            }
        }

        // The card loan block runs before any of the card-type branches below.
        fillCardLoanSection(activity, session, cellParams, rowParams);

        // Card types other than the three entries above get job place, family and the full credit
        // card section. The three entries get the reduced credit section, and job place and family
        // only when a card loan is held.
        if (!jcbRegularItem.getValue().equals(cardType) &&
                !jcbPlatinumItem.getValue().equals(cardType) &&
                (oricoItem == null || !oricoItem.getValue().equals(cardType))
                ) {
            // For jobs "11" to "15", job place is shown only for entry_work, a non-special
            // company, job "12", and a card loan type other than "4". For example, entry_work with
            // job "12" and cardloan_type "1" shows it, while job "11" never does here.
            if ("15".equals(job) || "14".equals(job) || "13".equals(job) || "12".equals(job) || "11".equals(job)) {
                String holdCredit = session.getFormValue("cardloan_type");
                if ("".equals(holdCredit)) {
                    if (!"entry_general".equals(applyType)) {
                        holdCredit = "4";
                    }
                }

                if (("entry_work".equals(applyType)) && (!activity.isSpecialCompany(session)) && ("12".equals(job)) && (!("4".equals(holdCredit)))) {
                    activity.findViewById(R.id.lytJobPlaceTitle).setVisibility(View.VISIBLE);
                    fillJobPlaceSection(activity, session, cellParams, rowParams);
                } else {
                    activity.findViewById(R.id.lytJobPlaceTitle).setVisibility(View.GONE);
                    activity.findViewById(R.id.lytJobPlace).setVisibility(View.GONE);
                }
            } else {
                // Jobs outside "11" to "15" always get the job place title and section in this
                // branch.
                activity.findViewById(R.id.lytJobPlaceTitle).setVisibility(View.VISIBLE);
                fillJobPlaceSection(activity, session, cellParams, rowParams);
            }
            fillFamilySection(activity, session, cellParams, rowParams);

            // false asks fillCreditCardSection for its full content. How much actually appears
            // still depends on the cardTypeMatched field.
            fillCreditCardSection(activity, session, cellParams, rowParams, cardType, false);
        } else {
            activity.findViewById(R.id.lytJobPlaceTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytFamilyTitle).setVisibility(View.GONE);

            // Debit type "3" hides the credit type title and skips the section. Any other type
            // builds the section with only the romanized name row.
            if (!"3".equals(jcbDebitType)) {
                fillCreditCardSection(activity, session, cellParams, rowParams, cardType, true);
            } else {
                activity.findViewById(R.id.lytCreditTypeTitle).setVisibility(View.GONE);
            }

            String holdCredit = session.getFormValue("cardloan_type");
            if ("".equals(holdCredit)) {
                if (!"entry_general".equals(applyType)) {
                    holdCredit = "4";
                }
            }

            // With a card loan held, that is any type other than "4", job place is shown for jobs
            // other than "12". Job "12" gets it only for entry_work with a non-special company.
            // Family is always shown in this case. With type "4", neither block is filled in this
            // branch.
            if (!("4".equals(holdCredit))) {
                if (!"12".equals(job)) {
                    activity.findViewById(R.id.lytJobPlaceTitle).setVisibility(View.VISIBLE);
                    fillJobPlaceSection(activity, session, cellParams, rowParams);
                } else {
                    if ("entry_work".equals(applyType)) {
                        if (!activity.isSpecialCompany(session)) {
                            activity.findViewById(R.id.lytJobPlaceTitle).setVisibility(View.VISIBLE);
                            fillJobPlaceSection(activity, session, cellParams, rowParams);
                        }
                    }
                }

                activity.findViewById(R.id.lytFamilyTitle).setVisibility(View.VISIBLE);
                fillFamilySection(activity, session, cellParams, rowParams);
            }
        }

        // Passwords are filled last, after every card-type decision. They receive the
        // cardTypeMatched field's current value and the isAfterLogin flag worked out above.
        fillPasswordSection(activity, session, cellParams, rowParams, cardType, jcbRegularItem, jcbPlatinumItem, oricoItem, cardTypeMatched, isAfterLogin);
        fillMailSection(activity, session, cellParams, rowParams);
        // A new listener replaces the previous one on each onStart(), so the click handler always
        // works with the activity captured in this call.
        Button button = activity.findViewById(R.id.btnSend);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network, a simple error dialog is shown with an OK handler that does
                // nothing, and nothing is sent.
                if (!activity.isNetworkAvailable()) {
                    SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
                            getString(R.string.cmn_dlg_network_err_title),
                            getString(R.string.cmn_dlg_network_err_msg));
                    dialog.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });
                    activity.showDialogWithTag(dialog, "SingleDialogFragment");
                } else {
                    // Once the stored send error count reaches 3, the user is offered a way back
                    // to MainActivity instead of sending. The positive answer starts MainActivity
                    // with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity. The negative and
                    // back answers do nothing.
                    int sendErrorCount = SharedPrefs.getIntPref(activity, "sendErrorCount");
                    if (sendErrorCount >= 3) {
                        OptionDialogFragment dia = OptionDialogFragment.newInstance(
                                getString(R.string.cmn_dlg_timeout_err_title_limit),
                                getString(R.string.cmn_dlg_timeout_err_msg_2));
                        dia.setListener(new OptionDialogFragment.OptionListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);
                                activity.finish();
                            }

                            @Override
                            public void onNegative() {
                            }

                            @Override
                            public void onBack() {
                            }
                        });
                        activity.showDialogWithTag(dia, "MessageDialogFragment");
                    } else {
                        // The tapped button is made unclickable and gray before
                        // startSendApplication() is called, so repeated taps cannot start a second
                        // send. Nothing in this class turns it clickable again.
                        Button button = (Button) view;
                        button.setClickable(false);
                        button.setBackgroundResource(R.drawable.btn_gray);

                        activity.startSendApplication();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_confirm, container, false);
    }
}
