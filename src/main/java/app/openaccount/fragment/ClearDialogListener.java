/*
 * Resets the card-loan screen when the clear dialog is confirmed: onPositive() turns off every
 * radio in both static lists, disables each input block through the fragment's set*Enabled
 * helpers, clears shown errors and backgrounds, and resets the "id1-25" fields. Back and negative
 * leave everything unchanged.
 */
package app.openaccount.fragment;

import android.widget.TextView;

import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.FormFieldGroups;

import jp.co.solsanex.openaccount.R;

class ClearDialogListener implements OptionDialogFragment.OptionListener {
	/**
	 * Supplies both the activity and the fragment that onPositive() works on.
	 */
	final ClearButtonListener listener;
	
	ClearDialogListener(ClearButtonListener outer){
		listener = outer;
	}

	@Override
	public void onPositive() {
		// clear other selected items in viewgroup
		for (TextView view : CardLoanInfoFragment.pwebRadioViews) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		}
		for (TextView view : CardLoanInfoFragment.overRadioViews) {
			view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		}
		((TextView) listener.activity.findViewById(R.id.txtCardloanAgree)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		listener.loanFragment.setLimitEnabled( listener.activity, false);
		listener.loanFragment.setSwingEnabled( listener.activity, false);
		listener.loanFragment.setOverEnabled( listener.activity, false, false);
		listener.loanFragment.setOverLimitEnabled( listener.activity, false);
		// Disabling the agreement also removes "conf_agree_cardloan" from the session.
		listener.loanFragment.setCardloanAgreeEnabled(listener.activity, false, false);
		listener.activity.clearErrors();
		BackgroundStyler.setPwebBackgrounds(listener.activity);

		FormFieldGroups.addFieldsForId(listener.loanFragment.formData, "id1-25");
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public void onNegative() {
		
	}

}
