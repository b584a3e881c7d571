/*
 * Shows and checks a family and housing step of an account application, then passes the user on to
 * a password or card-info step. onStart() builds the screen from the shared DocumentSession, sets
 * the income rules and wires the Next and Clear buttons. Next normalizes the numeric fields, runs
 * validateInputs() and either shows every error at once or routes on the selected card type.
 * validateField() records each check's message and restyles its row, and onPause() writes the
 * typed text back into the session through fieldIds. onStart() must therefore run before onPause()
 * or validation.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class FamilyInputFragment extends Fragment {

    /**
     * The session shared through BaseActivity; onStart() assigns it, and validation, the routing
     * in Next and onPause() read and write it.
     */
    DocumentSession store = null;
    Map<String, Integer> fieldIds = null;
    /**
     * These flags are set only in onStart(). Income is hidden for job "10" with certain job details, and
     * locked at "0" for job "12" or "13". Validation and the clear dialog both read them.
     */
    boolean incomeVisible = true;
    boolean incomeEditable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; every view is then found
        // through the activity's findViewById rather than the returned view.
        return inflater.inflate(R.layout.frg_input_credit_family, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        final OpenAccountActivity activity = (OpenAccountActivity)getActivity();
        // Every later read or write of form values in this fragment goes through this session.
        store = BaseActivity.getSession();

        ((TextView)activity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_115);
        activity.pushHistory(FamilyInputFragment.class.getName());

        // Maps each form key to its EditText. onPause() writes these fields back into the session and
        // the clear dialog empties them.
        fieldIds = new HashMap<String, Integer>();
        fieldIds.put("deal_purpose_familycnt", R.id.edtSameLivingPerson);
        fieldIds.put("deal_purpose_live_start_yy", R.id.edtStartLivingYear);
        fieldIds.put("deal_purpose_live_start_mm", R.id.edtStartLivingMonth);
        fieldIds.put("deal_purpose_all_loan", R.id.edtTotalLoan);
        fieldIds.put("deal_purpose_house_loan", R.id.edtHomeLoan);
        fieldIds.put("deal_purpose_save_deposit", R.id.edtSavingDeposit);
        fieldIds.put("deal_purpose_income", R.id.edtIncome);

        String job = store.getFormValue("job");
        String jobDetail = store.getFormValue("job_detail");

        // Income is hidden only for job "10" with a job detail of K, L, M, N or D; onStart() only
        // ever sets the flags false, never back to true.
        if ("10".equals(job) && ( "K".equals(jobDetail)
                || "L".equals(jobDetail)
                || "M".equals(jobDetail)
                || "N".equals(jobDetail)
                || "D".equals(jobDetail))) {
            incomeVisible = false;
        }

        // This branch is tested first, so a locked income field stays visible and the hidden
        // branch applies only to other jobs.
        if ("12".equals(job) || "13".equals(job)) {
            // 年収（税込）入力欄は読み取り専用
            // 金額は「0」固定値
            EditText editText = (EditText) activity.findViewById(R.id.edtIncome);
            // The "0" goes both into the field and into the session, so the later setText from the
            // session and onPause() both keep "0".
            editText.setText("0");
            editText.setEnabled(false);
            editText.setBackgroundResource(android.R.color.white);
            store.putFormValue("deal_purpose_income", "0");

            incomeEditable = false;

        } else if (!incomeVisible) {
            // 年収（税込）入力欄を非表示
            activity.findViewById(R.id.lytAnnualIncomeTitle).setVisibility(View.GONE);
            activity.findViewById(R.id.lytAnnualIncome).setVisibility(View.GONE);
            // The saved income is dropped so a hidden field carries no stale amount in the
            // session.
            store.removeFormValue("deal_purpose_income");
            activity.findViewById(R.id.lytSavingDeposit).setBackgroundResource(R.drawable.bg_low_half_white);

        } else {
            // 年収（税込）入力欄は読み取り専用解除
            EditText editText = (EditText) activity.findViewById(R.id.edtIncome);
            editText.setEnabled(true);
        }

        List<Integer> btns = new ArrayList<Integer>();
        btns.add(R.id.txtMaritalYes);
        btns.add(R.id.txtMaritalNo);
        // Both buttons share one list and one session key; the two calls differ only in the
        // clicked button id and the code passed.
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtMaritalYes, btns, "15001", store.getCatalog().getMaritalOptions(), "deal_purpose_marital");
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtMaritalNo, btns, "15002", store.getCatalog().getMaritalOptions(), "deal_purpose_marital");

        final EditText familyText = (EditText) activity.findViewById(R.id.edtSameLivingPerson);
        familyText.setText(store.getFormValue("deal_purpose_familycnt"));
        // Each numeric field gets the activity's focus normalizer; the same five fields are
        // normalized again on Next.
        activity.attachFocusNormalizer(familyText);

        ApplyFormHelper.setupOptionSpinner(activity, store.getCatalog().getHouseOptions(), "deal_purpose_house", R.id.spnHouse,
                store.getFormValue("deal_purpose_house"), getString(R.string.spinner_title_dwelling), true);

        // With no era saved yet, "A" is written before the spinner is built, so the spinner opens
        // on "A"; a saved era is kept.
        if (TextUtils.isEmpty(store.getFormValue("deal_purpose_live_start_nengo"))) {
            store.putFormValue("deal_purpose_live_start_nengo", "A");
        }
        // Built after the default above, so the value passed here is never empty.
        ApplyFormHelper.setupOptionSpinner(activity, store.getCatalog().getLiveStartEraOptions(),
                "deal_purpose_live_start_nengo", R.id.spnStartLivingNengo,
                store.getFormValue("deal_purpose_live_start_nengo"),
                getString(R.string.spinner_title_nengo), true);

        ((EditText) activity.findViewById(R.id.edtStartLivingYear)).setText(
                store.getFormValue("deal_purpose_live_start_yy"));
        ((EditText) activity.findViewById(R.id.edtStartLivingMonth)).setText(
                store.getFormValue("deal_purpose_live_start_mm"));

        List<Integer> loanBtns = new ArrayList<Integer>();
        loanBtns.add(R.id.txtLoanYes);
        loanBtns.add(R.id.txtLoanNo);
        // The housing-loan yes/no pair is set up the same way as the marital pair, against the
        // house-loan options and the "deal_purpose_housemoney" key.
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtLoanYes, loanBtns, "15011", store.getCatalog().getHouseLoanOptions(), "deal_purpose_housemoney");
        ApplyFormHelper.setupSimpleRadio(activity, R.id.txtLoanNo, loanBtns, "15012", store.getCatalog().getHouseLoanOptions(),  "deal_purpose_housemoney");

        final EditText totalLoanText = (EditText) activity.findViewById(R.id.edtTotalLoan);
        totalLoanText.setText(store.getFormValue("deal_purpose_all_loan"));
        activity.attachFocusNormalizer(totalLoanText);

        final EditText homeLoanText = (EditText) activity.findViewById(R.id.edtHomeLoan);
        homeLoanText.setText(store.getFormValue("deal_purpose_house_loan"));
        activity.attachFocusNormalizer(homeLoanText);

        final EditText savingDepositText = (EditText) activity.findViewById(R.id.edtSavingDeposit);
        savingDepositText.setText(store.getFormValue("deal_purpose_save_deposit"));
        activity.attachFocusNormalizer(savingDepositText);

        final EditText incomeText = (EditText) activity.findViewById(R.id.edtIncome);
        incomeText.setText(store.getFormValue("deal_purpose_income"));
        activity.attachFocusNormalizer(incomeText);

        View nextButton = activity.findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Normalizing first means validateInputs() reads the normalized text; the year and
                // month fields are not normalized here.
                activity.normalizeField(familyText);
                activity.normalizeField(totalLoanText);
                activity.normalizeField(homeLoanText);
                activity.normalizeField(savingDepositText);
                activity.normalizeField(incomeText);

                List<String> errors = validateInputs();
                if (errors.size() > 0) {
                    // All collected messages are shown together and no screen change happens.
                    activity.showErrors(errors);
                } else {

                    // 入力チェックを終えた場合
                    // カード種類と「jcbdebit_type」により遷移先を切り替える

                    boolean jcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");

                    String applyType = store.getFormValue("conf_applyType");
                    DocumentCatalog.CatalogItem entryJCBJ = (jcbFlag ? store.getCatalog().getJcbCardTypes() :
                            store.getCatalog().getCardTypes()).get("12011");
                    DocumentCatalog.CatalogItem entryJCBE = (jcbFlag ? store.getCatalog().getJcbCardTypes() :
                            store.getCatalog().getCardTypes()).get("12012");

                    String selectType = store.getFormValue("card_sel_type");
                    String jcbDebitType = store.getFormValue("jcbdebit_type");

                    // Whatever the apply type, the password step is chosen only when the selected
                    // card type equals the value of catalog entry "12011" or "12012" and
                    // jcbdebit_type is "3"; every other case goes to card info.
                    if("entry_general".equals(applyType) ? (entryJCBJ.getValue().equals(selectType) || entryJCBE.getValue().equals(selectType)) && "3".equals(jcbDebitType) :
                            (entryJCBJ.getValue().equals(selectType) || entryJCBE.getValue().equals(selectType)) && "3".equals(jcbDebitType)) {

                        activity.showFragmentWithTag(InputPassFragment.newInstance(),
                                InputPassFragment.class.getName(), true);
                    }
                    else {
                        activity.showFragmentWithTag(CardInfoFragment.newInstance(),
                                CardInfoFragment.class.getName(), true);
                    }
                }
            }
        });

        View clearButton = activity.findViewById(R.id.btnClear);
        clearButton.setOnClickListener(new ClearClickListener(this, activity, btns, loanBtns));
    }

    /**
     * Runs every check in screen order and returns the messages, empty when all pass; each check
     * also restyles its row through validateField(), so rows fixed since the last attempt are
     * restyled as well.
     */
    private List<String> validateInputs() {

        BaseActivity activity = (BaseActivity)getActivity();

        String familyString = activity.getEditText(R.id.edtSameLivingPerson);
        String startLivingYear = activity.getEditText(R.id.edtStartLivingYear);
        String startLivingMonth = activity.getEditText(R.id.edtStartLivingMonth);
        String totalLoanString = activity.getEditText(R.id.edtTotalLoan);
        String homeLoanString = activity.getEditText(R.id.edtHomeLoan);
        String savingDepositString = activity.getEditText(R.id.edtSavingDeposit);
        String incomeString = activity.getEditText(R.id.edtIncome);
        String marital = store.getFormValue("deal_purpose_marital");
        String housemoney = store.getFormValue("deal_purpose_housemoney");

        String house = store.getFormValue("deal_purpose_house");

        String liveStartNengo = store.getFormValue("deal_purpose_live_start_nengo");

        // -1 marks an amount that is empty or was never parsed.
        int totalLoan = -1;
        int homeLoan = -1;
        List<String> errors = new ArrayList<String>();

        validateField(Validators.checkSelectedInMap(marital, getString(R.string.err_in_marital), activity, store.getCatalog().getMaritalOptions()),
                R.id.lytMarital, errors);

        validateField(Validators.checkOneOrTwoDigits(familyString, getString(R.string.err_in_same_living_person), activity),
                R.id.lytSameLivingPerson, errors);

        validateField(Validators.checkSelectedInList(house, getString(R.string.err_in_living_style), activity, store.getCatalog().getHouseOptions()),
                R.id.lytHouse, errors);

        // The date check runs only when the era check passes, since validateField() returns true
        // on error; both report against the start-living row.
        if (!validateField(Validators.checkSelectedInList(liveStartNengo, String.format("%s%s", getString(R.string.err_in_live_date), getString(R.string.err_in_era)),
                activity, store.getCatalog().getEraOptions()),
                R.id.lytStartLiving, errors)) {
            validateField(Validators.checkBirthDate(liveStartNengo, getString(R.string.err_in_live_date),
                    activity, startLivingYear, startLivingMonth),
                    R.id.lytStartLiving, errors);
        }


        validateField(Validators.checkSelectedInMap(housemoney, getString(R.string.err_in_house_cost), activity, store.getCatalog().getHouseLoanOptions()),
                R.id.lytLoan, errors);

        // The loan amounts are parsed only after the seven-digit check reports no error for that
        // field.
        if (!validateField(Validators.checkSevenDigits(totalLoanString, getString(R.string.err_in_total_loan), activity, true),
                R.id.lytTotalLoan, errors)) {
            totalLoan = TextUtils.isEmpty(totalLoanString) ? -1 : Integer.valueOf(totalLoanString);
            // The flag passed to the home-loan check is true only when the total loan parsed above
            // zero; an empty total (-1) or "0" passes false.
            boolean totalLoanValidationState = totalLoan > 0;
            if (!validateField(Validators.checkSevenDigits(homeLoanString, getString(R.string.err_in_home_loan), activity, totalLoanValidationState),
                    R.id.lytTotalLoan, errors)) {
                homeLoan = TextUtils.isEmpty(homeLoanString) ? -1 : Integer.valueOf(homeLoanString);
                // Example: total "500" and home "700" give 500 < 700, so the over-total message is
                // added against the total-loan row. If both are empty, both are -1 and no error is
                // raised.
                if (totalLoan < homeLoan) {
                    String errMsg = String.format("%s%s",
                            getString(R.string.err_in_home_loan), getString(R.string.err_input_loan_total_over));
                    validateField(errMsg, R.id.lytTotalLoan, errors);
                }
            }
        }

        validateField(Validators.checkFiveDigits(savingDepositString, getString(R.string.err_in_saving_deposit), activity),
                R.id.lytSavingDeposit, errors);

        String cardSelType = store.getFormValue("card_sel_type");
        // Card type is resolved with the same "jcbFlag" preference rule as the Next button, so
        // both use the same catalog.
        boolean jcbFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
        DocumentCatalog.CatalogItem jcbSJ = (jcbFlag ? store.getCatalog().getJcbCardTypes() :
                store.getCatalog().getCardTypes()).get("12008");
        DocumentCatalog.CatalogItem jcbSE = (jcbFlag ? store.getCatalog().getJcbCardTypes() :
                store.getCatalog().getCardTypes()).get("12009");
        DocumentCatalog.CatalogItem jcbS5 = (jcbFlag ? store.getCatalog().getJcbCardTypes() :
                store.getCatalog().getCardTypes()).get("12010");

        // TextUtils.equals accepts null, so an unset card_sel_type just gives false; the result is
        // passed to the income limit check.
        boolean isJcb = TextUtils.equals(jcbSJ.getValue(), cardSelType) ||
                        TextUtils.equals(jcbSE.getValue(), cardSelType) ||
                        TextUtils.equals(jcbS5.getValue(), cardSelType);

        // A hidden income field is never checked, so its removed session value cannot cause an
        // error.
        if (incomeVisible) {
            validateField(Validators.checkGcLimit(incomeString, getString(R.string.err_in_income), activity, isJcb), R.id.lytAnnualIncome, errors);
        }

        return errors;
    }

    /**
     * バリデーション結果の記録と背景色設定を1回でまとめて行う
     */
    private boolean validateField(String result, int errId, List<String> errors) {
        // Validators return an empty or null message on success; any text counts as an error.
        boolean hasError = !TextUtils.isEmpty(result);
        if (hasError) {
            errors.add(result);
        }

        // Called on every check, pass or fail, with the row id, the error state and incomeVisible.
        BackgroundStyler.setIncomeBackground(errId, getActivity(), hasError, incomeVisible);

        // Returns true on error, so callers negate it to run dependent checks only after a pass.
        return hasError;
    }

    @Override
    public void onResume() {
        super.onResume();

        // region 画面表示時のイベント送信
        Bundle flurryParams = new Bundle();
        DocumentSession session = BaseActivity.getSession();
        String appType = session.getFormValue("conf_applyType");
        String paramsScreenId;

        // "entry_work" uses "04"/"4-7" for special companies and "02"/"2-7" otherwise; every other
        // apply type, including none, uses "01"/"1-7".
        if ("entry_work".equals(appType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
                flurryParams.putString("screen_type", "04");
                paramsScreenId = "4-7";
            } else {
                flurryParams.putString("screen_type", "02");
                paramsScreenId = "2-7";
            }
        } else {
            flurryParams.putString("screen_type", "01");
            paramsScreenId = "1-7";
        }

        flurryParams.putString("screen_id", paramsScreenId);
        flurryParams.putString("screen_name", "\u5bb6\u65cf\u30fb\u4f4f\u5c45\u60c5\u5831\u5165\u529b\u753b\u9762");
        AnalyticsHelper.logScreenView(flurryParams);
        // endregion
    }

    @Override
    public void onPause() {
        super.onPause();

        // fieldIds is filled in onStart(), so onStart() must have run first. Copies each field's current text
        // into the session so onStart() can restore it next time.
        BaseActivity activity = (BaseActivity)getActivity();
        for (Map.Entry<String, Integer> entry : fieldIds.entrySet()) {
            // Each entry pairs a session key with its EditText id, so the seven mapped fields are
            // saved; radios and spinners are not in the map.
            FormFieldGroups.putStringResource(store, entry.getKey(), entry.getValue(), activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment FamilyInputFragment.
     */
    public static Fragment newInstance() {
        // The arguments bundle is empty; all state comes from the session in onStart().
        FamilyInputFragment fragment = new FamilyInputFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
