/*
 * Drives a card-loan entry screen whose state lives in the shared DocumentSession. onStart() reads
 * the session, builds radio rows for loan types and "over" types from the session catalog, and
 * wires two limit spinners, the swing radios, an agreement checkbox and link views. It then
 * restores earlier answers from the session. The set*Enabled helpers switch the color, focus and
 * enabled state of each block, and the radio, spinner and checkbox listeners call them in a fixed
 * order as choices change. The radio lists are static and are also reset by ClearDialogListener.
 * The Next button runs validate() and, only when it returns no errors, picks the next fragment
 * from apply type, card selection, age and job values.
 */
package app.openaccount.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.cache.defaults.DefaultValues;
import app.document.model.DocumentCatalog.CatalogEntry;
import app.document.model.DocumentCatalog.CatalogItem;
import app.document.model.DocumentSession;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class CardLoanInfoFragment extends Fragment {
    /**
     * These lists are static, so the radios are built only while a list is null and are reused on
     * later runs of onStart(). onDestroyView() clears and nulls both lists. ClearDialogListener iterates them
     * without a null check.
     */
    static List<TextView> pwebRadioViews = null;
    static List<TextView> overRadioViews = null;

    /**
     * Assigned from BaseActivity.getSession() at the start of onStart(); it stays null before
     * that, so validate(), setCardloanAgreeEnabled() and the listeners only work once onStart()
     * has run.
     */
    DocumentSession formData = null;
    /**
     * Options for the current loan type from ApplyFormHelper.getDebitOptions(). Each name is shown
     * in the limit spinner and each title is the value stored under "cardloan_limit". Entry i sits
     * at spinner position i+1 because position 0 is the prompt. onStart() nulls it while restoring
     * and refills it only when a type radio matches the stored type. validate() and the limit
     * listener read its last entry without a null check.
     */
    private static List<CatalogEntry> limitOptions = null;
    /**
     * Recreated on every onStart(). Position 0 is always the cmn_select prompt, followed by the
     * names of limitOptions.
     */
    private ArrayAdapter<String> limitAdapter = null;
    /**
     * Holds the prompt plus only those limit names whose numeric title is above the stored limit.
     * It is refilled by the over-radio click handler and by the restore step in onStart().
     */
    private ArrayAdapter<String> overLimitAdapter = null;
    /**
     * Mirrors the last setOverEnabled() call. validate() requires an "over" choice only while this
     * is true.
     */
    private boolean overEnabled = false;
    /**
     * This is re-read from "pweb" on every onStart(). Only "1" selects the Yes layouts, the Yes link and
     * the Yes filter of loan types.
     */
    private String pwebValue = "";
    /**
     * Set by checkRequired() for any error of the limit/swing block, so that validate() colors
     * that block once, after all of its checks. validate() resets it before and after those
     * checks.
     */
    private static boolean limitError = false;

    /**
     * Gives the link views press feedback: s_blue while the finger is down, back to blue on up or
     * cancel. Only ACTION_UP opens the link. Returning true consumes every event, so these views
     * never get a separate click.
     */
    public class TouchFeedbackListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Assumes the host activity is a BaseActivity, which supplies showLink().
            BaseActivity activity = (BaseActivity) getActivity();
            TextView txtView = (TextView) view;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    txtView.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    txtView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    // The tag must be the URL string set when the link is built in onStart().
                    activity.showLink(view.getTag().toString());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    txtView.setTextColor(ContextCompat.getColor(activity, R.color.blue));
                    break;
            }
            return true;
        }
    }

    /**
     * Creates the fragment with an empty arguments Bundle; nothing is read from it in this class.
     */
    public static Fragment newInstance() {
        CardLoanInfoFragment f = new CardLoanInfoFragment();
        f.setArguments(new Bundle());
        return f;
    }

    /**
     * Enables or greys out the limit label and limit spinner. Disabling also resets both spinners
     * to position 0, the prompt. The over-limit spinner's own focus and enabled state are left to
     * setOverLimitEnabled().
     */
    void setLimitEnabled(OpenAccountActivity activity, boolean enabled) {
        int m_blueColor = ContextCompat.getColor(activity, R.color.m_blue);
        int l_gryColor = ContextCompat.getColor(activity, R.color.l_gray);
        TextView txtLimit = (TextView) activity.findViewById(R.id.txtLimit);
        Spinner spnLimit = (Spinner) activity.findViewById(R.id.spnLimit);
        Spinner spnOverLimit = (Spinner) activity.findViewById(R.id.spnOverLimit);
        if (enabled) {
            txtLimit.setTextColor(m_blueColor);
        } else {
            txtLimit.setTextColor(l_gryColor);
            spnLimit.setSelection(0);
            spnOverLimit.setSelection(0);
        }
        spnLimit.setFocusable(enabled);
        spnLimit.setEnabled(enabled);
    }

    /**
     * Enables or greys out the "over" label and every over radio, and records the state in
     * overEnabled for validate(). Radios are switched to radio_off when disabling or when
     * clearValue is true; enabling with clearValue false keeps their current marks.
     * "cardloan_over" in the session is not touched here.
     */
    void setOverEnabled(OpenAccountActivity activity, boolean enabled, boolean clearValue) {
        int m_blueColor = ContextCompat.getColor(activity, R.color.m_blue);
        int l_gryColor = ContextCompat.getColor(activity, R.color.l_gray);
        TextView txtOver = (TextView) activity.findViewById(R.id.txtOver);
        if (enabled) txtOver.setTextColor(m_blueColor);
        else txtOver.setTextColor(l_gryColor);
        this.overEnabled = enabled;
        txtOver.setFocusable(enabled);
        txtOver.setEnabled(enabled);
        // The first call in onStart() comes before the radios are built, while the list is still null.
        if (overRadioViews != null) {
            for (TextView view : overRadioViews) {
                if (!enabled || clearValue)
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
                if (enabled) view.setTextColor(m_blueColor);
                else view.setTextColor(l_gryColor);
                view.setFocusable(enabled);
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Enables or greys out the over-limit label and spinner. Disabling also moves the spinner back
     * to the prompt at position 0.
     */
    final void setOverLimitEnabled(OpenAccountActivity activity, boolean enabled) {
        int m_blueColor = ContextCompat.getColor(activity, R.color.m_blue);
        int l_grayColor = ContextCompat.getColor(activity, R.color.l_gray);
        TextView txtOverLimit = (TextView) activity.findViewById(R.id.txtOverLimit);
        Spinner spnOverLimit = (Spinner) activity.findViewById(R.id.spnOverLimit);
        if (enabled) {
            txtOverLimit.setTextColor(m_blueColor);
        } else {
            txtOverLimit.setTextColor(l_grayColor);
            spnOverLimit.setSelection(0);
        }
        spnOverLimit.setFocusable(enabled);
        spnOverLimit.setEnabled(enabled);
    }

    /**
     * Enables or greys out the agreement checkbox and its link. On enable with clearCheckValue
     * true, the check drawable is redrawn from "conf_agree_cardloan", which must then be non-null.
     * Enabling with false leaves the drawable as it is. Disabling unchecks the box, sets its tag
     * to "NO" (the state the click handler toggles from) and removes the session value, so
     * validate() will ask for agreement again.
     */
    void setCardloanAgreeEnabled(OpenAccountActivity activity, boolean enabled, boolean clearCheckValue) {
        TextView txtCardloanAgree = (TextView) activity.findViewById(R.id.txtCardloanAgree);
        TextView txtCardloanAgreeLink01 = (TextView) activity.findViewById(R.id.txtCardloanAgreeLink01);
        if (enabled) {
            txtCardloanAgree.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            txtCardloanAgreeLink01.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            if (clearCheckValue) {
                // A value other than "YES", such as "NO", draws check_off.
                String value = (String) formData.getFormValue("conf_agree_cardloan");
                if (value.equals("YES")) {
                    txtCardloanAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                } else {
                    txtCardloanAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                }
            }
        } else {
            txtCardloanAgree.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
            txtCardloanAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            txtCardloanAgree.setTag("NO");
            txtCardloanAgreeLink01.setTextColor(ContextCompat.getColor(activity, R.color.l_gray));
            formData.removeFormValue("conf_agree_cardloan");
        }
        txtCardloanAgree.setFocusable(enabled);
        txtCardloanAgree.setEnabled(enabled);
        txtCardloanAgreeLink01.setFocusable(enabled);
        txtCardloanAgreeLink01.setEnabled(enabled);
    }

    /**
     * Enables or greys out the swing block: its label, both swing radios and the usage link.
     * Disabling only turns the radio drawables off; "cardloan_swing" stays in the session unless a
     * caller removes it. The label gets a color only, not a focus or enabled change.
     */
    void setSwingEnabled(OpenAccountActivity activity, boolean enabled) {
        int m_blueColor = ContextCompat.getColor(activity, R.color.m_blue);
        int l_grayColor = ContextCompat.getColor(activity, R.color.l_gray);
        TextView txtSwing = (TextView) activity.findViewById(R.id.txtSwing);
        TextView txtSwingService1 = (TextView) activity.findViewById(R.id.txtSwingService1);
        TextView txtSwingService2 = (TextView) activity.findViewById(R.id.txtSwingService2);
        TextView txtCardloanLink301 = (TextView) activity.findViewById(R.id.txtCardloanLink301);

        if (!enabled) {
            txtSwingService1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
            txtSwingService2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        if (enabled) {
            txtSwing.setTextColor(m_blueColor);
            txtSwingService1.setTextColor(m_blueColor);
            txtSwingService2.setTextColor(m_blueColor);
            txtCardloanLink301.setTextColor(m_blueColor);
        } else {
            txtSwing.setTextColor(l_grayColor);
            txtSwingService1.setTextColor(l_grayColor);
            txtSwingService2.setTextColor(l_grayColor);
            txtCardloanLink301.setTextColor(l_grayColor);
        }
        txtSwingService1.setFocusable(enabled);
        txtSwingService1.setEnabled(enabled);
        txtSwingService2.setFocusable(enabled);
        txtSwingService2.setEnabled(enabled);
        txtCardloanLink301.setFocusable(enabled);
        txtCardloanLink301.setEnabled(enabled);
    }

    // Adds the error if present; errors of the limit/swing block are marked together later
    private boolean checkRequired(String errcode, int id, List<String> errors) {
        // A null or empty errcode counts as no error.
        boolean hasError = false;
        if (!TextUtils.isEmpty(errcode)) {
            errors.add(errcode);
            hasError = true;
        }
        // For the limit/swing block an error only raises limitError. A passing check with that id
        // falls to the else branch and clears the block's background. For example, a limit error
        // followed by a passing swing check clears the background, but limitError is still true,
        // so validate() marks it again at the end.
        if (R.id.lytLimitAndSwing == id && hasError) {
            limitError = true;
        } else {
            BackgroundStyler.setLinkBackground(id, getActivity(), hasError);
        }
        return hasError;
    }

    /**
     * Returns false only for "" and "4", the values that mean no card loan. Any other value, null
     * included, counts as a chosen loan type.
     */
    private boolean hasCardloanType(String value) {
        if ("".equals(value)) return false;
        if ("4".equals(value)) return false;
        return true;
    }

    /**
     * Collects error messages in a fixed order: loan type, then (only with a loan chosen) limit,
     * swing, over, over-limit, and last the agreement. Each check also colors its layout through
     * checkRequired(). Stored values are read from formData, so onStart() must have run.
     */
    private List<String> validate() {
        BaseActivity activity = (BaseActivity) getActivity();
        List<String> errors = new ArrayList<String>();
        Map<String, CatalogItem> group = null;
        String err = null;
        int id = -1;

        String cardloan_type = (String) formData.getFormValue("cardloan_type");
        // pweb?
        if ("1".equals(this.pwebValue)) {
            group = formData.getCatalog().getCardloanTypes();
            err = Validators.checkSelectedInMap(cardloan_type, getString(R.string.err_in_cardloan_type), activity, group);
            id = R.id.lytPwebYes;
        } else {
            group = formData.getCatalog().getCardloanTypes();
            err = Validators.checkSelectedInMap(cardloan_type, getString(R.string.err_in_cardloan_type), activity, group);
            id = R.id.lytPwebNo;
        }
        checkRequired(err, id, errors);

        // With no loan chosen, the remaining checks, the agreement included, are skipped.
        if ("4".equals(cardloan_type) || "".equals(cardloan_type)) return errors;

        // Reset so that only errors found from here on mark the limit/swing block.
        limitError = false;
        String cardloan_limit = (String) formData.getFormValue("cardloan_limit");

        // A limit equal to any entry of DefaultValues.values counts as nothing selected.
        if(Arrays.asList(DefaultValues.values).contains(cardloan_limit)) {
            checkRequired(getString(R.string.err_in_cardloan_limit) + getString(R.string.err_select), R.id.lytLimitAndSwing, errors);
        }
        group = formData.getCatalog().getSwingTypes();
        err = Validators.checkSelectedInMap((String) formData.getFormValue("cardloan_swing"), getString(R.string.err_in_cardloan_swing), activity, group);
        checkRequired(err, R.id.lytLimitAndSwing, errors);

        String cardloan_over_limit = (String) formData.getFormValue("cardloan_over_limit");

        // limitOptions must be non-null and non-empty here. Its last title is the highest limit,
        // and choosing it makes the over and over-limit questions unnecessary.
        int limit_size = limitOptions.size();
        String lastLimit = limitOptions.get(limit_size-1).getTitle();
        boolean isInLast = lastLimit.equals(cardloan_limit);

        String cardloan_over = (String) formData.getFormValue("cardloan_over");

        // The over choice is required only while its radios are enabled and the top limit is not
        // chosen.
        if(overEnabled && !isInLast){
            group = formData.getCatalog().getOverTypes();
            err = Validators.checkSelectedInMap(cardloan_over, getString(R.string.err_in_cardloan_over), activity, group);
            checkRequired(err, R.id.lytLimitAndSwing, errors);
        }

        // Unparsable numbers become 0. An error is raised when the over-limit is 0, below the
        // limit, or a default value. Example: limit "30" with over-limit "20" gives 30 > 20 and
        // fails; "30" with "30" passes, because equality is allowed.
        if("1".equals(cardloan_over) && !isInLast){
            int limitVal;
            int overLimitVal;

            try {
                limitVal = Integer.parseInt(cardloan_limit);
            } catch (Exception e) {
                limitVal = 0;
            }

            try {
                overLimitVal = Integer.parseInt(cardloan_over_limit);
            } catch (Exception e) {
                overLimitVal = 0;
            }

            if(overLimitVal == 0 || limitVal> overLimitVal || Arrays.asList(DefaultValues.values).contains(cardloan_over_limit))
                checkRequired(getString(R.string.err_in_cardloan_over_limit) + getString(R.string.err_select), R.id.lytLimitAndSwing, errors);
        }

        // Marks the whole block once after all of its checks, then clears the flag for the next
        // run.
        if(limitError) {
            BackgroundStyler.setLinkBackground(R.id.lytLimitAndSwing, getActivity(), limitError);
            limitError = false;
        }

        // Anything other than "YES", missing included, is an error.
        if (!"YES".equals(formData.getFormValue("conf_agree_cardloan"))) {
            checkRequired(getString(R.string.err_check_cardloan_agree), R.id.lytAgreeCard, errors);
        }
        return errors;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the views are looked up through the activity in onStart(),
        // so this layout must be in place before onStart() runs.
        return inflater.inflate(R.layout.frg_input_cardloan_info,
                container, false);
    }

    /**
     * The order of steps matters. The session is read first, the spinners get prompt-only
     * adapters, and every block is disabled. Then the radios are built if their static lists are
     * null, and the links and listeners are wired. Next, earlier values are restored from the
     * session, which re-enables blocks as needed. Last, the navigation buttons are set.
     */
    @Override
    public void onStart() {
        super.onStart();
        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();

        formData = BaseActivity.getSession();
        // Re-read on every start, because the layout choice, the radio filter and the links all
        // depend on it.
        pwebValue = formData.getFormValue("pweb");

        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_125);
        // Records this screen in the activity's history under the class name.
        activity.pushHistory(CardLoanInfoFragment.class.getName());

        // A new adapter each start, holding only the prompt until a loan type is known. The radio
        // listeners reach it through the field, so they use the current adapter.
        limitAdapter = new ArrayAdapter<String>(activity, R.layout.lyt_spinner_item);
        limitAdapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
        limitAdapter.clear();
        limitAdapter.add(getString(R.string.cmn_select));
        limitAdapter.notifyDataSetChanged();

        final Spinner spnLimit = (Spinner) activity.findViewById(R.id.spnLimit);
        spnLimit.setAdapter(limitAdapter);
        spnLimit.setPrompt(getString(R.string.spinner_title_limit));

        overLimitAdapter = new ArrayAdapter<String>(activity, R.layout.lyt_spinner_item);
        overLimitAdapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
        overLimitAdapter.clear();
        overLimitAdapter.add(getString(R.string.cmn_select));
        overLimitAdapter.notifyDataSetChanged();

        final Spinner spnOverLimit = (Spinner) activity.findViewById(R.id.spnOverLimit);
        spnOverLimit.setAdapter(overLimitAdapter);
        spnOverLimit.setPrompt(getString(R.string.spinner_title_over_limit));

        // All blocks start disabled. The restore step further down enables the ones the stored
        // values call for.
        setLimitEnabled(activity, false);

        // スイング設定（丸数字）
        setSwingEnabled(activity, false);

        // 利用額を超えて利用する場合（丸数字）
        setOverEnabled(activity, false, false);

        // 利用限度額を超えて利用する場合（丸数字）
        setOverLimitEnabled(activity, false);

        // pweb = 1?
        if (null == pwebRadioViews) {
            // The radios go into the layout for the current pweb value; validate() marks the same
            // layout on error.
            LinearLayout liner = ("1".equals(pwebValue))? (LinearLayout) activity.findViewById(R.id.lytPwebYes):(LinearLayout) activity.findViewById(R.id.lytPwebNo);
            // Clears any views already in the layout before this fresh list is filled, so rows are
            // not shown twice.
            liner.removeAllViews();
            pwebRadioViews = new ArrayList<TextView>();
            // One LayoutParams instance is shared by every radio row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;

            Map<String, CatalogItem> map = formData.getCatalog().getCardloanTypes();
            // Rows appear in the iteration order of the catalog map's key set.
            for (String key : map.keySet()) {
                CatalogItem item = map.get(key);
                // pweb = 1: skip 25001 and 25002, otherwise skip 25003
                if ("1".equals(pwebValue)) {
                    if ("25001".equals(item.getCode()) || "25002".equals(item.getCode())) continue;
                } else {
                    if ("25003".equals(item.getCode())) continue;
                }
                final TextView txtView = new TextView(activity);
                txtView.setText(item.getLabel());
                txtView.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                txtView.setTypeface(Typeface.DEFAULT_BOLD);
                // The tag carries the CatalogItem; the click handler and the restore loop read its
                // value from there.
                txtView.setTag(item);
                txtView.setLayoutParams(lp);
                txtView.setPadding(30, 30, 0, 30);
                txtView.setCompoundDrawablePadding(5);
                txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TextView txtView = (TextView) v;
                        final CatalogItem item = (CatalogItem) v.getTag();
                        // "cardloan_type" must already be in the session and non-null for the
                        // comparison below.
                        final String loanType = formData.getFormValue("cardloan_type");
                        final String newLoanType = item.getValue();
                        // Clicking the radio that is already chosen does nothing, so the limit
                        // spinner and dependent blocks are not reset.
                        if (!loanType.equals(newLoanType)) {
                            for (TextView view : pwebRadioViews) {
                                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                            }
                            txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
                            formData.putFormValue("cardloan_type", newLoanType);
                            FormFieldGroups.addFieldsForId(formData, "id1-25-2");
                            // スピナーをクリアする
                            limitAdapter.clear();
                            limitAdapter.add(getString(R.string.cmn_select));
                            // The limit options depend on the loan type, so the spinner list is
                            // rebuilt as the prompt plus the names for the new type, and the
                            // selection goes back to the prompt.
                            limitOptions = ApplyFormHelper.getDebitOptions(newLoanType);
                            if (limitOptions != null) {
                                for (CatalogEntry data : limitOptions) {
                                    limitAdapter.add(data.getName());
                                }
                            }
                            spnLimit.setSelection(0);
                            limitAdapter.notifyDataSetChanged();
                            if (hasCardloanType(item.getValue())) { // "", 4 = No
                                setCardloanAgreeEnabled(activity, true, false);
                                if (!loanType.equals(newLoanType)) {
                                    setLimitEnabled(activity, true);
                                    setSwingEnabled(activity, true);
                                    // clearValue true turns every over radio off, because a new
                                    // loan type invalidates the earlier over choice.
                                    setOverEnabled(activity, true, true);
                                    setOverLimitEnabled(activity, false);
                                    FormFieldGroups.addFieldsForId(formData, "id1-25-2");
                                }
                            } else { // "", 4 = No
                                // With no loan, every dependent block is disabled. The swing value
                                // is removed, and disabling the agreement also removes
                                // "conf_agree_cardloan".
                                setLimitEnabled(activity, false);
                                setSwingEnabled(activity, false);
                                setOverEnabled(activity, false, false);
                                setOverLimitEnabled(activity, false);
                                formData.removeFormValue("cardloan_swing");
                                setCardloanAgreeEnabled(activity, false, false);
                            }
                        }
                    }
                });
                pwebRadioViews.add(txtView);
                liner.addView(txtView);
            }
        }

        // 利用額を超えて利用する場合
        String over = (String) formData.getFormValue("cardloan_over");
        LinearLayout.LayoutParams lpOver = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpOver.gravity = Gravity.CENTER_HORIZONTAL;
        // Like the type radios, these are built only while the static list is null, so they
        // survive repeated onStart() calls until onDestroyView().
        if (null == overRadioViews) {
            LinearLayout liner = (LinearLayout) activity.findViewById(R.id.lytOver);
            liner.removeAllViews();
            overRadioViews = new ArrayList<TextView>();
            Map<String, CatalogItem> map = formData.getCatalog().getOverTypes();
            for (String key : map.keySet()) {
                CatalogItem item = map.get(key);
                TextView txtView = new TextView(activity);
                txtView.setText(item.getLabel());
                txtView.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
                txtView.setTag(item);
                txtView.setLayoutParams(lpOver);
                txtView.setPadding(30, 30, 30, 30);
                txtView.setCompoundDrawablePadding(10);
                // The radio whose value equals the stored "cardloan_over" starts marked on.
                if (over.equals(item.getValue()))
                    txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
                else
                    txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                // Unlike the type radios, this runs even when the same value is clicked again, so
                // the over-limit list is always rebuilt and its selection reset.
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView txtView = (TextView) v;
                        CatalogItem cItem = (CatalogItem) v.getTag();
                        // clear other selected items in viewgroup
                        for (TextView view : overRadioViews) {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                        }
                        txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
                        String value = cItem.getValue();

                        // 選択項目を記録
                        formData.putFormValue("cardloan_over", value);
                        overLimitAdapter.clear();
                        overLimitAdapter.add(getString(R.string.cmn_select));

                        FormFieldGroups.addFieldsForId(formData, "id1-25-3");

                        // Value "1" fills the over-limit spinner with the limits above the stored
                        // one. Example: stored limit "30" with titles 10, 30, 50, 100 adds only
                        // the names for 50 and 100. Any other value leaves just the prompt and
                        // keeps the spinner disabled.
                        if(value.equals("1")){
                            int limitVal;
                            try {
                                String strLimit = (String) formData.getFormValue("cardloan_limit");
                                limitVal = Integer.parseInt(strLimit);
                            } catch (Exception e) {
                                // A missing or unparsable stored limit counts as 0, so every
                                // numeric option is offered.
                                limitVal = 0;
                            }

                            // only limits above the selected limit are offered
                            if (limitOptions != null) {
                                for (CatalogEntry data : limitOptions) {
                                    try{
                                        int val = Integer.parseInt(data.getTitle());
                                        if (limitVal < val) {
                                            overLimitAdapter.add(data.getName());
                                        }
                                    } catch (Exception e) {
                                        // The scan stops at the first title that does not parse as
                                        // a number; options after it are not offered.
                                        break;
                                    }
                                }
                            }

                            setLimitEnabled(activity, true);
                            setSwingEnabled(activity, true);
                            // clearValue false keeps the radio just marked on.
                            setOverEnabled(activity, true, false);
                            setOverLimitEnabled(activity, true);
                        }else{
                            setLimitEnabled(activity, true);
                            setSwingEnabled(activity, true);
                            setOverEnabled(activity, true, false);
                            setOverLimitEnabled(activity, false);
                        }

                        // 選択項目を先頭(選択)にする
                        spnOverLimit.setSelection(0);
                        overLimitAdapter.notifyDataSetChanged();
                    }
                });
                overRadioViews.add(txtView);
                liner.addView(txtView);
            }
        }

        String linkTXT;
        String html;
        String uri;
        // Only "1" shows the Yes layouts and link; every other value, empty included, shows the No
        // set. The Yes layouts are hidden in the else branch.
        if ("1".equals(pwebValue)) {
            (activity.findViewById(R.id.rltCardloan_Pweb_No)).setVisibility(View.GONE);
            (activity.findViewById(R.id.lytPwebNo)).setVisibility(View.GONE);
            (activity.findViewById(R.id.lytLinkPwebNo)).setVisibility(View.GONE);

            (activity.findViewById(R.id.rltCardloan_Pweb_Yes)).setVisibility(View.VISIBLE);
            (activity.findViewById(R.id.lytPwebYes)).setVisibility(View.VISIBLE);
            (activity.findViewById(R.id.lytLinkPwebYes)).setVisibility(View.VISIBLE);

            // pwebを使うお客様
            TextView link_201 = (TextView) activity.findViewById(R.id.txtCardloanLink201);
            linkTXT = getString(R.string.ID_125_about_link_03);
            html = "<u>" + linkTXT + "</u>";
            uri = "https://pweb2.bank.example/app/clv/";
            link_201.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // The URL is stored as the tag, and TouchFeedbackListener opens it on ACTION_UP.
            link_201.setTag(uri);
            link_201.setOnTouchListener(new TouchFeedbackListener());

        } else {
            (activity.findViewById(R.id.rltCardloan_Pweb_Yes)).setVisibility(View.GONE);
            (activity.findViewById(R.id.lytPwebYes)).setVisibility(View.GONE);
            (activity.findViewById(R.id.lytLinkPwebYes)).setVisibility(View.GONE);

            (activity.findViewById(R.id.rltCardloan_Pweb_No)).setVisibility(View.VISIBLE);
            (activity.findViewById(R.id.lytPwebNo)).setVisibility(View.VISIBLE);
            (activity.findViewById(R.id.lytLinkPwebNo)).setVisibility(View.VISIBLE);

            // pwebを使わないお客様
            TextView linkView1 = (TextView) activity.findViewById(R.id.txtCardloanLink101);
            linkTXT = getString(R.string.ID_125_about_link_01);
            html = "<u>" + linkTXT + "</u>";
            uri = "https://www.bank.example/retail/products/loan/card/index.html";
            linkView1.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
            linkView1.setTag(uri);
            linkView1.setOnTouchListener(new TouchFeedbackListener());

            // マイウィングカードを選択するお客様
            TextView linkView2 = (TextView) activity.findViewById(R.id.txtCardloanLink102);
            linkTXT = getString(R.string.ID_125_about_link_02);
            html = "<u>" + linkTXT + "</u>";
            uri = "https://www.bank.example/sp/loan/mywing/index.html";
            linkView2.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
            linkView2.setTag(uri);
            linkView2.setOnTouchListener(new TouchFeedbackListener());
        }
        // カードローン規定
        TextView linkView31 = (TextView) activity.findViewById(R.id.txtCardloanAgreeLink01);
        linkTXT = getString(R.string.ID_125_terms_link_01);
        html = "<u>" + linkTXT + "</u>";
        uri = "https://www.bank.example/sp/app/kouza/regulation/cardloan_kitei.html";
        linkView31.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        linkView31.setTag(uri);
        linkView31.setOnTouchListener(new TouchFeedbackListener());

        // カードローンのご利用について
        TextView linkView32 = (TextView) activity.findViewById(R.id.txtCardloanLink301);
        linkTXT = getString(R.string.ID_125_about_link_04);
        html = "<u>" + linkTXT + "</u>";
        uri = "https://www.bank.example/retail/products/loan/card/use/index.html";
        linkView32.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        linkView32.setTag(uri);
        linkView32.setOnTouchListener(new TouchFeedbackListener());

        // スイングサービスを利用する
        List<Integer> numbers = new ArrayList<Integer>();
        // Both swing radios get the same id list and the same session key, "cardloan_swing".
        numbers.add(R.id.txtSwingService1);
        numbers.add(R.id.txtSwingService2);
        ApplyFormHelper.setupSimpleRadio(
                activity, R.id.txtSwingService1, numbers, "25401",
                formData.getCatalog().getSwingTypes(), "cardloan_swing");
        ApplyFormHelper.setupSimpleRadio(
                activity, R.id.txtSwingService2, numbers, "25402",
                formData.getCatalog().getSwingTypes(), "cardloan_swing");

        // Choosing the prompt removes the stored limit and disables the over block, turning its
        // radios off. Otherwise the chosen name is mapped back to its title by linear search,
        // first match wins, and blocks are reset only if that title differs from the stored limit.
        // Reaching that branch requires limitOptions to be non-null.
        spnLimit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemIndex, long id) {
                final Spinner spn = (Spinner) parent;
                final String selectedItem = (String) spn.getSelectedItem();

                if (activity.getString(R.string.cmn_select).equals(selectedItem)) {
                    formData.removeFormValue("cardloan_limit");
                    FormFieldGroups.addFieldsForId(formData, "id1-25-2");
                    setOverEnabled(activity, false, true);
                    setOverLimitEnabled(activity, false);
                } else {
                    String newValue = "";
                    for (CatalogEntry data : limitOptions) {
                        if (data.getName().equals(selectedItem)) {
                            newValue = data.getTitle();
                            break;
                        }
                    }
                    // "cardloan_limit" must be non-null here for equals().
                    String oldVal = (String)formData.getFormValue("cardloan_limit");
                    if (!oldVal.equals(newValue)) {
                        formData.putFormValue("cardloan_limit", newValue);
                        setLimitEnabled(activity, true);
                        setSwingEnabled(activity, true);
                        // A new limit clears the over radios and disables the over-limit spinner,
                        // because its list depends on the limit.
                        setOverEnabled(activity, true, true);
                        setOverLimitEnabled(activity, false);

                        int limit_size = limitOptions.size();
                        String lastLimit = limitOptions.get(limit_size-1).getTitle();
                        boolean isInLast = lastLimit.equals(newValue);

                        // With the top limit chosen, the over block is disabled again right after
                        // being enabled, matching the isInLast skip in validate().
                        if(isInLast){
                            setOverEnabled(activity, false, true);
                            setOverLimitEnabled(activity, false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Stores the title of the chosen over-limit name. Choosing the prompt does not remove an
        // earlier "cardloan_over_limit".
        spnOverLimit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemIndex,
                                       long id) {
                Spinner spn = (Spinner) parent;
                String selectedItem = (String) spn.getSelectedItem();
                if (activity.getString(R.string.cmn_select).equals(selectedItem)) {
                    FormFieldGroups.addFieldsForId(formData, "id1-25-3");
                } else {
                    // Names are looked up in limitOptions, because the over-limit spinner shows a
                    // subset of the same names.
                    for (CatalogEntry data : limitOptions) {
                        if (data.getName().equals(selectedItem)) {
                            formData.putFormValue("cardloan_over_limit", data.getTitle());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The checkbox state is kept in the view tag. A tag of "NO" switches to "YES"; any other
        // tag, including none, switches to "NO". Session value, drawable and tag are all updated
        // together.
        TextView txtCardloanAgree = (TextView) activity.findViewById(R.id.txtCardloanAgree);
        txtCardloanAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag = (String) view.getTag();
                TextView txtView = (TextView) view;
                if ("NO".equals(flag)) {
                    formData.putFormValue("conf_agree_cardloan", "YES");
                    txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
                    txtView.setTag("YES");
                } else {
                    formData.putFormValue("conf_agree_cardloan", "NO");
                    txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
                    txtView.setTag("NO");
                }
            }
        });

        // 画面回復時の値反映
        CardLoanInfoFragment.limitOptions = null;
        limitAdapter.clear();
        limitAdapter.add(getString(R.string.cmn_select));

        String cardloan_type = (String) formData.getFormValue("cardloan_type");
        // Empty and "4" are the no-loan values, the same rule as hasCardloanType().
        if (!"".equals(cardloan_type) && !"4".equals(cardloan_type)) {
            setSwingEnabled(activity, true);
            setLimitEnabled(activity, true);
        }

        // pwebRadioViews is non-null here, because the build step above runs whenever it is null.
        for (TextView txtView : pwebRadioViews) {
            if (cardloan_type.equals(((CatalogItem) txtView.getTag()).getValue())) {
                txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
                limitOptions = ApplyFormHelper.getDebitOptions(cardloan_type);
                if (limitOptions != null) {
                    for (CatalogEntry option : limitOptions) {
                        limitAdapter.add(option.getName());
                    }
                }
            } else {
                txtView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
            }
        }

        // 「カードローン限度額の画面回復」一覧表示
        limitAdapter.notifyDataSetChanged();
        int spinnerGroupCounter = 0;

        // 選択した項目を回復
        String val = (String)formData.getFormValue("cardloan_limit");
        boolean isInLast = false;
        if (val != null && !"".equals(val) && limitOptions != null) {
            spinnerGroupCounter  = Integer.parseInt(val);
            spnLimit.setSelection(spinnerGroupCounter);

            // The over-limit list is rebuilt with the same rule as the over-radio click handler:
            // only titles numerically above the stored limit, stopping at the first title that
            // does not parse.
            overLimitAdapter.clear();
            overLimitAdapter.add(getString(R.string.cmn_select));

            int limitVal;
            try {
                String strLimit = (String) formData.getFormValue("cardloan_limit");
                limitVal = Integer.parseInt(strLimit);
            } catch (Exception e) {
                limitVal = 0;
            }

            String lastLimit = limitOptions.get(limitOptions.size()-1).getTitle();
            // The top limit is detected the same way as in validate() and the limit listener.
            isInLast = lastLimit.equals(val);

            if (limitOptions != null) {
                for (CatalogEntry data : limitOptions) {
                    try{
                        int value = Integer.parseInt(data.getTitle());
                        if (limitVal < value) {
                            overLimitAdapter.add(data.getName());
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
            }
        } else {
            spnLimit.setSelection(0);
        }

        overLimitAdapter.notifyDataSetChanged();

        // スイング設定（丸数字）
        TextView txtSwingService1 = (TextView) activity.findViewById(R.id.txtSwingService1);
        // Both swing radios are first drawn off; then "1" marks the first and "2" the second. The
        // stored value must be non-null.
        txtSwingService1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        TextView txtSwingService2 = (TextView) activity.findViewById(R.id.txtSwingService2);
        txtSwingService2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);

        val = (String) formData.getFormValue("cardloan_swing");
        if (val.equals("1")) {
            txtSwingService1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
        } else if (val.equals("2")) {
            txtSwingService2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
        }

        val = (String) formData.getFormValue("cardloan_over");
        String overLimitValue = (String) formData.getFormValue("cardloan_over_limit");
        String limitValue = (String) formData.getFormValue("cardloan_limit");

        int limitIntValue;
        try {
            limitIntValue = Integer.parseInt(limitValue);
        } catch (Exception e) {
            limitIntValue = 0;
        }

        // With the top limit chosen, the over and over-limit blocks stay disabled whatever is
        // stored.
        if(isInLast){
            setOverEnabled(activity, false, true);
            setOverLimitEnabled(activity, false);
        }else{
            // 利用額を超えて利用する場合（丸数字）
            if (val != null && !"".equals(val)) {
                // A stored over value enables the block without clearing it, and the loop marks
                // only the matching radio.
                setOverEnabled(activity, true, false);
                // clear other selected items in viewgroup
                if (overRadioViews != null) {
                    for (TextView view : overRadioViews) {
                        CatalogItem item = (CatalogItem) view.getTag();
                        if (val.equals(item.getValue())) {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_on, 0, 0, 0);
                        } else {
                            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
                        }
                    }
                }
            } else {
                FormFieldGroups.addFieldsForId(formData, "id1-25-2");
            }

            // A stored over-limit rebuilds that spinner from getOptionsAboveValue() for the stored
            // type and limit, then selects it. count is 1 plus the index of the matching title,
            // the prompt sitting at 0. Example: titles 50 and 100 with "100" stored give count 2.
            if(!"".equals(overLimitValue)) {
                overLimitAdapter.clear();
                overLimitAdapter.add(getString(R.string.cmn_select));

                List<CatalogEntry> overLimitOptions = ApplyFormHelper.getOptionsAboveValue(cardloan_type, limitIntValue);

                int count = 1;

                if (overLimitOptions != null) {
                    for (CatalogEntry data : overLimitOptions) {
                        overLimitAdapter.add(data.getName());
                    }

                    for (CatalogEntry option : overLimitOptions) {

                        if (option.getTitle().equals(overLimitValue)) {
                            break;
                        }
                        count += 1;
                    }
                }

                overLimitAdapter.notifyDataSetChanged();

                setOverLimitEnabled(activity, true);

                spnOverLimit.setSelection(count);
            } else {
                setOverLimitEnabled(activity, false);
            }
        }

        // Passing clearCheckValue true redraws the agreement check from the stored
        // "conf_agree_cardloan" when a loan is chosen. Without a loan, the agreement is disabled
        // and its value removed.
        if (!"".equals(cardloan_type) && !"4".equals(cardloan_type)) setCardloanAgreeEnabled(activity, true, true);
        else setCardloanAgreeEnabled(activity, false, true);


		/*
		 * navigation button
		 */
        // Next =>
        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when validate() returns an empty list; otherwise the
                // activity shows the messages and the screen stays.
                List<String> errors = validate();
                if (errors.size() > 0) {
                    activity.showErrors(errors);
                } else {

                    // Runs before any routing, for every valid submit.
                    ApplyFormHelper.updateCardSelectionState(activity);

                    String cardspec = (String) formData.getFormValue("cardloan_type");
                    // Without a loan, FormFieldGroups is called with "id1-25-1" before routing.
                    if ("".equals(cardspec) || "4".equals(cardspec)) {
                        FormFieldGroups.addFieldsForId(formData, "id1-25-1");
                    }

                    Fragment fragment;
                    String tag;
                    String applyType = (String) formData.getFormValue("conf_applyType");
                    // The "entry_general" apply type always continues to InputShopFragment and
                    // skips all checks below.
                    if ("entry_general".equals(applyType)) {
                        fragment = InputShopFragment.newInstance();
                        tag = InputShopFragment.class.getName();
                        activity.showFragmentWithTag(fragment, tag, true);
                        return;
                    }

                    // The "jcbFlag" preference defaults to "0", which means the non-JCB card
                    // catalog.
                    boolean jcb = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
                    // The first two items come from the catalog chosen by the flag; the third
                    // always comes from the JCB catalog.
                    CatalogItem itemd1 = (CatalogItem) (jcb ? formData.getCatalog().getJcbCardTypes() : formData.getCatalog().getCardTypes()).get("12011");
                    CatalogItem itemd2 = (CatalogItem) (jcb ? formData.getCatalog().getJcbCardTypes() : formData.getCatalog().getCardTypes()).get("12012");
                    CatalogItem itemd3 = (CatalogItem) formData.getCatalog().getJcbCardTypes().get("12031");

                    String cardsacnshoryu = (String) formData.getFormValue("card_sel_type");
                    String cardType = (String) formData.getFormValue("jcbdebit_type");
                    cardspec = (String) formData.getFormValue("cardloan_type");
                    // An empty type is treated like "4", so is3c is true only for the no-loan
                    // case.
                    if ("".equals(cardspec)) cardspec = "4";

                    boolean is3c = "4".equals(cardspec);
                    if (!jcb && "3".equals(cardType) && is3c)
                        FormFieldGroups.addFieldsForSelection(formData, "creditAndDebit");

                    // If the selected card equals one of the three items, age is checked first.
                    // Otherwise routing depends on the job value only.
                    if (itemd1.getValue().equals(cardsacnshoryu) || itemd2.getValue().equals(cardsacnshoryu) || itemd3.getValue().equals(cardsacnshoryu)) {
                        // 年齢判定 20歳未満
                        if (activity.isAgeBelow(20)) {
                            if ("3".equals(cardType)) {
                                fragment = InputPassFragment.newInstance();
                                tag = InputPassFragment.class.getName();
                            } else {
                                if ("3".equals(cardType)) return;
                                fragment = CardInfoFragment.newInstance();
                                tag = CardInfoFragment.class.getName();
                            }
                        } else if (!is3c) {
                            String job = (String) formData.getFormValue("job");
                            if ("11".equals(job) || "13".equals(job) || "14".equals(job) || "15".equals(job)) {
                                fragment = FamilyInputFragment.newInstance();
                                tag = FamilyInputFragment.class.getName();
                            } else if ("12".equals(job)) {
                                String applytype = (String) formData.getFormValue("conf_applyType");
                                if ("entry_work".equals(applytype) && !activity.isSpecialCompany(formData)) {
                                    fragment = JobInfoFragment2.newInstance();
                                    tag = JobInfoFragment2.class.getName();
                                } else {
                                    fragment = FamilyInputFragment.newInstance();
                                    tag = FamilyInputFragment.class.getName();
                                }
                            } else {
                                fragment = JobInfoFragment2.newInstance();
                                tag = JobInfoFragment2.class.getName();
                            }
                        } else {
                            // An adult without a loan goes to InputPassFragment for card type "3"
                            // when the JCB flag is off, and to CardInfoFragment otherwise.
                            if (!jcb) {
                                if ("3".equals(cardType)) {
                                    fragment = InputPassFragment.newInstance();
                                    tag = InputPassFragment.class.getName();
                                } else {
                                    if ("3".equals(cardType)) return;
                                    fragment = CardInfoFragment.newInstance();
                                    tag = CardInfoFragment.class.getName();
                                }
                            } else {
                                fragment = CardInfoFragment.newInstance();
                                tag = CardInfoFragment.class.getName();
                            }
                        }
                        activity.showFragmentWithTag(fragment, tag, true);
                    } else {
                        String job = (String) formData.getFormValue("job");
                        if ("11".equals(job) || "13".equals(job) || "14".equals(job) || "15".equals(job)) {
                            fragment = FamilyInputFragment.newInstance();
                            tag = FamilyInputFragment.class.getName();
                        } else if ("12".equals(job)) {
                            String applytype = (String) formData.getFormValue("conf_applyType");
                            if ("entry_work".equals(applytype) && !activity.isSpecialCompany(formData)) {
                                // For job "12" under "entry_work" with a non-special company, no
                                // loan leads to FamilyInputFragment and a loan leads to
                                // JobInfoFragment2.
                                if (is3c) {
                                    fragment = FamilyInputFragment.newInstance();
                                    tag = FamilyInputFragment.class.getName();
                                } else {
                                    fragment = JobInfoFragment2.newInstance();
                                    tag = JobInfoFragment2.class.getName();
                                }
                            } else {
                                fragment = FamilyInputFragment.newInstance();
                                tag = FamilyInputFragment.class.getName();
                            }
                        } else {
                            fragment = JobInfoFragment2.newInstance();
                            tag = JobInfoFragment2.class.getName();
                        }
                        activity.showFragmentWithTag(fragment, tag, true);
                    }
                }
            }
        });
        // <= Clear
        activity.findViewById(R.id.btnClear).setOnClickListener(new ClearButtonListener(this, activity));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the session afresh, because onResume() does not depend on formData from onStart().
        DocumentSession ds = BaseActivity.getSession();
        String applyType = ds.getFormValue("conf_applyType");
        Bundle info = new Bundle();

        // The screen type and id depend on the apply type and, for "entry_work", on whether the
        // company is special. Every other apply type logs the "01" pair.
        if ("entry_work".equals(applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(ds)) {
                info.putString("screen_type", "04");
                info.putString("screen_id", "4-5");
            } else {
                info.putString("screen_type", "02");
                info.putString("screen_id", "2-5");
            }
        } else {
            info.putString("screen_type", "01");
            info.putString("screen_id", "1-4");
        }
        info.putString("screen_name", "カードローンタイプ選択画面");
        // Sent on every resume, so returning to this screen logs another view.
        AnalyticsHelper.logScreenView(info);
    }

    /**
     * Drops both static radio lists when the view goes (also when the screen is put on the back
     * stack), so the next onStart() builds new views for the new layout instead of reusing the ones
     * from the earlier layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pwebRadioViews != null) {
            pwebRadioViews.clear();
            pwebRadioViews = null;
        }
        if (overRadioViews != null) {
            overRadioViews.clear();
            overRadioViews = null;
        }
    }
}
