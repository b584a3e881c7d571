/*
 * Resets one of four input screens when the user confirms the clear dialog. Each constructor
 * stores its listener in exactly one of four fields, picked by whether the listener's fragment or
 * nextFragment is null. onPositive therefore finds exactly one non-null field and runs that
 * screen's reset: the person screen (listener), the card-info screen (clickListener), the
 * next-screen options (buttonListener) or the JCB debit input (parent). Each reset clears inputs
 * and radios through the listener's activity, clears errors, redraws backgrounds through
 * BackgroundStyler and then registers a field group with FormFieldGroups. onNegative and onBack do
 * nothing, so cancelling leaves the form as it was.
 */
package app.openaccount.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldevex.idverification.domain.value.common.CardType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import jp.co.solsanex.openaccount.R;

/**
 * 入力画面 本人情報 「クリア」 ダイアログのコールバック
 * Each constructor binds the callback to one clear listener; onPositive branches on which one was given.
 */
class ClearDialogCallback implements OptionDialogFragment.OptionListener {
    /**
     * Set only by the first constructor, when the listener carries a person fragment; the default
     * branch of onPositive reads it.
     */
    ClearClickListener listener;
    /**
     * Set when the ClearClickListener has no fragment; its cardFragment and cashViewIds then drive
     * the card-info reset.
     */
    ClearClickListener clickListener;
    /**
     * Set by the second constructor when nextFragment is present; it selects onPositiveNextScreen.
     */
    ClearButtonListener buttonListener;
	/**
	 * Set when nextFragment is null; its jcbFragment and captionIds drive onPositiveJcbDebitInput.
	 */
	ClearButtonListener parent;

    /**
     * Reads lstn.fragment, so lstn must not be null; exactly one of listener and clickListener is
     * assigned and the other stays null.
     */
    ClearDialogCallback(final ClearClickListener lstn) {
        if (lstn.fragment != null) {
            listener = lstn;
        } else {
            clickListener = lstn;
        }
    }

    /**
     * Reads listener.nextFragment, so listener must not be null; exactly one of buttonListener and
     * parent is assigned.
     */
    ClearDialogCallback(ClearButtonListener listener) {
        super();
        if (listener.nextFragment != null) {
            this.buttonListener = listener;
        } else {
            this.parent = listener;
        }
    }

    @Override
    public void onNegative() {}

