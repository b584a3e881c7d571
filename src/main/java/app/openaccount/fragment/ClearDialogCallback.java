package app.openaccount.fragment;

import android.widget.TextView;

import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import jp.co.solsanex.openaccount.R;

/** 入力画面 本人情報 「クリア」 ダイアログのコールバック */
class ClearDialogCallback implements OptionDialogFragment.OptionListener {
    final ClearClickListener listener;

    ClearDialogCallback(final ClearClickListener lstn) {
        listener = lstn;
    }

    @Override
    public void onNegative() {}

    @Override
    public void onPositive() {
        // クリア処理開始
        for(Map.Entry<String, Integer> e : listener.fragment.fieldIds.entrySet()) {
            listener.activity.clearEditText(e.getValue());
        }
        ApplyFormHelper.setupOptionSpinner(listener.activity, listener.fragment.session.getMaster().getNengoItems(), "birth_nengo", R.id.spnBirthNengo, "", listener.fragment.a(R.string.spinner_title_nengo), true);
        // Each entry is cast to Integer, so the list may hold only view ids.
        for (Object id : listener.sexIds) {
            ((TextView)listener.activity.findViewById((Integer)id)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
        }
        listener.activity.clearErrors();
        BackgroundStyler.setPersonBackgrounds(listener.activity);
        FormFieldGroups.addFieldsForId(listener.fragment.session, "id1-08");
        // Runs after the spinner is reset with "", so the session era ends as "A", matching what
        // T() sets.
        listener.fragment.session.setValue("birth_nengo", "A");
    }

    @Override
    public void onBack() {}
}
