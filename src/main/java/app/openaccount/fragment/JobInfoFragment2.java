/*
 * Collects workplace details: the joining date (era, year and month) and, unless skipped, business
 * type, employee count and capital, all kept in the shared DocumentSession. onStart may set
 * skipJobDetails from the apply type, the special-company check and the job code, then fills the
 * spinners and edit texts from the session and wires Next and Clear. The two edit texts are
 * written back to the session only in onPause, through jobFieldIds. Next runs validateInputs,
 * which collects error messages and restyles each section via checkRequired, and moves on to
 * FamilyInputFragment only when no error remains.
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

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 勤務先情報入力画面(ID-1-14). */
public class JobInfoFragment2 extends Fragment {

    /**
     * Assigned in onStart and read by validateInputs, the click handlers and onPause; null until
     * the first start.
     */
    DocumentSession sessionStore = null;
    /**
     * Maps session keys to the EditText ids whose text onPause copies back into the session; built
     * in onStart.
     */
    Map<String, Integer> jobFieldIds = null;
    /**
     * When true, the business, employee and capital inputs are hidden, left out of validation and
     * removed from the session on Next. onStart only ever sets it to true.
     */
    boolean skipJobDetails = false;

    /**
     * インスタンス生成.
     *
     * @return フラグメント
     */
    public static Fragment newInstance() {

        Fragment fragment = new JobInfoFragment2();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        return inflater.inflate(R.layout.frg_input_credit_job, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 画面表示ログの送信
        DocumentSession session = BaseActivity.getSession();
        String type = session.getFormValue("conf_applyType");
        String screenId;
        Bundle bundle = new Bundle();
        // Unlike the capture screens, an empty apply type is still logged here. For example,
        // entry_work at a special company gives screen_type 04 with screen_id 4-6, entry_work
        // otherwise gives 02 with 2-6, and any other value, empty included, gives 01 with 1-6.
        if ("entry_work".equals(type)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                screenId = "4-6";
            } else {
                bundle.putString("screen_type", "02");
                screenId = "2-6";
            }
        } else {
            bundle.putString("screen_type", "01");
            screenId = "1-6";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_name", "勤務先情報入力画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        sessionStore = BaseActivity.getSession();

        TextView txtHeadTitle = (TextView)activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_114);

        // 画面履歴に登録
        activity.pushHistory(JobInfoFragment2.class.getName());

        // Only the two text fields are listed, so onPause saves just the joined year and month;
        // the spinners are not part of this map.
        jobFieldIds = new HashMap<>();
        jobFieldIds.put("job_yy", R.id.edtJoinedPeriodYear);
        jobFieldIds.put("job_mm", R.id.edtJoinedPeriodMonth);

        String applyType = sessionStore.getFormValue("conf_applyType");
        String job = sessionStore.getFormValue("job");
        // Details are skipped only when all three conditions hold: the apply type is not
        // entry_general, the company is not special, and job is 12. For example, entry_work with
        // job 12 at an ordinary company skips them, while entry_general with job 12 does not.
        if (!"entry_general".equals(applyType) && !activity.isSpecialCompany(sessionStore)) {
            if ("12".equals(job)) {
                skipJobDetails = true;
            }
        }

        // 年号設定
        if (TextUtils.isEmpty(sessionStore.getFormValue("job_nengo"))) {
            // An empty era is defaulted to A before the era spinner is built, so the spinner is
            // given A as its initial selection.
            sessionStore.putFormValue("job_nengo", "A");
        }

        ApplyFormHelper.setupOptionSpinner(activity,
                sessionStore.getCatalog().getEraOptionList(),
                "job_nengo", R.id.spnJoinedPeriodNengo, sessionStore.getFormValue("job_nengo"),
                getString(R.string.spinner_title_nengo), true);

        // Both edit texts are refilled from the session on each start, restoring what the last
        // onPause stored.
        EditText edtJoinedPeriodYear = (EditText) activity.findViewById(R.id.edtJoinedPeriodYear);
        edtJoinedPeriodYear.setText(sessionStore.getFormValue("job_yy"));
        EditText edtJoinedPeriodMonth = (EditText) activity.findViewById(R.id.edtJoinedPeriodMonth);
        edtJoinedPeriodMonth.setText(sessionStore.getFormValue("job_mm"));

        if (skipJobDetails) {
            // 年、月だけを表示
            activity.findViewById(R.id.lytJobInfo).setVisibility(View.GONE);
            // With only the date section left, it gets bg_low_half_white instead of the full
            // form's bg_land_white.
            activity.findViewById(R.id.lytJoined).setBackgroundResource(R.drawable.bg_low_half_white);
        } else {
            activity.findViewById(R.id.lytJoined).setBackgroundResource(R.drawable.bg_land_white);

            ApplyFormHelper.setupOptionSpinner(activity,
                    sessionStore.getCatalog().getBusinessList(),
                    "job_jigyou", R.id.spnBusiness, sessionStore.getFormValue("job_jigyou"),
                    getString(R.string.spinner_title_business), true);

            ApplyFormHelper.setupOptionSpinner(activity,
                    sessionStore.getCatalog().getEmployeeCountList(),
                    "job_jugyouin", R.id.spnNumEmploy, sessionStore.getFormValue("job_jugyouin"),
                    getString(R.string.spinner_title_num_employ), true);

            ApplyFormHelper.setupOptionSpinner(activity,
                    sessionStore.getCatalog().getCapitalList(),
                    "job_shihon", R.id.spnNumCapital, sessionStore.getFormValue("job_shihon"),
                    getString(R.string.spinner_title_num_capital), true);

            activity.findViewById(R.id.lytJobInfo).setVisibility(View.VISIBLE);
        }

        activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All error messages are shown together, and the user stays on this screen until
                // the list comes back empty.
                List<String> errors = validateInputs();
                if (errors.size() > 0) {
                    activity.showErrors(errors);
                } else {
                    // When details are skipped, any values selected earlier for the three detail
                    // fields are removed so they are not kept in the session.
                    if (skipJobDetails) {
                        sessionStore.removeFormValue("job_jigyou");
                        sessionStore.removeFormValue("job_jugyouin");
                        sessionStore.removeFormValue("job_shihon");
                    }
                    activity.showFragmentWithTag(FamilyInputFragment.newInstance(), FamilyInputFragment.class.getName(), true);
                }
            }
        });

        activity.findViewById(R.id.btnClear).setOnClickListener(new ClearButtonListener(this, activity));
    }

    /**
     * Builds the error list in display order. The era is checked first, the year and month only if
     * the era passed, then the three detail lists unless they are skipped. Each check goes through
     * checkRequired, so calling this also updates section backgrounds.
     */
    private List<String> validateInputs() {
        BaseActivity activity = (BaseActivity) getActivity();
        // birthYear and birthMonth are read straight from the joined-period edit texts, so unsaved
        // typing is validated too.
        String birthYear = activity.getEditText(R.id.edtJoinedPeriodYear);
        String birthMonth = activity.getEditText(R.id.edtJoinedPeriodMonth);
        String joinedPeriodNengo = sessionStore.getFormValue("job_nengo");
        String business = sessionStore.getFormValue("job_jigyou");
        String employees = sessionStore.getFormValue("job_jugyouin");
        String captial = sessionStore.getFormValue("job_shihon");
        String errMsg;

        List<String> errors = new ArrayList<>();

        // The era error message is the entry-date string followed directly by the era string.
        errMsg = Validators.checkSelectedInList(joinedPeriodNengo,
                String.format(
                        "%s%s", getString(R.string.err_in_entry_date), getString(R.string.err_in_era)),
                activity, sessionStore.getCatalog().getEraList());
        // The date check runs only when the era check passed, because it needs the era value. This
        // means the joined section contributes at most one error.
        if (!checkRequired(errMsg, R.id.lytJoined, errors)) {
            errMsg = Validators.checkBirthYear(joinedPeriodNengo,
                    getString(R.string.err_in_entry_date), activity, birthYear, birthMonth);
            checkRequired(errMsg, R.id.lytJoined, errors);
        }

        if (!skipJobDetails) {
            errMsg = Validators.checkSelectedInList(business,
                    getString(R.string.err_in_business),
                    activity, sessionStore.getCatalog().getBusinessList());
            checkRequired(errMsg, R.id.lytBusiness, errors);

            errMsg = Validators.checkSelectedInList(employees,
                    getString(R.string.err_in_employees),
                    activity, sessionStore.getCatalog().getEmployeeCountList());
            checkRequired(errMsg, R.id.lytNumEmploy, errors);

            errMsg = Validators.checkSelectedInList(captial,
                    getString(R.string.err_in_captal),
                    activity, sessionStore.getCatalog().getCapitalList());
            checkRequired(errMsg, R.id.lytNumCapital, errors);
        }

        return errors;
    }

    // エラーがあればリストに追加し、背景を更新する。エラーありの場合true
    private boolean checkRequired(String msg, int styleViewId, List<String> errors) {
        // The background is restyled on both outcomes, so a section marked as an error before is
        // reset once its value passes. skipJobDetails is passed through to BackgroundStyler as
        // well.
        boolean rc = false;
        if (! TextUtils.isEmpty(msg)) {
            errors.add(msg);
            rc = true;
        }
        BackgroundStyler.setJoinedBackground(styleViewId, getActivity(), rc, skipJobDetails);
        return rc;
    }

    @Override
    public void onPause() {
        super.onPause();
        BaseActivity activity = (BaseActivity) getActivity();
        // Runs on every pause, including when Next opens the following screen, so year and month
        // text typed since the last start is kept in the session whether or not validation passed.
        for (Map.Entry<String, Integer> field : jobFieldIds.entrySet()) {
            FormFieldGroups.putStringResource(sessionStore, field.getKey(), field.getValue(), activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
