package app.openaccount.fragment;

import android.widget.TextView;

import java.util.Map;

import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.BackgroundStyler;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import jp.co.solsanex.openaccount.R;

class ClearConfirmListener implements OptionDialogFragment.OptionListener {
    final ClearClickListener clickListener;

    ClearConfirmListener(ClearClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive() {

        for (Map.Entry<String, Integer> entry : clickListener.fragment.fieldIds.entrySet()) {
            // Skips the income field only when it is the locked "0" field, so that fixed value
            // survives a clear.
            if (clickListener.fragment.incomeVisible &&
                    !clickListener.fragment.incomeEditable &&
                    entry.getValue().equals(R.id.edtIncome)) {
                continue;
            }

            clickListener.activity.clearEditText(entry.getValue());
        }

        TextView radio;
        for (Object o : clickListener.maritalIds) {
            // The lists are raw, so they must hold only Integer ids or this cast fails.
            int resId = (int) o;
            radio = (TextView) clickListener.activity.findViewById(resId);
            radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        for (Object o : clickListener.loanIds) {
            int resId = (int) o;
            radio = (TextView) clickListener.activity.findViewById(resId);
            radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }

        // An empty selected value resets the spinner to its title.
        ApplyFormHelper.setupOptionSpinner(clickListener.activity, clickListener.fragment.store.getCatalog().getHouseOptions(),
                "deal_purpose_house", R.id.spnHouse, "",
                clickListener.fragment.getString(R.string.spinner_title_dwelling), true);

        ApplyFormHelper.setupOptionSpinner(clickListener.activity, clickListener.fragment.store.getCatalog().getEraOptions(),
                "deal_purpose_live_start_nengo", R.id.spnStartLivingNengo, "",
                clickListener.fragment.getString(R.string.spinner_title_nengo), true);

        clickListener.activity.clearErrors();
        BackgroundStyler.setLoanBackgrounds(clickListener.activity,
                clickListener.fragment.incomeVisible);

        FormFieldGroups.addFieldsForId(clickListener.fragment.store, "id1-15");
        // Written after the group reset, so the stored era ends as "A", the same as on entry.
        clickListener.fragment.store.putFormValue("deal_purpose_live_start_nengo", "A");

        if (clickListener.fragment.incomeVisible &&
                !clickListener.fragment.incomeEditable) {
            // Restores the locked income "0" after the reset, keeping the session in line with the
            // untouched field.
            clickListener.fragment.store.putFormValue("deal_purpose_income", "0");
        }
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onBack() {

    }
}
