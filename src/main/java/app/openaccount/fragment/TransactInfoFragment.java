/*
 * Runs one step of an account-opening form that collects planned transaction details in two
 * blocks, money transfer and large deal. Each block is shown only when its session flag is "1";
 * otherwise its answers are removed from the session. onStart binds saved session values to
 * spinners, check-box groups, country rows and text fields, and wires the Next and Clear buttons.
 * onPause writes edited text back into the shared DocumentSession, and onDestroy drops the
 * check-box map so the next start rebuilds it. Next runs collectErrors, which checks each visible
 * block through validateField and recolors the fields, then picks the following fragment from
 * session values and stored preferences.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.CountrySelectDialogFragment;
import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class TransactInfoFragment extends Fragment {
    /**
     * Session cached by each onStart; every form read and write in this class goes through it. It
     * is null until the first onStart.
     */
    DocumentSession settings = null;
    /**
     * Maps session keys to EditText ids. It is rebuilt in each onStart and read by onPause and by
     * the Clear action.
     */
    Map<String, Integer> otherFieldIds = null;
    /**
     * Maps each check-box group layout id to the TextViews returned by setupCardTypeGroup.
     * validateField uses it to color groups and Clear uses it to uncheck them.
     */
    Map<Integer, List<TextView>> dealPurposeViews = null;
    /**
     * Set before a country dialog is shown and cleared only by the dialog's onRelease callback, so
     * repeated taps open at most one dialog at a time.
     */
    private boolean countryDialogShown = false;

    // Saves the "other" text only while its option code is checked, otherwise clears it.
    private void restoreOtherField(DocumentSession session, String key, String code, String otherKey, int editTextId) {
        // Multi-select answers are stored as codes joined by "/". For example "1/5" splits to
        // ["1","5"], which contains "5". An empty value splits to [""], which matches no code, so
        // the other text is removed.
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (Arrays.asList(session.getFormValue(key).split("/")).contains(code)) {
            FormFieldGroups.putStringResource(session, otherKey, editTextId, activity);
        } else {
            session.removeFormValue(otherKey);
        }
    }

    /**
     * Builds one country row and appends it to the container. The row is a vertical layout holding
     * a horizontal line (name text and a select link with an arrow icon), plus a separator when
     * the row is not the last. The index is stored as the name view's tag, and the dialog callback
     * uses it to build numbered session keys.
     */
    private void addCountryRow(Integer index, LinearLayout container, String linkText, String countryName, boolean isFirst, boolean isLast, boolean hasError) {
        String displayName = countryName;
        Activity activity = this.getActivity();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
        int gravity = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J;
        rowParams.gravity = gravity;
        int spacing = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C;
        // Only rows after the first get the top spacing, so the first row sits flush with the
        // container.
        if (!isFirst) {
            rowParams.topMargin = spacing;
        }
        // The same value is reused as the link's right margin below.
        int sideMargin = rowParams.leftMargin = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.W;
        LinearLayout rowLayout = new LinearLayout(activity);
        // Orientation 1 is vertical; the line below uses 0, horizontal.
        rowLayout.setOrientation(1);
        rowLayout.setLayoutParams(rowParams);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, -2);
        lineParams.gravity = gravity;
        LinearLayout lineLayout = new LinearLayout(activity);
        lineLayout.setOrientation(0);
        lineLayout.setLayoutParams(lineParams);
        // Zero width with weights 3 and 1 gives the name three quarters of the line and the link
        // one quarter.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, -1);
        nameParams.weight = 3.0F;
        nameParams.gravity = gravity;
        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(0, -1);
        linkParams.weight = 1.0F;
        linkParams.gravity = gravity;
        linkParams.rightMargin = sideMargin;
        TextView nameView = new TextView(activity);
        nameView.setLayoutParams(nameParams);
        nameView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        // A null or empty name shows the not-selected string in gray. The session value itself is
        // left unchanged.
        if (countryName == null || countryName.equals("")) {
            displayName = activity.getString(R.string.ID_127_msg_noselect_01_04);
            nameView.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
        }
        nameView.setText(displayName);
        nameView.setGravity(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D);
        // Index tag read back in onCountrySelected. For example, tag 2 yields keys
        // "mt_country_short_name2" and "conf_mt_country_name2".
        nameView.setTag(index);
        TextView linkView = new TextView(activity);
        linkView.setLayoutParams(linkParams);
        linkView.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
        linkView.setText(linkText);
        linkView.setGravity(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B);
        linkView.setCompoundDrawablePadding(spacing);
        linkView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_arrow, 0);
        linkView.setSingleLine();
        // The anonymous listener keeps its own target through setTarget, so each row's link
        // updates that row's name view.
        View.OnClickListener selectListener = new View.OnClickListener() {
            TextView target = null;

            public View.OnClickListener setTarget(TextView target) {
                this.target = target;
                return this;
            }

            @Override
            public void onClick(View view) {
                TransactInfoFragment.this.showCountryDialog(this.target, "https://kouza.bank.example/App/country/country_select.html", "YOUR_APP_ID", "YOUR_APP_KEY");
            }
        }.setTarget(nameView);
        linkView.setOnClickListener(selectListener);
        lineLayout.addView(nameView, 0);
        lineLayout.addView(linkView, 1);
        rowLayout.addView(lineLayout);
        // The last row has no separator, so the list ends without a trailing line.
        if (!isLast) {
            LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(-1, 2);
            separatorParams.topMargin = spacing;
            View separator = new View(activity);
            separator.setLayoutParams(separatorParams);
            // The separator takes the error line color when the country check failed.
            separator.setBackgroundColor(ContextCompat.getColor(activity, hasError ? R.color.error_line_gray : R.color.line_gray));
            rowLayout.addView(separator);
        }

        container.addView(rowLayout);
    }

    /**
     * Clears the container, then adds one row per index from 1 to the count. For a count of "3",
     * row 1 has no top margin and row 3 has no separator. countText must be a decimal integer,
     * because parseInt throws on empty or non-numeric text.
     */
    private void buildCountryRows(String countText, boolean hasError) {
        Activity activity = this.getActivity();
        LinearLayout container = (LinearLayout) activity.findViewById(R.id.lytMtCountryNameSelect);
        container.removeAllViews();
        Integer count = Integer.parseInt(countText);

        for (int i = 1; i <= count.intValue(); i++) {
            // Names are read from the session by index, so rows show whatever was stored before
            // for those slots.
            String key = "conf_mt_country_name" + String.valueOf(i);
            String countryName = settings.getFormValue(key);
            this.addCountryRow(Integer.valueOf(i), container, activity.getString(R.string.ID_127_msg_01_04), countryName, i == 1, i == count.intValue(), hasError);
        }
    }

    // Adds a non-empty message to the error list and marks the field; returns whether it had an error.
    private boolean validateField(String message, int layoutId, List<String> errors) {
        boolean hasError;
        if (!TextUtils.isEmpty(message)) {
            errors.add(message);
            hasError = true;
        } else {
            hasError = false;
        }

        List<TextView> views;
        // The combined deal-purpose layout colors both the send and receive check boxes together.
        // It is used when neither group has a selection.
        if (R.id.lytMtDealPurpose == layoutId) {
            views = new ArrayList<>();
            views.addAll(this.dealPurposeViews.get(Integer.valueOf(R.id.lytMtSendDealPurpose)));
            views.addAll(this.dealPurposeViews.get(R.id.lytMtRecDealPurpose));
        } else if (R.id.lytMtSendDealPurpose != layoutId && R.id.lytMtRecDealPurpose != layoutId && R.id.lytMtFundType != layoutId && R.id.lytLdFundType != layoutId) {
            BackgroundStyler.setDealPurposeBackgrounds(layoutId, this.getActivity(), hasError, null);
            return hasError;
        } else {
            // A single check-box group is styled with its own views only.
            views = new ArrayList<>();
            views.addAll(this.dealPurposeViews.get(layoutId));
        }

        BackgroundStyler.setDealPurposeBackgrounds(layoutId, this.getActivity(), hasError, views);
        return hasError;
    }

    /**
     * Fills the country-count spinner and attaches a listener that stores the chosen count and
     * rebuilds the rows. When reset is true, "" is passed as the current selection instead of the
     * saved count.
     */
    private void setupCountryCountSpinner(boolean reset) {
        final OpenAccountActivity activity = (OpenAccountActivity) this.getActivity();
        // The saved count is read before the spinner is built, because setupOptionSpinner takes it
        // as the initial selection.
        String selectedCount = !reset ? settings.getFormValue("conf_mt_country_count") : "";

        ApplyFormHelper.setupOptionSpinner(activity, settings.getCatalog().getCountryCountItems(), "conf_mt_country_count", R.id.spnMtCountryCount, selectedCount, this.getString(R.string.spinner_title_mt_country_count), false);
        ((Spinner) activity.findViewById(R.id.spnMtCountryCount)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner shows labels, so the selected label is mapped back to its catalog
                // value. The first item with an equal label wins, and the stored count stays as it
                // was when no label matches.
                String selectedItem = (String) ((Spinner) parent).getSelectedItem();
                // The previous count is captured before it is overwritten, so the change can be
                // detected below.
                String previousCount = BaseActivity.getSession().getFormValue("conf_mt_country_count");

                for (DocumentCatalog.CatalogItem item : TransactInfoFragment.this.settings.getCatalog().getCountryCountItems()) {
                    if (item.getLabel().equals(selectedItem)) {
                        BaseActivity.getSession().putFormValue("conf_mt_country_count", item.getValue());
                        break;
                    }
                }

                String currentCount = BaseActivity.getSession().getFormValue("conf_mt_country_count");
                // A changed count invalidates every chosen country.
                if (!currentCount.equals(previousCount)) {
                    // Clears indices 1 through the number of catalog count items, which covers
                    // every slot any count could have filled.
                    for (int i = 1; i <= TransactInfoFragment.this.settings.getCatalog().getCountryCountItems().size(); i++) {
                        String shortNameKey = "mt_country_short_name" + String.valueOf(i);
                        String nameKey = "conf_mt_country_name" + String.valueOf(i);
                        TransactInfoFragment.this.settings.removeFormValue(shortNameKey);
                        TransactInfoFragment.this.settings.removeFormValue(nameKey);
                    }
                }

                // Background styling is reset before the rows are rebuilt without error coloring.
                BackgroundStyler.setCountryBackgrounds(activity);
                TransactInfoFragment.this.buildCountryRows(currentCount, false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens the country web dialog for one row, unless a dialog is already open. The callback
     * writes the chosen short name and name under keys numbered by the target view's tag.
     */
    private void showCountryDialog(TextView targetView, String url, String appId, String appKey) {
        final BaseActivity activity = (BaseActivity) this.getActivity();
        if (!countryDialogShown) {
            // The flag is set before the dialog is shown, so a second tap during showing is
            // ignored.
            countryDialogShown = true;
            final CountrySelectDialogFragment dialog = CountrySelectDialogFragment.newInstance(url, appId, appKey);
            CountrySelectDialogFragment.CountryCallback callback = new CountrySelectDialogFragment.CountryCallback() {
                // The callback keeps the row's name view through setCountryView, in the same way
                // the row's click listener keeps its target.
                TextView countryView = null;

                public CountrySelectDialogFragment.CountryCallback setCountryView(TextView countryView) {
                    this.countryView = countryView;
                    return this;
                }

                @Override
                public void onClose() {
                    activity.dismissDialog(dialog);
                }

                @Override
                public void onCountrySelected(String shortName, String name) {
                    String shortNameKey = "mt_country_short_name" + this.countryView.getTag();
                    TransactInfoFragment.this.settings.putFormValue(shortNameKey, shortName);
                    String nameKey = "conf_mt_country_name" + this.countryView.getTag();
                    TransactInfoFragment.this.settings.putFormValue(nameKey, name);
                    // Black replaces the gray placeholder color once a real name is set.
                    this.countryView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                    this.countryView.setText(name);
                    activity.dismissDialog(dialog);
                }

                @Override
                public void onError() {
                    // The country dialog is dismissed before the error message is shown, so the
                    // two dialogs do not stack.
                    activity.dismissDialog(dialog);
                    SimpleDialogFragment errorDialog = SimpleDialogFragment.newInstance("", activity.getString(R.string.cmn_dlg_show_select_country_err_msg));
                    errorDialog.setListener(new SimpleDialogFragment.OkListener() {
                        @Override
                        public void onOk() {
                        }
                    });
                    activity.showDialogWithTag(errorDialog, "SingleDialogFragment");
                }

                @Override
                public void onRelease() {
                    // Lets the next tap open a new dialog.
                    TransactInfoFragment.this.countryDialogShown = false;
                }
            }.setCountryView(targetView);
            dialog.setListener(callback);
            activity.showDialogWithTag(dialog, "CountrySelectDialogFragment");
        }
    }

    public static Fragment newInstance() {
        Fragment fragment = new TransactInfoFragment();
        // An empty arguments Bundle is attached; this class reads no arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Validates the visible blocks and returns every error message in check order, with an empty
     * list meaning the form may proceed. Each check goes through validateField, so every field's
     * background is also set to its error or normal state as a side effect.
     */
    private List<String> collectErrors() {
        BaseActivity activity = (BaseActivity) this.getActivity();
        ArrayList<String> errors = new ArrayList<>();
        // The money transfer block is validated only when money_transfer is "1", matching the area
        // onStart() shows.
        if ("1".equals(this.settings.getFormValue("money_transfer"))) {
            String sendPurpose = this.settings.getFormValue("mt_send_deal_purpose");
            String recPurpose = this.settings.getFormValue("mt_rec_deal_purpose");
            // An unset value splits to [""], and the loops below skip empty codes, so that case
            // counts zero. For example, "2/5" gives sendCount 2.
            List<String> sendPurposes = Arrays.asList(sendPurpose.split("/"));
            List<String> recPurposes = Arrays.asList(recPurpose.split("/"));
            int sendCount = 0;
            for (String code : sendPurposes) {
                if (!"".equals(code)) {
                    sendCount++;
                }
            }

            int recCount = 0;
            for (String code : recPurposes) {
                if (!"".equals(code)) {
                    recCount++;
                }
            }

            // Only when neither group has a selection is one combined message raised against both
            // groups.
            if (sendCount <= 0 && recCount <= 0) {
                this.validateField(String.format("%s%s", this.getString(R.string.err_in_mt_deal_purpose), this.getString(R.string.err_select)), R.id.lytMtDealPurpose, errors);
            } else {
                if (sendCount > 0) {
                    String otherText = activity.getEditText(R.id.edtMtSendDealPurposeOther);
                    // Code "5" in the send list requires its other text, which is checked against
                    // the field's maximum input length.
                    if (sendPurposes.contains("5")) {
                        this.validateField(Validators.checkEmailSpecialE(otherText, this.getString(R.string.err_in_mt_send_deal_purpose_other), activity, ApplyFormHelper.getMaxInputLength(activity, R.id.edtMtSendDealPurposeOther)), R.id.lytMtSendDealPurpose, errors);
                    } else {
                        // An empty message clears any earlier error coloring on the group.
                        this.validateField("", R.id.lytMtSendDealPurpose, errors);
                    }
                } else {
                    this.validateField("", R.id.lytMtSendDealPurpose, errors);
                }

                if (recCount > 0) {
                    String otherText = activity.getEditText(R.id.edtMtRecDealPurposeOther);
                    // Code "3" in the receive list requires its other text.
                    if (recPurposes.contains("3")) {
                        this.validateField(Validators.checkEmailSpecialD(otherText, this.getString(R.string.err_in_mt_rec_deal_purpose_other), activity, ApplyFormHelper.getMaxInputLength(activity, R.id.edtMtRecDealPurposeOther)), R.id.lytMtRecDealPurpose, errors);
                    } else {
                        this.validateField("", R.id.lytMtRecDealPurpose, errors);
                    }
                } else {
                    this.validateField("", R.id.lytMtRecDealPurpose, errors);
                }
            }

            this.validateField(Validators.checkSelectedInList(this.settings.getFormValue("mt_frequency"), this.getString(R.string.err_in_mt_frequency), activity, this.settings.getCatalog().getFrequencyItems()), R.id.lytMtFrequency, errors);
            this.validateField(Validators.checkSelectedInList(this.settings.getFormValue("mt_amount"), this.getString(R.string.err_in_mt_amount), activity, this.settings.getCatalog().getMtAmountItems()), R.id.lytMtAmount, errors);
            String countryCount = this.settings.getFormValue("conf_mt_country_count");
            // Short-circuit order: country names are checked only when the count is valid. The
            // rows are rebuilt in error color when either check fails, and in normal color only
            // when both pass.
            if (!this.validateField(Validators.checkSelectedInList(countryCount, this.getString(R.string.err_in_mt_country_count), activity, this.settings.getCatalog().getCountryCountItems()), R.id.lytMtCountry, errors)
                    && !this.validateField(Validators.validateCountries(this.getString(R.string.err_in_mt_country_name), activity, this.settings), R.id.lytMtCountry, errors)) {
                this.buildCountryRows(countryCount, false);
            } else {
                this.buildCountryRows(countryCount, true);
            }

            // Fund type code "3" requires its other text; no selection gives a select-required
            // message.
            List<String> fundTypes = Arrays.asList(this.settings.getFormValue("mt_fund_type").split("/"));
            int fundTypeCount = 0;
            for (String code : fundTypes) {
                if (!"".equals(code)) {
                    fundTypeCount++;
                }
            }

            String message;
            if (fundTypeCount <= 0) {
                message = String.format("%s%s", this.getString(R.string.err_in_mt_fund_type), this.getString(R.string.err_select));
                this.validateField(message, R.id.lytMtFundType, errors);
            } else if (fundTypes.contains("3")) {
                message = Validators.checkEmailSpecialC(activity.getEditText(R.id.edtMtFundTypeOther), this.getString(R.string.err_in_mt_fund_type_other), activity, ApplyFormHelper.getMaxInputLength(activity, R.id.edtMtFundTypeOther));
                this.validateField(message, R.id.lytMtFundType, errors);
            } else {
                this.validateField("", R.id.lytMtFundType, errors);
            }
        }

        // The large-deal block is checked only when large_deal is "1", matching the area onStart
        // shows.
        if ("1".equals(this.settings.getFormValue("large_deal"))) {
            this.validateField(Validators.checkEmailSpecial(activity.getEditText(R.id.edtLdReasonUse), this.getString(R.string.err_in_ld_reason_use), activity, ApplyFormHelper.getMaxInputLength(activity, R.id.edtLdReasonUse)), R.id.lytLdReasonUse, errors);
            this.validateField(Validators.checkSelectedInList(this.settings.getFormValue("ld_frequency"), this.getString(R.string.err_in_ld_frequency), activity, this.settings.getCatalog().getFrequencyItems()), R.id.lytLdFrequency, errors);
            this.validateField(Validators.checkSelectedInList(this.settings.getFormValue("ld_amount"), this.getString(R.string.err_in_ld_amount), activity, this.settings.getCatalog().getLdAmountItems()), R.id.lytLdAmount, errors);
            List<String> fundTypes = Arrays.asList(this.settings.getFormValue("ld_fund_type").split("/"));
            int fundTypeCount = 0;
            for (String code : fundTypes) {
                if (!"".equals(code)) {
                    fundTypeCount++;
                }
            }

            String message;
            if (fundTypeCount <= 0) {
                message = String.format("%s%s", this.getString(R.string.err_in_ld_fund_type), this.getString(R.string.err_select));
            } else if (fundTypes.contains("6")) {
                message = Validators.checkEmailOrSpecial(activity.getEditText(R.id.edtLdFundTypeOther), this.getString(R.string.err_in_ld_fund_type_other), activity, ApplyFormHelper.getMaxInputLength(activity, R.id.edtLdFundTypeOther));
            } else {
                // With a selection and no code "6", the group is cleared and the list is returned
                // directly, because nothing follows this block.
                this.validateField("", R.id.lytLdFundType, errors);
                return errors;
            }

            this.validateField(message, R.id.lytLdFundType, errors);
        }

        return errors;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is nulled so the next onStart() builds the check boxes again, because onStart() builds them
        // only when the map is null.
        if (this.dealPurposeViews != null) {
            this.dealPurposeViews.clear();
            this.dealPurposeViews = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Of the five mapped keys, four are excluded here, so this loop saves only ld_reason_use.
        BaseActivity activity = (BaseActivity) this.getActivity();
        for (Map.Entry<String, Integer> entry : this.otherFieldIds.entrySet()) {
            // "Other" texts are handled below, depending on their checked option.
            if (!"mt_send_deal_purpose_other".equals(entry.getKey())
                    && !"mt_rec_deal_purpose_other".equals(entry.getKey())
                    && !"mt_fund_type_other".equals(entry.getKey())
                    && !"ld_fund_type_other".equals(entry.getKey())) {
                FormFieldGroups.putStringResource(this.settings, entry.getKey(), entry.getValue().intValue(), activity);
            }
        }

        // Each other text is saved only while its own code is checked: "5" for send purpose, "3"
        // for receive purpose and money-transfer fund type, and "6" for large-deal fund type.
        this.restoreOtherField(this.settings, "mt_send_deal_purpose", "5", "mt_send_deal_purpose_other", R.id.edtMtSendDealPurposeOther);
        this.restoreOtherField(this.settings, "mt_rec_deal_purpose", "3", "mt_rec_deal_purpose_other", R.id.edtMtRecDealPurposeOther);
        this.restoreOtherField(this.settings, "mt_fund_type", "3", "mt_fund_type_other", R.id.edtMtFundTypeOther);
        this.restoreOtherField(this.settings, "ld_fund_type", "6", "ld_fund_type_other", R.id.edtLdFundTypeOther);
    }

    @Override
    public void onResume() {
        super.onResume();
        DocumentSession session = BaseActivity.getSession();
        String applyType = session.getFormValue("conf_applyType");
        Bundle params = new Bundle();
        // screen_type is "01" unless the apply type is entry_work; in that case it is "04" for a
        // special company and "02" otherwise.
        params.putString("screen_type", "entry_work".equals(applyType) ? ((BaseActivity) this.getActivity()).isSpecialCompany(session) ? "04" : "02" : "01");
        params.putString("screen_id", "A1-7");
        params.putString("screen_name", "取引予定情報入力画面");
        AnalyticsHelper.logScreenView(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        final OpenAccountActivity activity = (OpenAccountActivity) this.getActivity();
        // The session is fetched again on each start, and the fields below depend on it.
        settings = BaseActivity.getSession();
        ((TextView) activity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_127);
        activity.pushHistory(TransactInfoFragment.class.getName());
        // Rebuilt on each start, so onPause and Clear always see the current ids.
        otherFieldIds = new HashMap<>();
        this.otherFieldIds.put("mt_send_deal_purpose_other", R.id.edtMtSendDealPurposeOther);
        this.otherFieldIds.put("mt_rec_deal_purpose_other", R.id.edtMtRecDealPurposeOther);
        this.otherFieldIds.put("mt_fund_type_other", R.id.edtMtFundTypeOther);
        this.otherFieldIds.put("ld_reason_use", R.id.edtLdReasonUse);
        this.otherFieldIds.put("ld_fund_type_other", R.id.edtLdFundTypeOther);
        // Visibility 0 shows the block and 8 hides it. A hidden block's answers are removed so
        // that stale values do not stay in the session.
        if ("1".equals(settings.getFormValue("money_transfer"))) {
            activity.findViewById(R.id.lytMoneyTransferArea).setVisibility(0);
        } else {
            activity.findViewById(R.id.lytMoneyTransferArea).setVisibility(8);
            settings.removeFormValue("mt_send_deal_purpose");
            settings.removeFormValue("mt_send_deal_purpose_other");
            settings.removeFormValue("mt_rec_deal_purpose");
            settings.removeFormValue("mt_rec_deal_purpose_other");
            settings.removeFormValue("mt_frequency");
            settings.removeFormValue("mt_amount");
            settings.removeFormValue("conf_mt_country_count");

            // Clears every numbered country slot, from 1 through the number of count items.
            for (int i = 1; i <= settings.getCatalog().getCountryCountItems().size(); i++) {
                String shortNameKey = "mt_country_short_name" + String.valueOf(i);
                String nameKey = "conf_mt_country_name" + String.valueOf(i);
                settings.removeFormValue(shortNameKey);
                settings.removeFormValue(nameKey);
            }

            settings.removeFormValue("mt_fund_type");
        }

        if ("1".equals(settings.getFormValue("large_deal"))) {
            activity.findViewById(R.id.lytLargeDealArea).setVisibility(0);
        } else {
            activity.findViewById(R.id.lytLargeDealArea).setVisibility(8);
            settings.removeFormValue("ld_reason_use");
            settings.removeFormValue("ld_frequency");
            settings.removeFormValue("ld_amount");
            settings.removeFormValue("ld_fund_type");
            settings.removeFormValue("ld_fund_type_other");
        }

        // Spinners start from saved session values, so answers reappear when the user returns to
        // this step.
        ApplyFormHelper.setupOptionSpinner(activity, this.settings.getCatalog().getFrequencyItems(), "mt_frequency", R.id.spnMtFrequency, settings.getFormValue("mt_frequency"), this.getString(R.string.spinner_title_mt_frequency), true);
        ApplyFormHelper.setupOptionSpinner(activity, this.settings.getCatalog().getMtAmountItems(), "mt_amount", R.id.spnMtAmount, settings.getFormValue("mt_amount"), this.getString(R.string.spinner_title_mt_amount), true);
        // Passing false keeps the saved country count instead of resetting it.
        this.setupCountryCountSpinner(false);
        ApplyFormHelper.setupOptionSpinner(activity, this.settings.getCatalog().getFrequencyItems(), "ld_frequency", R.id.spnLdFrequency, settings.getFormValue("ld_frequency"), this.getString(R.string.spinner_title_ld_frequency), true);
        ApplyFormHelper.setupOptionSpinner(activity, this.settings.getCatalog().getLdAmountItems(), "ld_amount", R.id.spnLdAmount, settings.getFormValue("ld_amount"), this.getString(R.string.spinner_title_ld_amount), true);
        // Built only while the map is null; onDestroy() nulls it so the next onStart() rebuilds the check boxes.
        if (this.dealPurposeViews == null) {
            this.dealPurposeViews = new HashMap<>();
            this.dealPurposeViews.put(R.id.lytMtSendDealPurpose, ApplyFormHelper.setupCardTypeGroup(activity, R.id.lytMtSendDealPurpose, settings.getCatalog().getSendDealPurposeItems(), "mt_send_deal_purpose", true, R.id.edtMtSendDealPurposeOther, "mt_send_deal_purpose_other"));
            this.dealPurposeViews.put(R.id.lytMtRecDealPurpose, ApplyFormHelper.setupCardTypeGroup(activity, R.id.lytMtRecDealPurpose, settings.getCatalog().getRecDealPurposeItems(), "mt_rec_deal_purpose", true, R.id.edtMtRecDealPurposeOther, "mt_rec_deal_purpose_other"));
            this.dealPurposeViews.put(R.id.lytMtFundType, ApplyFormHelper.setupCardTypeGroup(activity, R.id.lytMtFundType, settings.getCatalog().getMtFundTypeItems(), "mt_fund_type", true, R.id.edtMtFundTypeOther, "mt_fund_type_other"));
            this.dealPurposeViews.put(R.id.lytLdFundType, ApplyFormHelper.setupCardTypeGroup(activity, R.id.lytLdFundType, settings.getCatalog().getLdFundTypeItems(), "ld_fund_type", true, R.id.edtLdFundTypeOther, "ld_fund_type_other"));
        }

        ((EditText) activity.findViewById(R.id.edtLdReasonUse)).setText(settings.getFormValue("ld_reason_use"));
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors are shown and navigation stops when any check fails.
                List<String> errors = TransactInfoFragment.this.collectErrors();
                if (errors.size() > 0) {
                    activity.showErrors(errors);
                } else {
                    BaseActivity host;
                    Fragment fragment;
                    Class<?> fragmentClass;
                    // Routing order: entry_work goes straight on. Otherwise the first stored flag
                    // is checked, with a job-based branch inside it; then the second flag is
                    // checked; any other case uses the default card type fragment.
                    if ("entry_work".equals(TransactInfoFragment.this.settings.getFormValue("conf_applyType"))) {
                        host = activity;
                        fragment = InputShopFragment.newInstance();
                        fragmentClass = InputShopFragment.class;
                    } else if (SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
                        String job = TransactInfoFragment.this.settings.getFormValue("job");
                        if ("13".equals(job) || "15".equals(job)) {
                            // For job "13" or "15", card_sel_type is set from the catalog item
                            // keyed "12031" before moving on.
                            DocumentCatalog.CatalogItem cardSelType = (DocumentCatalog.CatalogItem) TransactInfoFragment.this.settings.getCatalog().getCardSelTypeItems().get("12031");
                            TransactInfoFragment.this.settings.putFormValue("card_sel_type", cardSelType.getValue());
                            host = activity;
                            fragment = JcbDebitInputFragment.newInstance();
                            fragmentClass = JcbDebitInputFragment.class;
                        } else {
                            host = activity;
                            fragment = CardTypeFragment2.newInstance();
                            fragmentClass = CardTypeFragment2.class;
                        }
                    } else if (SharedPrefs.getStringPref(activity, "jcbCardType", "0").equals("1")) {
                        host = activity;
                        fragment = CardTypeFragment3.newInstance();
                        fragmentClass = CardTypeFragment3.class;
                    } else {
                        host = activity;
                        fragment = CardTypeFragment.newInstance();
                        fragmentClass = CardTypeFragment.class;
                    }

                    host.showFragmentWithTag(fragment, fragmentClass.getName(), true);
                }
            }
        });
        // Clear asks for confirmation first. The negative and back choices do nothing, and only
        // onPositive resets the form.
        activity.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptionDialogFragment dialog = OptionDialogFragment.newInstance("", TransactInfoFragment.this.getString(R.string.cmn_dlg_clear), 3);
                dialog.setListener(new OptionDialogFragment.OptionListener() {
                    @Override
                    public void onNegative() {
                    }

                    @Override
                    public void onBack() {
                    }

                    @Override
                    public void onPositive() {
                        // Every mapped text field is emptied, whether or not its block is visible.
                        for (Map.Entry<String, Integer> entry : TransactInfoFragment.this.otherFieldIds.entrySet()) {
                            activity.clearEditText(entry.getValue().intValue());
                        }

                        List<TextView> checkViews = new ArrayList<>();
                        for (Map.Entry<Integer, List<TextView>> entry : TransactInfoFragment.this.dealPurposeViews.entrySet()) {
                            for (TextView checkView : entry.getValue()) {
                                // Each check box is shown unchecked, and all boxes are gathered
                                // for the background reset below.
                                checkView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                            }

                            checkViews.addAll(entry.getValue());
                        }

                        ApplyFormHelper.setupOptionSpinner(activity, TransactInfoFragment.this.settings.getCatalog().getFrequencyItems(), "mt_frequency", R.id.spnMtFrequency, "", TransactInfoFragment.this.getString(R.string.spinner_title_mt_frequency), true);
                        ApplyFormHelper.setupOptionSpinner(activity, TransactInfoFragment.this.settings.getCatalog().getMtAmountItems(), "mt_amount", R.id.spnMtAmount, "", TransactInfoFragment.this.getString(R.string.spinner_title_mt_amount), true);
                        // Passing true resets the country-count spinner to no selection.
                        TransactInfoFragment.this.setupCountryCountSpinner(true);
                        // Rows are rebuilt using the first catalog count value as the count, with
                        // normal coloring.
                        TransactInfoFragment.this.buildCountryRows(((DocumentCatalog.CatalogItem) TransactInfoFragment.this.settings.getCatalog().getCountryCountItems().get(0)).getValue(), false);
                        ApplyFormHelper.setupOptionSpinner(activity, TransactInfoFragment.this.settings.getCatalog().getFrequencyItems(), "ld_frequency", R.id.spnLdFrequency, "", TransactInfoFragment.this.getString(R.string.spinner_title_ld_frequency), true);
                        ApplyFormHelper.setupOptionSpinner(activity, TransactInfoFragment.this.settings.getCatalog().getLdAmountItems(), "ld_amount", R.id.spnLdAmount, "", TransactInfoFragment.this.getString(R.string.spinner_title_ld_amount), true);
                        // Old error messages are cleared before the backgrounds are reset, so no
                        // error coloring remains.
                        activity.clearErrors();
                        BackgroundStyler.setRemittanceBackgrounds(activity, checkViews);
                        FormFieldGroups.addFieldsForId(TransactInfoFragment.this.settings, "id1-27-1");
                        FormFieldGroups.addFieldsForId(TransactInfoFragment.this.settings, "id1-27-2");
                    }
                });
                activity.showDialogWithTag(dialog, "MessageDialogFragment");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.frg_input_share_transact_info, container, false);
    }
}
