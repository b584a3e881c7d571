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

class ClearDialogCallback implements OptionDialogFragment.OptionListener {
    final ClearClickListener clickListener;

    ClearDialogCallback(ClearClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onPositive() {
        // This covers every key in fieldIds, including "license_no" when T() added it.
        for (Map.Entry<String, Integer> entry : clickListener.fragment.fieldIds.entrySet()) {
            clickListener.activity.clearEditText(entry.getValue());
        }
        // The spinners are rebuilt from the full catalog lists with an empty selection. Options
        // filtered out in T() come back after a clear.
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.fragment.cardData.getCatalog().getElectricBillOptions(),
                "card_claim_electricbill_flg", R.id.spnElect, "",
                clickListener.fragment.a(R.string.spinner_title_elect), true);
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.fragment.cardData.getCatalog().getGasBillOptions(),
                "card_claim_gas_flg", R.id.spnGas, "",
                clickListener.fragment.a(R.string.spinner_title_gas), true);
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.fragment.cardData.getCatalog().getWaterBillOptions(),
                "card_claim_water_flg", R.id.spnWater, "",
                clickListener.fragment.a(R.string.spinner_title_water), true);
        ApplyFormHelper.setupOptionSpinner(
                clickListener.activity,
                clickListener.fragment.cardData.getCatalog().getBroadcastingBillOptions(),
                "card_claim_broadcasting_flg", R.id.spnBroad, "",
                clickListener.fragment.a(R.string.spinner_title_broad), true);
        ((TextView) clickListener.activity.findViewById(R.id.txtEtcCard)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        // The list is empty when cashing was hidden in T(), so no radio is reset then.
        for (Integer viewId : (List<Integer>) clickListener.cashViewIds) {
            ((TextView) clickListener.activity.findViewById(viewId)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        boolean isCcCashing = false;
        if (SharedPrefs.getStringPref(clickListener.activity, "jcbFlag", "0").equals("1")) {
            // 条件1：本人確認書類が運転免許証
            boolean isCondition1 = (clickListener.fragment.cardData.getCardType() == CardType.DRIVER_LICENSE);
            // 条件2：対象のカード種別が選択されている
            String mSelCardType0 = clickListener.fragment.cardData.getFormValue("card_sel_type");
            List<String> orico0 = Arrays.asList("01,02,03,04,06,07,08,09,13,15,17,18".split(","));
            final boolean isOricoslv = orico0.contains(mSelCardType0);
            // Unlike T(), there is no check on the cashing value here. The license field is shown
            // whenever conditions 1 and 2 hold.
            if (isCondition1 && isOricoslv) {
                clickListener.fragment.screenState = "3";
                clickListener.activity.findViewById(R.id.lytDriverLicense).setVisibility(View.VISIBLE);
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
        // The error display is cleared before the backgrounds are restyled from the fragment's
        // flags and the license state found above.
        clickListener.activity.clearErrors();
        BackgroundStyler.setCardOptionBackgrounds(
                clickListener.activity, clickListener.fragment.isExcluded,
                clickListener.fragment.isOricoOnly, isCcCashing);
        FormFieldGroups.addFieldsForId(
                clickListener.fragment.cardData, "id1-16");
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onBack() {
    }
}
