package app.openaccount.fragment;

import android.view.View;
import android.widget.Spinner;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Keeps the spinners and radio ids set up in T() so the confirm callback can reset them. The form
 * is cleared only after the dialog's positive button.
 */
class ClearClickListener implements View.OnClickListener {

    final List radioIds;
    final ShareContactFragment owner;
    final OpenAccountActivity activity;
    final Spinner highSpinner;
    final Spinner frequencySpinner;
    final Spinner amountSpinner;

    ClearClickListener(ShareContactFragment owner, OpenAccountActivity activity, List radioIds, Spinner highSpinner, Spinner frequencySpinner, Spinner amountSpinner)
    {
        this.owner = owner;
        this.activity = activity;
        this.radioIds = radioIds;
        this.highSpinner = highSpinner;
        this.frequencySpinner = frequencySpinner;
        this.amountSpinner = amountSpinner;
    }
    @Override
    public void onClick(View v)
    {
        OptionDialogFragment fg = OptionDialogFragment.newInstance("", owner.a(R.string.cmn_dlg_clear), 3);
        fg.setListener(new ClearConfirmCallback(this));
        activity.showDialogWithTag(fg, "MessageDialogFragment");
    }
}
