package app.openaccount.fragment;

import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import jp.co.solsanex.openaccount.R;

/**
 * Runs when the clear dialog is confirmed. It resets inputs, the card type, radios, spinners and
 * the agreement, then registers field group "id1-24". The fragment and activity are reached
 * through the ClearButtonListener that created it.
 */
class ClearDialogCallback implements OptionDialogFragment.OptionListener {

	final ClearButtonListener parent;

	ClearDialogCallback(ClearButtonListener parent) {
		this.parent = parent;
	}

	//「クリア」
	@Override
	public void onPositive() {
		// 各入力フィールドを初期化
		for (Map.Entry<String, Integer> field : parent.fragment.fieldIds.entrySet()) {
			parent.activity.clearInput(field.getValue());
		}

		// カードタイプの選択を解除する
		for (Integer captionId : (List<Integer>) parent.captionIds) {
			((TextView) parent.activity.findViewById(captionId)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		}
		// Only the card type is removed from the session here. The other fields are reset in the
		// views.
		parent.fragment.session.removeValue("jcbdebit_type");
		parent.activity.findViewById(R.id.cardImage).setVisibility(View.INVISIBLE);

		((TextView)parent.activity.findViewById(R.id.carrierPay)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		((TextView)parent.activity.findViewById(R.id.carrier)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);

		// The spinner is rebuilt with "" as the current value, whereas onStart passes the stored
		// one.
		ApplyFormHelper.setupOptionSpinner(parent.activity, parent.fragment.session.getCatalog().getMobileCarriers(),
                "jcbdebit_mob_carr", R.id.spnCarrier, "",
                parent.fragment.getString(R.string.spinner_title_mob_carrier),true);

		((TextView)parent.activity.findViewById(R.id.hopeFamilyCard)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		((TextView)parent.activity.findViewById(R.id.noFamilyCard)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);

		((TextView)parent.activity.findViewById(R.id.txtSexMan)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		((TextView)parent.activity.findViewById(R.id.txtSexWoman)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);

		ApplyFormHelper.setupOptionSpinner(parent.activity, parent.fragment.session.getCatalog().getFamilyRelations(),
				"jcbdebit_fam_rel", R.id.spnRelation, "",
				parent.fragment.getString(R.string.spinner_title_fam_relation),true);

		// After a clear, every optional row is shown, just as onStart shows them when neither
		// request value is "1".
		parent.activity.findViewById(R.id.lytCarrierTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.lytSpnCarrier).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.phoneNumberTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.inputPhoneNumber).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyNameTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyName).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyKanaTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyKana).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyBirthdayTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.lytPersonBirth).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.cardNameTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.cardName).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyGenderTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.lytPersonSex).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyRelationTitle).setVisibility(View.VISIBLE);
		parent.activity.findViewById(R.id.familyRelation).setVisibility(View.VISIBLE);

		//同意の ON/OFF
		TextView txtDebitAgree = (TextView) parent.activity.findViewById(R.id.txtDebitAgree);
		txtDebitAgree.setTag("NO");
		txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);
		txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on,0,0,0);

		// Greys out the agreement row and writes "NO" to conf_agree_cardloan.
		parent.fragment.updateAgreeView(parent.activity, false, false);

		parent.activity.clearErrors();
		BackgroundStyler.setCarrierBackgrounds(parent.activity);

		FormFieldGroups.addFieldsForId(parent.fragment.session, "id1-24");
	}

	@Override
	public void onNegative() {
		// 何もしない
	}
	@Override
	public void onBack() {
		// 何もしない
	}
}
