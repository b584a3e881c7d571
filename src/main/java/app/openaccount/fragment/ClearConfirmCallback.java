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

class ClearConfirmCallback implements OptionDialogFragment.OptionListener {
    final ClearClickListener listener;

    ClearConfirmCallback(ClearClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs only on confirmation. The back and negative callbacks leave the form as it is.
     */
    @Override
    public void onPositive() {
        //各入力項目の値をdefaultに戻す
        for (Map.Entry<String, Integer> e : listener.owner.fieldIdByKey.entrySet()) {
            listener.activity.clearEditText(e.getValue());
        }
        //各ラジオボタンの選択状態　X
        for (Object _id : listener.radioIds) {
            final TextView _view = (TextView) listener.activity.findViewById((int) _id);
            _view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        //各チェックボックスの選択状態　X
        for (TextView _view : listener.owner.purposeViews) {
            _view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }
        //各スピナー項目＜ID＞　非活性　edt
        listener.owner.highAdapter.clear();
        listener.owner.highAdapter.notifyDataSetChanged();
        listener.frequencySpinner.setClickable(false);
        listener.amountSpinner.setClickable(false);
        listener.highSpinner.setClickable(false);

        // Emptied so the next purpose click rebuilds the high list from nothing, matching the
        // unchecked rows.
        listener.owner.selectedItems.clear();

        //取引頻度＜ID＞ - 未選択をセットし、活性
        ApplyFormHelper.setupOptionSpinner(listener.activity, listener.owner.formData.getCatalog().getFrequencyOptions(), "deal_purpose_frequency", R.id.spnPurposeFrequency,
                "", listener.owner.a(R.string.spinner_title_dp_frequency), true);

        //取引額＜ID＞ - 未選択をセットし、活性
        ApplyFormHelper.setupOptionSpinner(listener.activity, listener.owner.formData.getCatalog().getAmountOptions(), "deal_purpose_amount", R.id.spnPurposeAmount,
                "", listener.owner.a(R.string.spinner_title_dp_amount), true);

        listener.activity.clearErrors();
        // After clearErrors, the styler resets the purpose rows, the confirmation row and every
        // fund-type checkbox together.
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

        FormFieldGroups.addFieldsForId(listener.owner.formData, "id1-11");
    }

    @Override
    public void onBack() {

    }

    @Override
    public void onNegative() {

    }
}
