package app.openaccount.fragment;

import java.util.Map;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;

/**
 * On confirmation, resets every text field, both spinners, error messages and field backgrounds.
 * Negative and back do nothing.
 */
class ClearConfirmListener implements OptionDialogFragment.OptionListener {
	final ClearButtonListener clearButton;
	ClearConfirmListener(ClearButtonListener b) {
		clearButton = b;
	}
	@Override
	public void onPositive() {
		// クリア処理
		// 入力項目をクリア
		for(Map.Entry<String,Integer> entry : clearButton.fragment.fieldIds.entrySet()) {
			// Covers every entry in fieldIds, including the free-text occupation field.
			clearButton.activity.clearEditText(entry.getValue());
		}

		// スピナーもクリア
		ApplyFormHelper.setupOptionSpinner(
				clearButton.activity,
				clearButton.fragment.applicationData.getMasterData().getPrefectures(),
				"addr1",
				R.id.spnState,
				"",
				clearButton.fragment.a(R.string.spinner_title_state),
				true);

		// An empty selected value returns the spinner to showing its title only.
		ApplyFormHelper.setupOptionSpinner(
				clearButton.activity,
				clearButton.fragment.applicationData.getMasterData().getOccupations(),
				"job",
				R.id.spnJob,
				"",
				clearButton.fragment.a(R.string.spinner_title_job),
				true);

		// エラーメッセージクリア
		clearButton.activity.clearErrors();

		// Error messages and backgrounds are reset after the inputs are cleared so no error
		// styling is left on empty fields.
		BackgroundStyler.setAddressBackgrounds(clearButton.activity);

		FormFieldGroups.addFieldsForId(clearButton.fragment.applicationData,"id1-09");
	}

	@Override
	public void onNegative() {
		// （処理なし）
	}

	@Override
	public void onBack() {
		// （処理なし）
	}
}
