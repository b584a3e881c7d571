package app.openaccount.fragment;

import android.view.View;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/** 入力画面 本人情報 「クリア」 のリスナー */
class ClearClickListener implements View.OnClickListener {
    final PersonInfoFragment fragment;
    final OpenAccountActivity activity;
    final List sexIds;
 
    ClearClickListener(final PersonInfoFragment frg, final OpenAccountActivity self, List sexIdsVal) {
        fragment = frg;
        activity = self;
        sexIds = sexIdsVal;
    }
 
    /**
     * This only asks for confirmation; the fields are emptied in ClearDialogCallback.onPositive.
     * The fragment and activity are kept so that callback can reach them.
     */
    @Override
    public void onClick(View view) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance("", fragment.a(R.string.cmn_dlg_clear), 3);
        dialog.setListener(new ClearDialogCallback(this));
        activity.showDialogWithTag(dialog, "MessageDialogFragment");
    }
}
