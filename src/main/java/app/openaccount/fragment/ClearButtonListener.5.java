package app.openaccount.fragment;

import android.view.View;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Only asks for confirmation. The actual reset happens in ClearDialogCallback.onPositive, which
 * casts list to List<Integer> of option view ids.
 */
class ClearButtonListener implements android.view.View.OnClickListener {
    ClearButtonListener(NextScreenFragment fragment, List list, OpenAccountActivity activity) {
        super();
        this.fragment = fragment;
        this.list = list;
        this.activity = activity;
    }

    final List list;
    final OpenAccountActivity activity;
    final NextScreenFragment fragment;

    @Override
    public void onClick(View v) {
        // ダイアログを出す
        OptionDialogFragment df = OptionDialogFragment.newInstance("", fragment.a(R.string.cmn_dlg_clear), 3);
        df.setListener(new ClearDialogCallback(this));
        activity.showDialogFragment(df, "MessageDialogFragment");
    }
}
