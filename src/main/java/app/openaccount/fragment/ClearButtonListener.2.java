package app.openaccount.fragment;

import android.view.View;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

class ClearButtonListener implements View.OnClickListener {
    final JobInfoFragment fragment;
    final OpenAccountActivity activity;

    ClearButtonListener(JobInfoFragment f, OpenAccountActivity a) {
        fragment = f;
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // The click only asks for confirmation. All clearing is done by
        // ClearConfirmListener.onPositive.
        OptionDialogFragment dlg = OptionDialogFragment.newInstance("", fragment.a(R.string.cmn_dlg_clear), 3);
        dlg.setListener(new ClearConfirmListener(this));
        activity.showDialogWithTag(dlg, "MessageDialogFragment");
    }
}
