package app.openaccount.fragment;

import android.view.View;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Only asks for confirmation. The actual clearing happens in ClearConfirmCallback after a positive
 * answer.
 */
class ClearButtonListener implements View.OnClickListener {

    final JobInfoFragment2 fragment;
    final OpenAccountActivity activity;

    /**
     * Keeps the fragment and activity so the callback can reach the fragment's fields and views.
     */
    ClearButtonListener(JobInfoFragment2 fragment, OpenAccountActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance("", fragment.a(R.string.cmn_dlg_clear),
                3);
        dialog.setListener(new ClearConfirmCallback(this));
        activity.showDialogWithTag(dialog, "MessageDialogFragment");
    }
}
