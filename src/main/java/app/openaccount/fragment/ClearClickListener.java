/*
 * Asks for confirmation before the Clear button resets one of several entry screens. Each
 * constructor sets one fragment field, plus the activity and whatever view ids or spinners that
 * screen passes in. onClick checks the PersonInfo, FamilyInput and CardInfo fragments in that
 * order; when none is set, it serves the ShareContactFragment screen. Every branch shows an
 * OptionDialogFragment under the tag MessageDialogFragment and gives it a callback that holds this
 * listener. The reset runs in that callback and reads this listener's fields.
 */
package app.openaccount.fragment;

import android.view.View;
import android.widget.Spinner;

import java.util.List;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Keeps the spinners and radio ids set up in onStart() so the confirm callback can reset them. The form
 * is cleared only after the dialog's positive button.
 * Each constructor binds the listener to one fragment; onClick branches on which one was given.
 */
class ClearClickListener implements View.OnClickListener {

    /**
     * Radio view ids of the share-contact screen, held as Integer values; ClearConfirmCallback
     * casts them back to int.
     */
    List radioIds;
    ShareContactFragment owner;
    final OpenAccountActivity activity;
    Spinner highSpinner;
    Spinner frequencySpinner;
    Spinner amountSpinner;
    PersonInfoFragment fragment;
    List sexIds;
    FamilyInputFragment familyFragment;
    List maritalIds;
    List loanIds;
    CardInfoFragment cardFragment;
    List cashViewIds;

    /**
     * Share-contact constructor. It leaves fragment, familyFragment and cardFragment null, which
     * is what sends onClick to its last branch.
     */
    ClearClickListener(ShareContactFragment owner, OpenAccountActivity activity, List radioIds, Spinner highSpinner, Spinner frequencySpinner, Spinner amountSpinner)
    {
        this.owner = owner;
        this.activity = activity;
        this.radioIds = radioIds;
        this.highSpinner = highSpinner;
        this.frequencySpinner = frequencySpinner;
        this.amountSpinner = amountSpinner;
    }

    /** 入力画面 本人情報 「クリア」 のリスナー */
    ClearClickListener(final PersonInfoFragment frg, final OpenAccountActivity self, List sexIdsVal) {
        fragment = frg;
        activity = self;
        sexIds = sexIdsVal;
    }

    ClearClickListener(FamilyInputFragment fragment, OpenAccountActivity activity, List maritalIds, List loanIds) {
        this.familyFragment = fragment;
        this.activity = activity;
        this.maritalIds = maritalIds;
        this.loanIds = loanIds;
    }

    ClearClickListener(CardInfoFragment fragment, OpenAccountActivity activity, List cashViewIds) {
        this.cardFragment = fragment;
        this.activity = activity;
        this.cashViewIds = cashViewIds;
    }

    @Override
    public void onClick(View v)
    {
        // The order of these null checks decides the branch. Each constructor sets only one
        // fragment field, so at most one check matches.
        if (fragment != null) {
            onClickPersonInfo(v);
            return;
        }
        if (familyFragment != null) {
            onClickFamilyInput(v);
            return;
        }
        if (cardFragment != null) {
            onClickCardInfo(v);
            return;
        }
        // The callback reads owner, radioIds and the three spinners from this listener, so all of
        // them must have been passed to the constructor.
        OptionDialogFragment fg = OptionDialogFragment.newInstance("", owner.getString(R.string.cmn_dlg_clear), 3);
        fg.setListener(new ClearConfirmCallback(this));
        activity.showDialogWithTag(fg, "MessageDialogFragment");
    }

    /**
     * The callback gets this listener, whose fragment and sexIds fields are the only screen fields
     * this constructor set.
     */
    private void onClickPersonInfo(View view) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance("", fragment.getString(R.string.cmn_dlg_clear), 3);
        dialog.setListener(new ClearDialogCallback(this));
        activity.showDialogWithTag(dialog, "MessageDialogFragment");
    }

    private void onClickFamilyInput(View v) {
        OptionDialogFragment dialog = OptionDialogFragment.newInstance(
                "",
                familyFragment.getString(R.string.cmn_dlg_clear),
                3);
        // This branch uses ClearConfirmListener, unlike the other branches.
        dialog.setListener(new ClearConfirmListener(this));
        activity.showDialogWithTag(dialog, "MessageDialogFragment");

    }

    /**
     * Shares ClearDialogCallback with the person-info branch. The dialog is named fragment2
     * because this class already has a field called fragment.
     */
    private void onClickCardInfo(View v) {
        OptionDialogFragment fragment2 = OptionDialogFragment.newInstance(
                "", this.cardFragment.getString(R.string.cmn_dlg_clear),
                3);
        fragment2.setListener(new ClearDialogCallback(this));
        activity.showDialogWithTag(
                fragment2,
                "MessageDialogFragment");
    }
}