    @Override
    public void onPositive() {
        // The three null checks come first because the person reset reads listener without a test;
        // when none of the three is set, listener is the field the constructor assigned.
        if (clickListener != null) {
            onPositiveCardInfo();
            return;
        }
        if (buttonListener != null) {
            onPositiveNextScreen();
            return;
        }
        if (parent != null) {
            onPositiveJcbDebitInput();
            return;
        }
        // クリア処理開始
        for(Map.Entry<String, Integer> e : listener.fragment.fieldIds.entrySet()) {
            // Empties each EditText named in the person fragment's fieldIds, which are the seven
            // name and birth inputs.
            listener.activity.clearEditText(e.getValue());
        }
        // Rebuilds the era spinner with an empty selection, so the placeholder title shows instead
        // of the stored era.
        ApplyFormHelper.setupOptionSpinner(listener.activity, listener.fragment.session.getCatalog().getNengoItems(), "birth_nengo", R.id.spnBirthNengo, "", listener.fragment.getString(R.string.spinner_title_nengo), true);
        // sexIds holds the two sex option views, and both are drawn as off; this method writes no
        // sex value to the session.
        for (Object id : listener.sexIds) {
            ((TextView)listener.activity.findViewById((Integer)id)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
        }
        listener.activity.clearErrors();
        // Backgrounds are redrawn after clearErrors, and field group "id1-08" is registered on the
        // session before the era is set.
        BackgroundStyler.setPersonBackgrounds(listener.activity);
        FormFieldGroups.addFieldsForId(listener.fragment.session, "id1-08");
        // Runs after the spinner is reset with "", so the session era ends as "A", matching what
        // onStart() sets.
        listener.fragment.session.putFormValue("birth_nengo", "A");
    }

    /**
     * Resets the card-info screen: text inputs, four bill spinners, the etc-card check and the
     * cashing radios. It then decides again whether the driver-license block is shown.
     */
    private void onPositiveCardInfo() {
        // This covers every key in fieldIds, including "license_no" when onStart() added it.
        for (Map.Entry<String, Integer> entry : clickListener.cardFragment.fieldIds.entrySet()) {
            clickListener.activity.clearEditText(entry.getValue());
        }
        // The spinners are rebuilt from the full catalog lists with an empty selection. Options
        // filtered out in onStart() come back after a clear.
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.cardFragment.cardData.getCatalog().getElectricBillOptions(),
                "card_claim_electricbill_flg", R.id.spnElect, "",
                clickListener.cardFragment.getString(R.string.spinner_title_elect), true);
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.cardFragment.cardData.getCatalog().getGasBillOptions(),
                "card_claim_gas_flg", R.id.spnGas, "",
                clickListener.cardFragment.getString(R.string.spinner_title_gas), true);
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.cardFragment.cardData.getCatalog().getWaterBillOptions(),
                "card_claim_water_flg", R.id.spnWater, "",
                clickListener.cardFragment.getString(R.string.spinner_title_water), true);
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.cardFragment.cardData.getCatalog().getBroadcastingBillOptions(),
                "card_claim_broadcasting_flg", R.id.spnBroad, "",
                clickListener.cardFragment.getString(R.string.spinner_title_broad), true);
        ((TextView) clickListener.activity.findViewById(R.id.txtEtcCard)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        // The list is empty when cashing was hidden in onStart(), so no radio is reset then.
        for (Integer viewId : (List<Integer>) clickListener.cashViewIds) {
            ((TextView) clickListener.activity.findViewById(viewId)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        // Starts false and turns true only when the license block is shown below; it is passed on
        // to setCardOptionBackgrounds.
        boolean isCcCashing = false;
        // The license block is considered only when the "jcbFlag" preference equals "1"; a missing
        // preference reads as "0" and skips it.
        if (SharedPrefs.getStringPref(clickListener.activity, "jcbFlag", "0").equals("1")) {
            // 条件1：本人確認書類が運転免許証
            boolean isCondition1 = (clickListener.cardFragment.cardData.getCardType() == CardType.DRIVER_LICENSE);
            // 条件2：対象のカード種別が選択されている
            String mSelCardType0 = clickListener.cardFragment.cardData.getFormValue("card_sel_type");
            // Splits into 12 card type codes; a selected type of "05", for example, is not among
            // them, so isOricoslv is false, as it also is for a null selection.
            List<String> orico0 = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18".split(","));
            final boolean isOricoslv = orico0.contains(mSelCardType0);
            // Unlike onStart(), there is no check on the cashing value here. The license field is shown
            // whenever conditions 1 and 2 hold.
            if (isCondition1 && isOricoslv) {
                clickListener.cardFragment.screenState = "3";
                clickListener.activity.findViewById(R.id.lytDriverLicense).setVisibility(View.VISIBLE);
                // Whichever of lytDemand or lytCardCash is placed to show, lytDemand when visible
                // and lytCardCash otherwise, gets the white-line background.
                LinearLayout lytDemand0 = (LinearLayout) clickListener.activity.findViewById(R.id.lytDemand);
                if (lytDemand0.getVisibility() == View.VISIBLE) {
                    lytDemand0.setBackground(clickListener.activity.getDrawable(R.drawable.bg_land_white_line));
                } else {
                    clickListener.activity.findViewById(R.id.lytCardCash).setBackground(
                            clickListener.activity.getDrawable(R.drawable.bg_land_white_line));
                }
                isCcCashing = true;
            }

        }
        // Errors are cleared before the backgrounds are redrawn, and group "id1-16" is registered
        // on cardData last.
        clickListener.activity.clearErrors();
        BackgroundStyler.setCardOptionBackgrounds(
                clickListener.activity, clickListener.cardFragment.isExcluded,
                clickListener.cardFragment.isOricoOnly, isCcCashing);
        FormFieldGroups.addFieldsForId(
                clickListener.cardFragment.cardData, "id1-16");
    }

    /**
     * Resets the option radios in buttonListener.list and unticks the debit agreement, then clears
     * errors and redraws the carrier backgrounds.
     */
    private void onPositiveNextScreen() {
        // Each id must belong to a TextView option, the same list that was built in
        // NextScreenFragment.onStart().
        for (int id : (List<Integer>) buttonListener.list) {
            TextView txtButton = (TextView) buttonListener.activity.findViewById(id);
            txtButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }

        TextView txtDebitAgree = (TextView) buttonListener.activity.findViewById(R.id.txtDebitAgree);
        // The tag and the drawable are reset together so that the view's stored state and its look
        // agree.
        txtDebitAgree.setTag("NO");
        txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        // Disables the agreement view and sets "conf_agree_cardloan" to "NO". This uses
        // fragment.settings, which onStart() must already have assigned.
        buttonListener.nextFragment.updateAgreeView(buttonListener.activity, false, false);

        buttonListener.activity.clearErrors();
        BackgroundStyler.setCarrierBackgrounds((buttonListener.activity));
        // Group "id1-24" is registered on the fragment's settings object; the JCB debit reset
        // registers the same id on its session.
        FormFieldGroups.addFieldsForId(buttonListener.nextFragment.settings, "id1-24");
    }

	/**
	 * Runs when the clear dialog is confirmed. It resets inputs, the card type, radios, spinners and
	 * the agreement, then registers field group "id1-24". The fragment and activity are reached
	 * through the ClearButtonListener that created it.
	 */
	//「クリア」
	private void onPositiveJcbDebitInput() {
		// 各入力フィールドを初期化
		for (Map.Entry<String, Integer> field : parent.jcbFragment.fieldIds.entrySet()) {
			// Empties every EditText in the JCB fragment's fieldIds.
			parent.activity.clearEditText(field.getValue());
		}

		// カードタイプの選択を解除する
		for (Integer captionId : (List<Integer>) parent.captionIds) {
			((TextView) parent.activity.findViewById(captionId)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		}
		// The stored type is removed as well as the radios being drawn off, so the session holds
		// no card type afterwards; the card image is hidden to match.
		parent.jcbFragment.session.removeFormValue("jcbdebit_type");
		parent.activity.findViewById(R.id.cardImage).setVisibility(View.INVISIBLE);

		((TextView)parent.activity.findViewById(R.id.carrierPay)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		((TextView)parent.activity.findViewById(R.id.carrier)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);

		// The carrier and family-relation spinners are rebuilt from the catalog with an empty
		// selection.
		ApplyFormHelper.setupOptionSpinner(parent.activity, parent.jcbFragment.session.getCatalog().getMobileCarriers(),
                "jcbdebit_mob_carr", R.id.spnCarrier, "",
                parent.jcbFragment.getString(R.string.spinner_title_mob_carrier),true);

		((TextView)parent.activity.findViewById(R.id.hopeFamilyCard)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		((TextView)parent.activity.findViewById(R.id.noFamilyCard)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);

		((TextView)parent.activity.findViewById(R.id.txtSexMan)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);
		((TextView)parent.activity.findViewById(R.id.txtSexWoman)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off,0,0,0);

		ApplyFormHelper.setupOptionSpinner(parent.activity, parent.jcbFragment.session.getCatalog().getFamilyRelations(),
				"jcbdebit_fam_rel", R.id.spnRelation, "",
				parent.jcbFragment.getString(R.string.spinner_title_fam_relation),true);

		// Shows all 16 carrier, phone and family-member views, whatever state an earlier choice
		// left them in.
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
		// The tag is reset to "NO" and the drawable to unchecked before updateAgreeView is called
		// with false for both flags.
		txtDebitAgree.setTag("NO");
		txtDebitAgree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off,0,0,0);

		parent.jcbFragment.updateAgreeView(parent.activity, false, false);

		// Errors are cleared before the carrier backgrounds are redrawn, and field group "id1-24"
		// is registered on the session last.
		parent.activity.clearErrors();
		BackgroundStyler.setCarrierBackgrounds(parent.activity);

		FormFieldGroups.addFieldsForId(parent.jcbFragment.session, "id1-24");
	}

    /**
     * Back, like negative, leaves every input untouched.
     */
    @Override
    public void onBack() {}
}
