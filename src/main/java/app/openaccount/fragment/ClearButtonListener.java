/*
 * Shows a confirmation dialog for clearing the form on whichever input fragment this listener was
 * built for, and gives that dialog a callback that holds this listener. Each constructor sets one
 * fragment field and leaves the others null. onClick checks them in a fixed order and falls back
 * to the address fragment when none of the other five is set. Every branch builds the dialog from
 * the same shared clear message and the same third argument, then shows it through the activity
 * under the tag MessageDialogFragment. The callbacks read this listener's package-private fields,
 * so those fields must stay visible to them.
 */
package app.openaccount.fragment;

import android.view.View;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Asks for confirmation before clearing the form. The clearing itself is done in
 * ClearConfirmListener.
 * Each constructor binds the listener to one fragment; onClick branches on which one was given.
 */
class ClearButtonListener implements View.OnClickListener {
	/**
	 * Set only by the address constructor. onClick uses it when every other fragment field is
	 * null, and ClearConfirmListener checks it to pick its address-clearing path.
	 */
	InputShareAddressFragment fragment;
	final OpenAccountActivity activity;
	JobInfoFragment jobFragment;
	CardLoanInfoFragment loanFragment;
	JobInfoFragment2 jobFragment2;
	/**
	 * Stored by the NextScreenFragment constructor; no method in this class reads it.
	 */
	List list;
	NextScreenFragment nextFragment;
	JcbDebitInputFragment jcbFragment;
	/**
	 * Stored by the JcbDebitInputFragment constructor; no method in this class reads it.
	 */
	List captionIds;

	ClearButtonListener(InputShareAddressFragment fragm,OpenAccountActivity acv) {
		fragment = fragm;
		activity = acv;
	}

    ClearButtonListener(JobInfoFragment f, OpenAccountActivity a) {
        jobFragment = f;
        activity = a;
    }

	ClearButtonListener(CardLoanInfoFragment frag, OpenAccountActivity act) {
		loanFragment = frag;
		activity = act;
	}

    ClearButtonListener(JobInfoFragment2 fragment, OpenAccountActivity activity) {
        this.jobFragment2 = fragment;
        this.activity = activity;
    }

    ClearButtonListener(NextScreenFragment fragment, List list, OpenAccountActivity activity) {
        super();
        this.nextFragment = fragment;
        this.list = list;
        this.activity = activity;
    }

	ClearButtonListener(JcbDebitInputFragment fragment, OpenAccountActivity activity, List captionIds) {
		this.jcbFragment = fragment;
		this.activity = activity;
		this.captionIds = captionIds;
	}

	/**
	 * The checks run in this order and each one returns. If a listener were built without any
	 * fragment, it would reach the address path with a null fragment.
	 */
	public void onClick(View v) {
		if (jobFragment != null) {
			onClickJobInfo(v);
			return;
		}
		if (loanFragment != null) {
			onClickCardLoanInfo(v);
			return;
		}
		if (jobFragment2 != null) {
			onClickJobInfo2(v);
			return;
		}
		if (nextFragment != null) {
			onClickNextScreen(v);
			return;
		}
		if (jcbFragment != null) {
			onClickJcbDebitInput(v);
			return;
		}

		// 確認ダイアログ表示
		String msg = fragment.getString(R.string.cmn_dlg_clear);

		// クリアボタン押下
		final OptionDialogFragment msgDialog = OptionDialogFragment.newInstance("", msg,
				3);


		// fragment is non-null here, so ClearConfirmListener stores this listener as clearButton
		// and clears the address screen on confirmation.
		msgDialog.setListener(new ClearConfirmListener(this));
		activity.showDialogWithTag(msgDialog, "MessageDialogFragment");
	}

    private void onClickJobInfo(View v) {
        OptionDialogFragment dlg = OptionDialogFragment.newInstance("", jobFragment.getString(R.string.cmn_dlg_clear), 3);
        // fragment is null for this listener, so ClearConfirmListener stores it as buttonListener
        // and its onPositive clears the job-info fields.
        dlg.setListener(new ClearConfirmListener(this));
        activity.showDialogWithTag(dlg, "MessageDialogFragment");
    }

	private void onClickCardLoanInfo(View v) {
		OptionDialogFragment dialog = OptionDialogFragment.newInstance("", loanFragment.getString(R.string.cmn_dlg_clear), 3);
		// The card-loan screen gets its own callback class instead of ClearConfirmListener.
		dialog.setListener(new ClearDialogListener(this));
		activity.showDialogWithTag(dialog, "MessageDialogFragment");
	}

    private void onClickJobInfo2(View v) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance("", jobFragment2.getString(R.string.cmn_dlg_clear),
                3);
        // The second job-info screen uses ClearConfirmCallback, not the ClearConfirmListener used
        // by the first.
        dialog.setListener(new ClearConfirmCallback(this));
        activity.showDialogWithTag(dialog, "MessageDialogFragment");
    }

    private void onClickNextScreen(View v) {
        // ダイアログを出す
        OptionDialogFragment df = OptionDialogFragment.newInstance("", nextFragment.getString(R.string.cmn_dlg_clear), 3);
        df.setListener(new ClearDialogCallback(this));
        activity.showDialogWithTag(df, "MessageDialogFragment");
    }

	private void onClickJcbDebitInput(View v) {

		//「クリア」の確認ダイアログを表示
		OptionDialogFragment dialogFragment = OptionDialogFragment.newInstance("", jcbFragment.getString(R.string.cmn_dlg_clear), 3);
		// Uses the same callback class as the next-screen branch; both receive this listener as
		// their only argument.
		dialogFragment.setListener(new ClearDialogCallback(this));
		activity.showDialogWithTag(dialogFragment, "MessageDialogFragment");

	}
}
