package app.openaccount.fragment;

import android.widget.TextView;

import java.util.List;

import app.account.form.FormFieldGroups;
import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;

/**
 * Handles the clear confirmation. Back and negative leave the form as it is.
 */
class ClearDialogCallback implements OptionDialogFragment.OptionListener {

    final ClearButtonListener listener;

    ClearDialogCallback(ClearButtonListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onPositive() {
        // Each id must belong to a TextView option, the same list that was built in
        // NextScreenFragment.T().
        for (int id : (List<Integer>) listener.list) {
            TextView txtButton = (TextView) listener.activity.findViewById(id);
            txtButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }

        TextView txtDebitAgree = (TextView) listener.activity.findViewById(R.id.txtDebitAgree);
        txtDebitAgree.setTag("NO");
        txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
        // Disables the agreement view and sets "conf_agree_cardloan" to "NO". This uses
        // fragment.settings, which T() must already have assigned.
        listener.fragment.updateAgreeView(listener.activity, false, false);

        listener.activity.clearErrors();
        BackgroundStyler.setCarrierBackgrounds((listener.activity));
        // Runs last, after the on-screen state and errors have been reset.
        FormFieldGroups.addFieldsForId(listener.fragment.settings, "id1-24");
    }

    @Override
    public void onNegative() {
    }
}
