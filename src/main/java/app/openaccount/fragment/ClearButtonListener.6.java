package app.openaccount.fragment;

import android.view.View;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Only opens the confirmation dialog; the clearing itself is done in
 * ClearDialogCallback.onPositive. captionIds is a raw List, which ClearDialogCallback casts to
 * List<Integer>.
 */
class ClearButtonListener implements View.OnClickListener {

	final JcbDebitInputFragment fragment;
	final OpenAccountActivity activity;
	final List captionIds;

	ClearButtonListener(JcbDebitInputFragment fragment, OpenAccountActivity activity, List captionIds) {
		this.fragment = fragment;
		this.activity = activity;
		this.captionIds = captionIds;
	}

	@Override
	public void onClick(View v) {

		//「クリア」の確認ダイアログを表示
		OptionDialogFragment dialogFragment = OptionDialogFragment.newInstance("", fragment.getString(R.string.cmn_dlg_clear), 3);
		dialogFragment.setListener(new ClearDialogCallback(this));
		activity.showDialogWithTag(dialogFragment, "MessageDialogFragment");

	}

}
