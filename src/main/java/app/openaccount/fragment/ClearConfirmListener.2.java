package app.openaccount.fragment;

import java.util.Map;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;

class ClearConfirmListener implements OptionDialogFragment.OptionListener {
    final ClearButtonListener buttonListener;

    ClearConfirmListener(ClearButtonListener b) {
        buttonListener = b;
    }

    @Override
    public void onPositive() {
        for (Map.Entry<String, Integer> jobField : buttonListener.fragment.jobFieldIds.entrySet()) {
            buttonListener.activity.clearEditText(jobField.getValue());
        }

        // reset the state
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity, buttonListener.fragment.store.getMasterData().getStateList(), "job_address1", R.id.spnJobState,
                "", buttonListener.fragment.a(R.string.spinner_title_state), true);

        buttonListener.activity.clearErrors();
        BackgroundStyler.setSchoolBackgrounds(buttonListener.activity);

        FormFieldGroups.addFieldsForId(buttonListener.fragment.store, "id1-10-2-1");
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onBack() {
    }
}
