/*
 * Does the clearing after the user confirms a clear dialog, for three screens: the address input,
 * the first job-info input, and the family input reached through a ClearClickListener. The
 * constructors set exactly one of the three fields, and onPositive dispatches on them:
 * buttonListener first, then clickListener, and otherwise the address path through clearButton.
 * Each path empties the screen's text fields through the activity, rebuilds its spinners with an
 * empty current value, and clears error messages. It then resets field backgrounds and calls
 * FormFieldGroups.addFieldsForId on the session store with an id specific to that screen.
 */
package app.openaccount.fragment;

import android.widget.TextView;

import java.util.Map;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.openaccount.BackgroundStyler;
import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;

/**
 * On confirmation, resets every text field, both spinners, error messages and field backgrounds.
 * Negative and back do nothing.
 * Each constructor binds the callback to one clear listener; onPositive branches on which one was given.
 */
class ClearConfirmListener implements OptionDialogFragment.OptionListener {
	ClearButtonListener clearButton;
    ClearButtonListener buttonListener;
    ClearClickListener clickListener;

	/**
	 * Sorts by whether the address fragment is set. An address-screen listener becomes
	 * clearButton, and any other becomes buttonListener, which onPositive treats as the job-info
	 * screen.
	 */
	ClearConfirmListener(ClearButtonListener b) {
		if (b.fragment != null) {
			clearButton = b;
		} else {
			buttonListener = b;
		}
	}

    ClearConfirmListener(ClearClickListener clickListener) {
        this.clickListener = clickListener;
    }

	@Override
	public void onPositive() {
		// buttonListener and clickListener are checked first; clearButton is used only when both
		// are null.
		if (buttonListener != null) {
			onPositiveJobInfo();
			return;
		}
		if (clickListener != null) {
			onPositiveFamilyInput();
			return;
		}
		// クリア処理
		// 入力項目をクリア
		for(Map.Entry<String,Integer> entry : clearButton.fragment.fieldIds.entrySet()) {
			clearButton.activity.clearEditText(entry.getValue());
		}

		// スピナーもクリア
		ApplyFormHelper.setupOptionSpinner(
				clearButton.activity,
				clearButton.fragment.applicationData.getCatalog().getPrefectures(),
				"addr1",
				R.id.spnState,
				"",
				clearButton.fragment.getString(R.string.spinner_title_state),
				true);

		// As with the prefecture spinner above, an empty current value is passed here in place of
		// the session value that InputShareAddressFragment.onStart restores.
		ApplyFormHelper.setupOptionSpinner(
				clearButton.activity,
				clearButton.fragment.applicationData.getCatalog().getOccupations(),
				"job",
				R.id.spnJob,
				"",
				clearButton.fragment.getString(R.string.spinner_title_job),
				true);

		// エラーメッセージクリア
		clearButton.activity.clearErrors();

		// Runs after clearErrors so the address fields' backgrounds are reset once the error
		// markers are gone.
		BackgroundStyler.setAddressBackgrounds(clearButton.activity);

		// Runs last, after the view reset, with the address screen's group id.
		FormFieldGroups.addFieldsForId(clearButton.fragment.applicationData,"id1-09");
	}

    private void onPositiveJobInfo() {
        // Uses the job fragment's own jobFieldIds map, not the address fieldIds.
        for (Map.Entry<String, Integer> jobField : buttonListener.jobFragment.jobFieldIds.entrySet()) {
            buttonListener.activity.clearEditText(jobField.getValue());
        }

        // reset the state
        ApplyFormHelper.setupOptionSpinner(buttonListener.activity, buttonListener.jobFragment.store.getCatalog().getStateList(), "job_address1", R.id.spnJobState,
                "", buttonListener.jobFragment.getString(R.string.spinner_title_state), true);

        // Only the state spinner is rebuilt on this path; the text fields were emptied above.
        buttonListener.activity.clearErrors();
        BackgroundStyler.setSchoolBackgrounds(buttonListener.activity);

        FormFieldGroups.addFieldsForId(buttonListener.jobFragment.store, "id1-10-2-1");
    }

    private void onPositiveFamilyInput() {

        for (Map.Entry<String, Integer> entry : clickListener.familyFragment.fieldIds.entrySet()) {
            // While income is shown but not editable, its field is skipped so the read-only value
            // stays on screen. The stored value is set to "0" at the end of this method.
            if (clickListener.familyFragment.incomeVisible &&
                    !clickListener.familyFragment.incomeEditable &&
                    entry.getValue().equals(R.id.edtIncome)) {
                continue;
            }

            clickListener.activity.clearEditText(entry.getValue());
        }

        TextView radio;
        // Each entry must be an Integer view id; the cast unboxes it and throws if it is anything
        // else.
        for (Object o : clickListener.maritalIds) {
            int resId = (int) o;
            radio = (TextView) clickListener.activity.findViewById(resId);
            // Resetting the left drawable to radio_off is how these text-view radios are shown as
            // unselected.
            radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }
        for (Object o : clickListener.loanIds) {
            int resId = (int) o;
            radio = (TextView) clickListener.activity.findViewById(resId);
            radio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
        }

        ApplyFormHelper.setupOptionSpinner(clickListener.activity, clickListener.familyFragment.store.getCatalog().getHouseOptions(),
                "deal_purpose_house", R.id.spnHouse, "",
                clickListener.familyFragment.getString(R.string.spinner_title_dwelling), true);

        ApplyFormHelper.setupOptionSpinner(clickListener.activity, clickListener.familyFragment.store.getCatalog().getEraOptions(),
                "deal_purpose_live_start_nengo", R.id.spnStartLivingNengo, "",
                clickListener.familyFragment.getString(R.string.spinner_title_nengo), true);

        clickListener.activity.clearErrors();
        BackgroundStyler.setLoanBackgrounds(clickListener.activity,
                clickListener.familyFragment.incomeVisible);

        // The era key is written after addFieldsForId, so "A" is the value the store ends up with
        // for it.
        FormFieldGroups.addFieldsForId(clickListener.familyFragment.store, "id1-15");
        clickListener.familyFragment.store.putFormValue("deal_purpose_live_start_nengo", "A");

        if (clickListener.familyFragment.incomeVisible &&
                !clickListener.familyFragment.incomeEditable) {
            // Same condition as the skip in the field loop: the kept read-only income is stored as
            // "0".
            clickListener.familyFragment.store.putFormValue("deal_purpose_income", "0");
        }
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
