package app.openaccount.fragment;

import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import jp.co.solsanex.openaccount.R;

/**
 * A positive answer resets every input on the job screen. A negative answer or back leaves input
 * untouched.
 */
class ClearConfirmCallback implements OptionDialogFragment.OptionListener {

    final ClearButtonListener buttonListener;

    ClearConfirmCallback(ClearButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onPositive() {
        // Clears only the text fields registered in jobFieldIds.
        for (Map.Entry<String, Integer> field: buttonListener.fragment.jobFieldIds.entrySet()) {
            buttonListener.activity.clearEditText(field.getValue());
        }
        // Every spinner is rebuilt with an empty selection, including the detail spinners when
        // skipJobDetails has hidden them.
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.fragment.sessionStore.getCatalog().getEraList(),
                "job_nengo", R.id.spnJoinedPeriodNengo, "",
                buttonListener.fragment.a(R.string.spinner_title_nengo), true);
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.fragment.sessionStore.getCatalog().getBusinessList(),
                "job_jigyou", R.id.spnBusiness, "",
                buttonListener.fragment.a(R.string.spinner_title_business), true);
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.fragment.sessionStore.getCatalog().getEmployeeCountList(),
                "job_jugyouin", R.id.spnNumEmploy, "",
                buttonListener.fragment.a(R.string.spinner_title_num_employ), true);
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.fragment.sessionStore.getCatalog().getCapitalList(),
                "job_shihon", R.id.spnNumCapital, "",
                buttonListener.fragment.a(R.string.spinner_title_num_capital), true);
        // エラー隠す
        buttonListener.activity.hideErrors();
        // 背景をリセット
        BackgroundStyler.setCompanyBackgrounds(buttonListener.activity,
                buttonListener.fragment.skipJobDetails);
        // Runs after the views are reset. job_nengo is set to "A" last so that it matches the
        // value T puts in on setup.
        FormFieldGroups.addFieldsForId(buttonListener.fragment.sessionStore, "id1-14");
        buttonListener.fragment.sessionStore.putFormValue("job_nengo", "A");
    }

    @Override
    public void onNegative() { }

    @Override
    public void onBack() { }
}
