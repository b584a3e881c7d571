package app.openaccount.fragment;

import android.view.View;

import app.openaccount.dialog.OptionDialogFragment;

import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Asks for confirmation first. The reset itself runs only in ClearDialogListener.onPositive.
 */
class ClearButtonListener implements View.OnClickListener {
	
	final CardLoanInfoFragment fragment;
	final OpenAccountActivity activity;
	
	ClearButtonListener(CardLoanInfoFragment frag, OpenAccountActivity act) {
		fragment = frag;
		activity = act;
	}

	@Override
	public void onClick(View v) {
		OptionDialogFragment dialog = OptionDialogFragment.newInstance("", fragment.a(R.string.cmn_dlg_clear), 3);
		dialog.setListener(new ClearDialogListener(this));
		activity.showDialogWithTag(dialog, "MessageDialogFragment");
	}
}
