package app.openaccount.fragment;

import android.view.View;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

class ClearClickListener implements View.OnClickListener {
    final CardInfoFragment fragment;
    final OpenAccountActivity activity;
    final List cashViewIds;

    ClearClickListener(CardInfoFragment fragment, OpenAccountActivity activity, List cashViewIds) {
        this.fragment = fragment;
        this.activity = activity;
        this.cashViewIds = cashViewIds;
    }

    @Override
    public void onClick(View v) {
        // The clear runs only from ClearDialogCallback.onPositive after the user confirms. Cancel
        // or back leaves every field as it is.
        OptionDialogFragment fragment2 = OptionDialogFragment.newInstance(
                "", this.fragment.a(R.string.cmn_dlg_clear),
                3);
        fragment2.setListener(new ClearDialogCallback(this));
        activity.showDialogWithTag(
                fragment2,
                "MessageDialogFragment");
    }
}
