package app.openaccount.fragment;

import android.view.View;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Asks for confirmation before clearing the form. The clearing itself is done in
 * ClearConfirmListener.
 */
class ClearButtonListener implements View.OnClickListener {
	final InputShareAddressFragment fragment;
	final OpenAccountActivity activity;

	ClearButtonListener(InputShareAddressFragment fragm,OpenAccountActivity acv) {
		fragment = fragm;
		activity = acv;
	}

	public void onClick(View v) {

		// 確認ダイアログ表示
		String msg = fragment.a(R.string.cmn_dlg_clear);

		// クリアボタン押下
		final OptionDialogFragment msgDialog = OptionDialogFragment.newInstance("", msg,
				3);


		// The actual clearing is deferred until the user confirms in the dialog.
		msgDialog.setListener(new ClearConfirmListener(this));
		activity.showDialogWithTag(msgDialog, "MessageDialogFragment");
	}
}
