package app.openaccount.fragment;

import android.view.View;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Keeps the two radio id lists so the confirm step can turn those buttons off.
 */
class ClearClickListener implements View.OnClickListener {
    final FamilyInputFragment fragment;
    final OpenAccountActivity activity;
    final List maritalIds;
    final List loanIds;

    ClearClickListener(FamilyInputFragment fragment, OpenAccountActivity activity, List maritalIds, List loanIds) {
        this.fragment = fragment;
        this.activity = activity;
        this.maritalIds = maritalIds;
        this.loanIds = loanIds;
    }

    @Override
    public void onClick(View v) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                "",
                fragment.getString(R.string.cmn_dlg_clear),
                3);
        // Nothing is cleared here. ClearConfirmListener clears the form only on a positive answer.
        dialog.setListener(new ClearConfirmListener(this));
        activity.showDialogWithTag(dialog, "MessageDialogFragment");

    }
}
