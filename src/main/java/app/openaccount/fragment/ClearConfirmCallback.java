/*
 * Resets a form once the user confirms the clear dialog. When built with a ClearButtonListener,
 * onPositive runs the job-info reset. Otherwise it runs the share-contact reset, which reaches
 * that fragment's views, adapter, selection map and session through the ClearClickListener's owner
 * field. Both resets empty text fields, set spinners up again with an empty selection, clear the
 * activity's errors, restore backgrounds and finally call FormFieldGroups.addFieldsForId on the
 * session. onNegative and onBack do nothing.
 */
package app.openaccount.fragment;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import jp.co.solsanex.openaccount.R;

/**
 * Each constructor binds the callback to one clear listener; onPositive branches on which one was given.
 */
class ClearConfirmCallback implements OptionDialogFragment.OptionListener {
    /**
     * Only one of these two is set, by whichever constructor ran; onPositive tests buttonListener
     * first.
     */
    ClearClickListener listener;
    ClearButtonListener buttonListener;

    ClearConfirmCallback(ClearClickListener listener) {
        this.listener = listener;
    }

    ClearConfirmCallback(ClearButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onPositive() {
        if (buttonListener != null) {
            onPositiveJobInfo2();
            return;
        }
        //各入力項目の値をdefaultに戻す
        for (Map.Entry<String, Integer> e : listener.owner.fieldIdByKey.entrySet()) {
            // Only the edit-text ids from fieldIdByKey are used, so this loop empties the views
            // and leaves the session values alone.
            listener.activity.clearEditText(e.getValue());
        }
        //各ラジオボタンの選択状態　X
        for (Object _id : listener.radioIds) {
            // radioIds is an untyped List of Integer, so each entry is unboxed by the cast before
            // findViewById. Every id must name a TextView or the cast fails.
            final TextView _view = (TextView) listener.activity.findViewById((int) _id);
            _view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        //各チェックボックスの選択状態　X
        for (TextView _view : listener.owner.purposeViews) {
            _view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }
        //各スピナー項目＜ID＞　非活性　edt
        listener.owner.highAdapter.clear();
        // Emptying the adapter removes even the select prompt. This is the same state onStart and
        // the purpose click handler leave when no purpose is checked.
        listener.owner.highAdapter.notifyDataSetChanged();
        listener.frequencySpinner.setClickable(false);
        listener.amountSpinner.setClickable(false);
        listener.highSpinner.setClickable(false);

        // Must be cleared together with the checkboxes. The purpose click handler treats a row
        // whose key is still in selectedItems as checked, and would uncheck it on the next tap.
        listener.owner.selectedItems.clear();

        //取引頻度＜ID＞ - 未選択をセットし、活性
        ApplyFormHelper.setupOptionSpinner(listener.activity, listener.owner.formData.getCatalog().getFrequencyOptions(), "deal_purpose_frequency", R.id.spnPurposeFrequency,
                "", listener.owner.getString(R.string.spinner_title_dp_frequency), true);

        //取引額＜ID＞ - 未選択をセットし、活性
        ApplyFormHelper.setupOptionSpinner(listener.activity, listener.owner.formData.getCatalog().getAmountOptions(), "deal_purpose_amount", R.id.spnPurposeAmount,
                "", listener.owner.getString(R.string.spinner_title_dp_amount), true);

        // Backgrounds are restored after errors are cleared. The list gathers the purpose rows,
        // the confirm row and every fund-type checkbox, and the loop unchecks each fund-type box
        // on the way.
        listener.activity.clearErrors();
        List<TextView> views = new ArrayList<>();
        views.addAll(listener.owner.purposeViews);
        views.add(listener.owner.confirmView);
        for(Map.Entry<Integer, List<TextView>> data : listener.owner.fundTypeViews.entrySet()){
            for (TextView _view : data.getValue()) {
                _view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
            }
            views.addAll(data.getValue());
        }
        BackgroundStyler.setPurposeBackgrounds(listener.activity,views);

        // Runs last, after every view is reset. Its effect on the session is set by
        // FormFieldGroups for the id1-11 key.
        FormFieldGroups.addFieldsForId(listener.owner.formData, "id1-11");
    }

    private void onPositiveJobInfo2() {
        // Job-info reset. It empties each edit text listed in jobFieldIds, then sets up the era,
        // business, employee-count and capital spinners again with an empty selection from the
        // session catalog.
        for (Map.Entry<String, Integer> field: buttonListener.jobFragment2.jobFieldIds.entrySet()) {
            buttonListener.activity.clearEditText(field.getValue());
        }
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.jobFragment2.sessionStore.getCatalog().getEraList(),
                "job_nengo", R.id.spnJoinedPeriodNengo, "",
                buttonListener.jobFragment2.getString(R.string.spinner_title_nengo), true);
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.jobFragment2.sessionStore.getCatalog().getBusinessList(),
                "job_jigyou", R.id.spnBusiness, "",
                buttonListener.jobFragment2.getString(R.string.spinner_title_business), true);
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.jobFragment2.sessionStore.getCatalog().getEmployeeCountList(),
                "job_jugyouin", R.id.spnNumEmploy, "",
                buttonListener.jobFragment2.getString(R.string.spinner_title_num_employ), true);
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity,
                buttonListener.jobFragment2.sessionStore.getCatalog().getCapitalList(),
                "job_shihon", R.id.spnNumCapital, "",
                buttonListener.jobFragment2.getString(R.string.spinner_title_num_capital), true);
        // エラー隠す
        buttonListener.activity.clearErrors();
        // 背景をリセット
        BackgroundStyler.setCompanyBackgrounds(buttonListener.activity,
                buttonListener.jobFragment2.skipJobDetails);
        // Runs after the views are reset. job_nengo is set to "A" last so that it matches the
        // value onStart puts in on setup.
        FormFieldGroups.addFieldsForId(buttonListener.jobFragment2.sessionStore, "id1-14");
        buttonListener.jobFragment2.sessionStore.putFormValue("job_nengo", "A");
    }

    /**
     * Back and negative leave every field and selection as it was.
     */
    @Override
    public void onBack() {

    }

    @Override
    public void onNegative() {

    }
}
