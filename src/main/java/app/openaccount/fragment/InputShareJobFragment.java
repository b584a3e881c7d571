/*
 * Runs the workplace input screen of an account application. onStart() binds the shared
 * DocumentSession to the layout, shows or hides the job-detail, unit/post and four
 * detail-dependent fields by the session's job and job_detail codes, restores saved values, and
 * wires the address search, link, next and clear buttons. The fieldIds map built there is the list
 * of text inputs that onPause() copies back into the session and that the clear confirmation
 * empties. The four show* predicates are the rule set shared by onStart(), the job-detail spinner
 * listener, onPause() and validateWorkplace(), so visibility, saving and checking stay aligned.
 * The next button moves on only when validateInput() returns no messages.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.cache.loader.AddressSearchTask;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * Holds the session reference, the key-to-view map and the running address search; the first two
 * are set in onStart() and the last by the search button, none in the constructor.
 */
public class InputShareJobFragment extends ErrorCountResetFragment {

	/** 申込フォーム情報 */
	DocumentSession formData = null;

	/** 入力項目キーと入力欄IDの対応 */
	Map<String, Integer> fieldIds = null;

	/**
	 * Asks for confirmation before clearing; the nested listener does the work only on the
	 * positive answer, while the back and negative answers leave every field untouched.
	 */
	private class ClearButtonListener implements View.OnClickListener {

		final InputShareJobFragment fragment;

		final OpenAccountActivity activity;

		ClearButtonListener(
				final InputShareJobFragment fragment,
				final OpenAccountActivity activity) {

			this.fragment = fragment;
			this.activity = activity;
		}

		@Override
		public void onClick(final View v) {

			final OptionDialogFragment dialog =
					OptionDialogFragment.newInstance(
							"",
							this.fragment.getString(R.string.cmn_dlg_clear),
							3);
			dialog.setListener(new ClearConfirmListener(this));
			// Shown under the tag MessageDialogFragment, the same tag the timeout alert in
			// onStart() uses.
			this.activity.showDialogWithTag(dialog, "MessageDialogFragment");
		}


		/**
		 * Reaches the fragment and activity through the outer listener it was built with.
		 */
		private class ClearConfirmListener implements OptionDialogFragment.OptionListener {

			final ClearButtonListener buttonListener;

			ClearConfirmListener(final ClearButtonListener buttonListener) {
				this.buttonListener = buttonListener;
			}

			@Override
			public void onPositive() {
				// Empties every text input listed in fieldIds, including the conditional ones even
				// while they are hidden.
				for (final Map.Entry<String, Integer> entry :
					this.buttonListener.fragment.fieldIds.entrySet()) {
					this.buttonListener.activity.clearEditText(entry.getValue());
				}

				// An empty selection resets the job-detail spinner, and the call re-registers its
				// selection listener.
				this.buttonListener.fragment.setupJobDetailSpinner("");

				// Each spinner is rebuilt from its catalog list with an empty current value; the
				// work and head office prefecture spinners share the prefecture list but keep
				// separate session keys.
				ApplyFormHelper.setupItemSpinner(this.buttonListener.activity,
						this.buttonListener.fragment.formData.getCatalog().getJobGroups(),
						"job_group",
						R.id.spnPlaceUnit,
						"",
						this.buttonListener.fragment.getString(R.string.spinner_title_place_unit),
						true);

				ApplyFormHelper.setupItemSpinner(this.buttonListener.activity,
						this.buttonListener.fragment.formData.getCatalog().getJobPosts(),
						"job_post",
						R.id.spnPlacePost,
						"",
						this.buttonListener.fragment.getString(R.string.spinner_title_place_post),
						true);

				ApplyFormHelper.setupItemSpinner(this.buttonListener.activity,
						this.buttonListener.fragment.formData.getCatalog().getPrefectures(),
						"job_address1",
						R.id.spnJobState,
						"",
						this.buttonListener.fragment.getString(R.string.spinner_title_state),
						true);

				ApplyFormHelper.setupItemSpinner(this.buttonListener.activity,
						this.buttonListener.fragment.formData.getCatalog().getPrefectures(),
						"moffice_addr1",
						R.id.spnHeadOfficeState,
						"",
						this.buttonListener.fragment.getString(R.string.spinner_title_state),
						true);

				// Errors and block backgrounds are reset after the inputs, so no highlight from an
				// earlier validateInput() remains on the emptied screen.
				this.buttonListener.activity.clearErrors();

				BackgroundStyler.setJobBackgrounds(this.buttonListener.activity);

				FormFieldGroups.addFieldsForId(this.buttonListener.fragment.formData, "id1-10-1");
			}

			@Override
			public void onBack() {
			}

			@Override
			public void onNegative() {
			}
		}
	}

	/**
	 * Gives a text view press feedback by colour and opens a link dialog when the touch is
	 * released; message is the dialog text, and the view's tag is the other value passed to
	 * showLinkDialog.
	 */
	public class LinkTouchListener implements View.OnTouchListener {

		public LinkTouchListener(String message) {
			this.message = message;
		}
		private String message;

		@Override
		public boolean onTouch(final View v, final MotionEvent event) {

			// Looked up on every event, so the fragment must still be attached to a BaseActivity
			// while the view receives touches.
			final BaseActivity activity = (BaseActivity) InputShareJobFragment.this.getActivity();

			// DOWN switches to s_blue, UP and CANCEL restore blue; only UP opens the dialog, so a
			// gesture that ends in CANCEL opens nothing.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				final TextView button = (TextView)v;
				button.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				final TextView txt = (TextView)v;
				txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
				// Requires a tag on the view; onStart() sets one on txtZipCodeLink before
				// attaching this listener.
				activity.showLinkDialog(v.getTag().toString(), message);
				break;
			case MotionEvent.ACTION_CANCEL:
				final TextView canceledButton = (TextView)v;
				canceledButton.setTextColor(ContextCompat.getColor(activity, R.color.blue));
				break;
			default:
				break;
			}
			// Returning true consumes every event, so the view's own touch and click handling does
			// not run and the dialog opens only from the UP case.
			return true;
		}
	}

	/**
	 * フラグメントのインスタンスを生成する。
	 * @return フラグメント
	 */
	public static Fragment newInstance() {

		final Fragment fragment = new InputShareJobFragment();

		// The arguments bundle is empty; the screen reads all its state from the session instead.
		final Bundle arguments = new Bundle();
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Adds a non-empty validator message to errorList and sets the block's background to the error
	 * state; an empty or null message sets it back to normal. The local flag is true when a
	 * message exists and is also the result, so "" gives false and a normal background.
	 */
	private boolean addIfNotEmpty(
			final String error,
			final int layoutId,
			final List<String> errorList) {

		final boolean isEmpty = !TextUtils.isEmpty(error);
		if (isEmpty) {
			errorList.add(error);
		}

		BackgroundStyler.setJobBackground(layoutId, getActivity(), isEmpty);

		return isEmpty;
	}

	/**
	 * 勤務先情報の入力チェックを行う。
	 * @param layoutId レイアウトID
	 * @param errorList エラーメッセージセット
	 * @param companyName 会社名
	 * @param companyNameKana 会社名カナ
	 * @param specializedField 専門分野
	 * @param annualIncome 年間所得
	 * @param authNumber 許可番号
	 * @param annualTrade 年間売上
	 * @return エラーがあればtrue
	 */
	private boolean validateWorkplace(
			final int layoutId,
			final List<String> errorList,
			final String companyName,
			final String companyNameKana,
			final String specializedField,
			final String annualIncome,
			final String authNumber,
			final String annualTrade) {

		// Messages are gathered locally so the whole company block gets one background update and
		// one bulk append at the end.
		final List<String> errorList_sub = new ArrayList<String>();
		final FragmentActivity context = getActivity();

		final String baseMessage = getString(R.string.err_in_workplace);
		final String message_name = getString(R.string.err_in_workplace_name);

		// Messages here join err_in_workplace and the field label with no space between them, as
		// "%s%s" does.
		final String message_ = String.format("%s%s", baseMessage, message_name);
		final String nameError = Validators.checkEmailZ(companyName, message_, context, true);
		if (!"".equals(nameError)) {
			errorList_sub.add(nameError);
		}

		final String message_kana = getString(R.string.err_in_workplace_name_kana);
		final String message_k = String.format("%s%s", baseMessage, message_kana);
		final String kanaError = Validators.checkKanaRequired(companyNameKana, message_k, context, true);
		if (!"".equals(kanaError)) {
			errorList_sub.add(kanaError);
		}

		final String job = this.formData.getFormValue("job");
		// Jobs "10" and "16" skip the unit and post checks. onStart() hides those two spinners for both
		// jobs and removes job_group and job_post from the session, so stale selections cannot
		// fail here.
		if (!("10".equals(job)) && !("16".equals(job))) {
			// Unit and post must each be a value from their catalog list; as elsewhere, an empty
			// string from a validator means the check passed.
			final String unitError =
					Validators.checkSelectedInList(
							this.formData.getFormValue("job_group"),
							getString(R.string.err_in_workplace_unit),
							context,
							this.formData.getCatalog().getJobGroups());
			if (!"".equals(unitError)) {
				errorList_sub.add(unitError);
			}

			final String postError =
					Validators.checkSelectedInList(
							this.formData.getFormValue("job_post"),
							getString(R.string.err_in_workplace_post),
							context,
							this.formData.getCatalog().getJobPosts());
			if (!"".equals(postError)) {
				errorList_sub.add(postError);
			}
		}

		// The four optional checks use the same show* rules that onStart() and the spinner
		// listener use for visibility, so a field is checked only while it applies. Each maximum
		// length comes from ApplyFormHelper.getMaxInputLength for that field's view id.
		String jobDetailTxt = this.formData.getFormValue("job_detail");
		if(showSpecializedField(job, jobDetailTxt)) {
			String msg = getString(R.string.err_in_workplace_specialized_field);
			final String error = Validators.checkEmailOptional(specializedField, msg, context, ApplyFormHelper.getMaxInputLength(context, R.id.edtPlaceSpecializedField), true);
			if (!"".equals(error)) {
				errorList_sub.add(error);
			}
		}
		if (showAnnualIncome(job, jobDetailTxt)) {
			String msg2 = getString(R.string.err_in_workplace_annual_income);
			final String error = Validators.checkAlnumLength(annualIncome, msg2, context, ApplyFormHelper.getMaxInputLength(context, R.id.edtPlaceAnnualIncome), true);
			if (!"".equals(error)) {
				errorList_sub.add(error);
			}
		}
		if (showAuthNumber(job, jobDetailTxt)) {
			String msg3 = getString(R.string.err_in_workplace_auth_number);
			final String error = Validators.checkEmailSpecialOptional(authNumber, msg3, context, ApplyFormHelper.getMaxInputLength(context, R.id.edtPlaceAuthNumber), false);
			if (!"".equals(error)) {
				errorList_sub.add(error);
			}
		}
		if (showAnnualTrade(job, jobDetailTxt)) {
			String msg4 = getString(R.string.err_in_workplace_annual_trade);
			final String error = Validators.checkEnNumOptional(annualTrade, msg4, context, ApplyFormHelper.getMaxInputLength(context, R.id.edtPlaceAnnualTrade), false);
			if (!"".equals(error)) {
				errorList_sub.add(error);
			}
		}

		// メッセージがなければ、背景を通常に戻す
		if (errorList_sub.size() <= 0) {
			BackgroundStyler.setJobBackground(layoutId, getActivity(), false);

			return false;
		}

		// メッセージが1つでもあれば、背景をエラーに変更
		errorList.addAll(errorList_sub);

		BackgroundStyler.setJobBackground(layoutId, getActivity(), true);

		return true;
	}

	/**
	 * True only when the job code is "10" and job_detail is one of K, L, M, N or D; for example
	 * ("10", "D") gives true while ("16", "D") or ("10", null) give false.
	 */
	private boolean showSpecializedField(final String jobType, final String jobDetailText) {
		boolean result = false;
		if ("10".equals(jobType)) {
			if ("K".equals(jobDetailText)
					|| "L".equals(jobDetailText)
					|| "M".equals(jobDetailText)
					|| "N".equals(jobDetailText)
					|| "D".equals(jobDetailText)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same rule as showSpecializedField, so the specialized field and annual income are shown,
	 * saved and checked together.
	 */
	private boolean showAnnualIncome(final String jobType, final String jobDetailText) {
		boolean result = false;
		if ("10".equals(jobType)) {
			if ("K".equals(jobDetailText)
					|| "L".equals(jobDetailText)
					|| "M".equals(jobDetailText)
					|| "N".equals(jobDetailText)
					|| "D".equals(jobDetailText)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True only for job "10" with job_detail among P, Q, R, S, U, V, A, B, C, X, Y, Z or 1; a code
	 * in neither set, such as "T", shows none of the four optional fields.
	 */
	private boolean showAuthNumber(final String jobType, final String jobDetailText) {
		boolean result = false;
		if ("10".equals(jobType)) {
			if ("P".equals(jobDetailText)
					|| "Q".equals(jobDetailText)
					|| "R".equals(jobDetailText)
					|| "S".equals(jobDetailText)
					|| "U".equals(jobDetailText)
					|| "V".equals(jobDetailText)
					|| "A".equals(jobDetailText)
					|| "B".equals(jobDetailText)
					|| "C".equals(jobDetailText)
					|| "X".equals(jobDetailText)
					|| "Y".equals(jobDetailText)
					|| "Z".equals(jobDetailText)
					|| "1".equals(jobDetailText)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Same code set as showAuthNumber, so the permit code and annual sales fields move together.
	 */
	private boolean showAnnualTrade(final String jobType, final String jobDetailText) {
		boolean result = false;
		if ("10".equals(jobType)) {
			if ("P".equals(jobDetailText)
					|| "Q".equals(jobDetailText)
					|| "R".equals(jobDetailText)
					|| "S".equals(jobDetailText)
					|| "U".equals(jobDetailText)
					|| "V".equals(jobDetailText)
					|| "A".equals(jobDetailText)
					|| "B".equals(jobDetailText)
					|| "C".equals(jobDetailText)
					|| "X".equals(jobDetailText)
					|| "Y".equals(jobDetailText)
					|| "Z".equals(jobDetailText)
					|| "1".equals(jobDetailText)) {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Cancels an address search still running when the view is torn down and drops the reference;
	 * a task already cancelled is left as it is.
	 */
	@Override
	public void onDestroyView() {

		super.onDestroyView();
		if (this.addressSearchTask != null && !this.addressSearchTask.isCancelled()) {

			this.addressSearchTask.cancel();
			this.addressSearchTask = null;
		}
	}

	/**
	 * Copies the screen back into the session on every pause. Plain fields in fieldIds are saved
	 * as they stand; the five conditional keys are skipped in the loop and then saved only if they
	 * apply to the current job and job_detail, otherwise removed. Example: job "10" with detail
	 * "K" keeps s_field and annual_income and removes permit_code, annual_sales and
	 * job_detail_etc.
	 */
	@Override
	public void onPause() {
		super.onPause();
		final BaseActivity activity = (BaseActivity) getActivity();
		for (final Map.Entry<String, Integer> entry : this.fieldIds.entrySet()) {
			if (!"job_detail_etc".equals(entry.getKey()) && !"s_field".equals(entry.getKey()) && !"annual_income".equals(entry.getKey()) && !"permit_code".equals(entry.getKey()) && !"annual_sales".equals(entry.getKey())) {
				FormFieldGroups.putStringResource(this.formData, entry.getKey(), entry.getValue(), activity);
			}
		}
		// job_detail_etc is kept only for the "T" detail, the same condition validateInput() uses
		// to check the other-detail text.
		String jobDetailTxt = this.formData.getFormValue("job_detail");
		if ("T".equals(jobDetailTxt)) {
			FormFieldGroups.putStringResource(this.formData, "job_detail_etc", R.id.edtJobDetailOther, activity);
		} else {
			this.formData.removeFormValue("job_detail_etc");
		}
		String jobType = this.formData.getFormValue("job");
		if(showSpecializedField(jobType, jobDetailTxt)) {
			FormFieldGroups.putStringResource(this.formData, "s_field", R.id.edtPlaceSpecializedField, activity);
		} else {
			this.formData.removeFormValue("s_field");
		}
		if (showAnnualIncome(jobType, jobDetailTxt)) {
			FormFieldGroups.putStringResource(this.formData, "annual_income", R.id.edtPlaceAnnualIncome, activity);
		} else {
			this.formData.removeFormValue("annual_income");
		}
		if (showAuthNumber(jobType, jobDetailTxt)) {
			FormFieldGroups.putStringResource(this.formData, "permit_code", R.id.edtPlaceAuthNumber, activity);
		} else {
			this.formData.removeFormValue("permit_code");
		}
		if (showAnnualTrade(jobType, jobDetailTxt)) {
			FormFieldGroups.putStringResource(this.formData, "annual_sales", R.id.edtPlaceAnnualTrade, activity);
		} else {
			this.formData.removeFormValue("annual_sales");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DocumentSession wholeData = BaseActivity.getSession();
		final String apply_type = wholeData.getFormValue("conf_applyType");
		final Bundle bundle = new Bundle();
		String screenType;
		// Screen type for analytics: "04" for entry_work when isSpecialCompany passes, "02" for
		// entry_work otherwise, "01" for every other apply type.
		if ("entry_work".equals(apply_type)) {
			BaseActivity activity = (BaseActivity) getActivity();
			if (activity.isSpecialCompany(wholeData)) {
				screenType = "04";
			} else {
				screenType = "02";
			}
		} else {
			screenType = "01";
		}
		bundle.putString("screen_type", screenType);
		// The screen id and name are fixed for this screen; only screen_type varies with the apply
		// type.
		bundle.putString("screen_id", "A1-4");
		bundle.putString("screen_name", "\u8077\u696d\u95a2\u9023\u60c5\u5831\u5165\u529b\u753b\u9762");
		AnalyticsHelper.logScreenView(bundle);
	}

	@Override
	public void onStart() {

		super.onStart();

		// The host must be an OpenAccountActivity; the cast throws otherwise.
		final OpenAccountActivity context = (OpenAccountActivity) getActivity();

		// The session is re-read on every start, so formData follows whatever
		// BaseActivity.getSession() returns at that time.
		this.formData = BaseActivity.getSession();

		((TextView) context.findViewById(R.id.txtHeadTitle)).setText(
				R.string.head_title_ID_110);

		context.pushHistory("inputShareJob");

		// Maps session keys to input view ids. onPause() and the clear button iterate this map, so it
		// must be filled before either can run. A field added to the screen needs an entry here to
		// be saved and cleared.
		this.fieldIds = new HashMap<String, Integer>();
		this.fieldIds.put("job_detail_etc", R.id.edtJobDetailOther);
		this.fieldIds.put("job_cname", R.id.edtCompanyName);
		this.fieldIds.put("job_ckana", R.id.edtCompanyNameKana);
		this.fieldIds.put("s_field", R.id.edtPlaceSpecializedField);
		this.fieldIds.put("annual_income", R.id.edtPlaceAnnualIncome);
		this.fieldIds.put("permit_code", R.id.edtPlaceAuthNumber);
		this.fieldIds.put("annual_sales", R.id.edtPlaceAnnualTrade);
		this.fieldIds.put("job_zip1", R.id.edtJobOnDigitZip);
		this.fieldIds.put("job_zip2", R.id.edtJobUnderDigitZip);
		this.fieldIds.put("job_address2", R.id.edtJobCity);
		this.fieldIds.put("job_address3", R.id.edtJobBill);
		this.fieldIds.put("job_kaddress2", R.id.edtJobCityKana);
		this.fieldIds.put("job_kaddress3", R.id.edtJobBillKana);
		this.fieldIds.put("job_tel1", R.id.edtJobSuburbsNum);
		this.fieldIds.put("job_tel2", R.id.edtJobCityNum);
		this.fieldIds.put("job_tel3", R.id.edtJobNum);
		this.fieldIds.put("moffice_addr2", R.id.edtHeadOfficeCity);

		context.setupInputFields(new int[] {
				R.id.edtPlaceAuthNumber,
				R.id.edtJobCity,
				R.id.edtJobBill,
				R.id.edtJobCityKana,
				R.id.edtJobBillKana,
				R.id.edtHeadOfficeCity});

		final String job = this.formData.getFormValue("job");
		// Job "10" shows the job-detail spinner and hides unit and post. Any other job hides job
		// detail, drops job_detail and job_detail_etc, and hides all four optional fields and
		// removes their values; job "16" also hides and clears unit and post, while other codes
		// show them.
		if ("10".equals(job)) {
			context.findViewById(R.id.lytJobDetailTitle).setVisibility(View.VISIBLE);
			context.findViewById(R.id.lytJobDetail).setVisibility(View.VISIBLE);
			context.findViewById(R.id.lytPlaceUnitTitle).setVisibility(View.GONE);
			context.findViewById(R.id.spnPlaceUnit).setVisibility(View.GONE);
			context.findViewById(R.id.lytPlacePostTitle).setVisibility(View.GONE);
			context.findViewById(R.id.spnPlacePost).setVisibility(View.GONE);
			this.formData.removeFormValue("job_group");
			this.formData.removeFormValue("job_post");

			// Visibility here follows the saved job_detail; a field that does not apply is hidden
			// and its saved value removed, so the restore below does not bring back a value left
			// from an earlier detail choice.
			String jobDetailTxt = this.formData.getFormValue("job_detail");
			if (showSpecializedField(job, jobDetailTxt)) {
				context.findViewById(R.id.lytPlaceSpecializedFieldTitle).setVisibility(View.VISIBLE);
				context.findViewById(R.id.edtPlaceSpecializedField).setVisibility(View.VISIBLE);
			} else {
				context.findViewById(R.id.lytPlaceSpecializedFieldTitle).setVisibility(View.GONE);
				context.findViewById(R.id.edtPlaceSpecializedField).setVisibility(View.GONE);
				this.formData.removeFormValue("s_field");
			}
			if (showAnnualIncome(job, jobDetailTxt)) {
				context.findViewById(R.id.lytPlaceAnnualIncomeTitle).setVisibility(View.VISIBLE);
				context.findViewById(R.id.lytPlaceAnnualIncome).setVisibility(View.VISIBLE);
			} else {
				context.findViewById(R.id.lytPlaceAnnualIncomeTitle).setVisibility(View.GONE);
				context.findViewById(R.id.lytPlaceAnnualIncome).setVisibility(View.GONE);
				this.formData.removeFormValue("annual_income");
			}
			if (showAuthNumber(job, jobDetailTxt)) {
				context.findViewById(R.id.lytPlaceAuthNumberTitle).setVisibility(View.VISIBLE);
				context.findViewById(R.id.txtPlaceAuthNumber).setVisibility(View.VISIBLE);
			} else {
				context.findViewById(R.id.lytPlaceAuthNumberTitle).setVisibility(View.GONE);
				context.findViewById(R.id.txtPlaceAuthNumber).setVisibility(View.GONE);
				this.formData.removeFormValue("permit_code");
			}
			if (showAnnualTrade(job, jobDetailTxt)) {
				context.findViewById(R.id.lytPlaceAnnualTradeTitle).setVisibility(View.VISIBLE);
				context.findViewById(R.id.lytPlaceAnnualTrade).setVisibility(View.VISIBLE);
			} else {
				context.findViewById(R.id.lytPlaceAnnualTradeTitle).setVisibility(View.GONE);
				context.findViewById(R.id.lytPlaceAnnualTrade).setVisibility(View.GONE);
				this.formData.removeFormValue("annual_sales");
			}
			FormFieldGroups.addFieldsForSelection(this.formData, "selfEmploy");
		} else {
			context.findViewById(R.id.lytJobDetailTitle).setVisibility(View.GONE);
			context.findViewById(R.id.lytJobDetail).setVisibility(View.GONE);
			this.formData.removeFormValue("job_detail");
			this.formData.removeFormValue("job_detail_etc");

			if ("16".equals(job)) {
				context.findViewById(R.id.lytPlaceUnitTitle).setVisibility(View.GONE);
				context.findViewById(R.id.spnPlaceUnit).setVisibility(View.GONE);
				context.findViewById(R.id.lytPlacePostTitle).setVisibility(View.GONE);
				context.findViewById(R.id.spnPlacePost).setVisibility(View.GONE);
				this.formData.removeFormValue("job_group");
				this.formData.removeFormValue("job_post");
			} else {
				context.findViewById(R.id.lytPlaceUnitTitle).setVisibility(View.VISIBLE);
				context.findViewById(R.id.spnPlaceUnit).setVisibility(View.VISIBLE);
				context.findViewById(R.id.lytPlacePostTitle).setVisibility(View.VISIBLE);
				context.findViewById(R.id.spnPlacePost).setVisibility(View.VISIBLE);
			}

			context.findViewById(R.id.lytPlaceSpecializedFieldTitle).setVisibility(View.GONE);
			context.findViewById(R.id.edtPlaceSpecializedField).setVisibility(View.GONE);
			context.findViewById(R.id.lytPlaceAnnualIncomeTitle).setVisibility(View.GONE);
			context.findViewById(R.id.lytPlaceAnnualIncome).setVisibility(View.GONE);
			context.findViewById(R.id.lytPlaceAuthNumberTitle).setVisibility(View.GONE);
			context.findViewById(R.id.txtPlaceAuthNumber).setVisibility(View.GONE);
			context.findViewById(R.id.edtPlaceAuthNumber).setVisibility(View.GONE);
			context.findViewById(R.id.lytPlaceAnnualTradeTitle).setVisibility(View.GONE);
			context.findViewById(R.id.lytPlaceAnnualTrade).setVisibility(View.GONE);
			this.formData.removeFormValue("s_field");
			this.formData.removeFormValue("annual_income");
			this.formData.removeFormValue("permit_code");
			this.formData.removeFormValue("annual_sales");
			FormFieldGroups.addFieldsForSelection(this.formData, "selfNonEmploy");
		}

		// The txtOccOfferStudent note is shown only for the entry_work apply type, the same value
		// onResume() checks.
		if ("entry_work".equals(this.formData.getFormValue("conf_applyType"))) {
			context.findViewById(R.id.txtOccOfferStudent).setVisibility(View.VISIBLE);
		} else {
			context.findViewById(R.id.txtOccOfferStudent).setVisibility(View.GONE);
		}

		// Built before the saved texts are restored; its listener recomputes the optional fields'
		// visibility when the selection changes.
		setupJobDetailSpinner(this.formData.getFormValue("job_detail"));

		((EditText) context.findViewById(R.id.edtJobDetailOther)).setText(this.formData.getFormValue("job_detail_etc"));
		((EditText) context.findViewById(R.id.edtCompanyName)).setText(this.formData.getFormValue("job_cname"));
		((EditText) context.findViewById(R.id.edtCompanyNameKana)).setText(this.formData.getFormValue("job_ckana"));

		// Spinners are restored from the session even when hidden; for jobs "10" and "16" there is
		// no saved value because those keys were removed above.
		ApplyFormHelper.setupItemSpinner(context,
				this.formData.getCatalog().getJobGroups(),
				"job_group",
				R.id.spnPlaceUnit,
				this.formData.getFormValue("job_group"),
				getString(R.string.spinner_title_place_unit),
				true);
		ApplyFormHelper.setupItemSpinner(context,
				this.formData.getCatalog().getJobPosts(),
				"job_post",
				R.id.spnPlacePost,
				this.formData.getFormValue("job_post"),
				getString(R.string.spinner_title_place_post),
				true);

		((EditText) context.findViewById(R.id.edtPlaceSpecializedField)).setText(this.formData.getFormValue("s_field"));
		// Kept as locals because the next-button listener normalizes these same two views before
		// validating.
		final EditText annualIncome = (EditText) context.findViewById(R.id.edtPlaceAnnualIncome);
		annualIncome.setText(this.formData.getFormValue("annual_income"));
		context.attachFocusNormalizer(annualIncome);
		((EditText) context.findViewById(R.id.edtPlaceAuthNumber)).setText(this.formData.getFormValue("permit_code"));
		final EditText annualTrade = (EditText) context.findViewById(R.id.edtPlaceAnnualTrade);
		annualTrade.setText(this.formData.getFormValue("annual_sales"));
		context.attachFocusNormalizer(annualTrade);

		// Captured for the search button, which reads their current text at click time rather than
		// the saved session values.
		final EditText zipEditText1 = (EditText) context.findViewById(R.id.edtJobOnDigitZip);
		zipEditText1.setText(this.formData.getFormValue("job_zip1"));
		final EditText zipEditText2 = (EditText) context.findViewById(R.id.edtJobUnderDigitZip);
		zipEditText2.setText(this.formData.getFormValue("job_zip2"));

		// The search goes in steps: both zip parts must be non-empty, then the network must be up,
		// then sendErrorCount must be below three; each failing step shows its own dialog. For
		// example "123" with an empty second part shows the zip error dialog and does not touch
		// the network.
		context.findViewById(R.id.btnSearchAddress).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final String zip1 = zipEditText1.getText().toString();
				final String zip2 = zipEditText2.getText().toString();

				final SimpleDialogFragment dialog;
				final SimpleDialogFragment.OkListener okListener;
				if (!"".equals(zip1) && !"".equals(zip2)) {

					if (context.isNetworkAvailable()){
						if(3 <= SharedPrefs.getIntPref(context, "sendErrorCount")){
							//3回連続タイムアウトの場合はアラートを表示し、閉じた後にTOP画面へ遷移させる
							final OptionDialogFragment optionDialog = OptionDialogFragment.newInstance(getString(R.string.cmn_dlg_timeout_err_title_limit), getString(R.string.cmn_dlg_timeout_err_msg_2));
							optionDialog.setListener(new OptionDialogFragment.OptionListener() {
								@Override
								public void onPositive() {
									//モーダルをクリア
									Intent intent = new Intent(context, MainActivity.class);
									// CLEAR_TOP removes activities above an existing MainActivity,
									// and finish() closes this activity as well.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									context.startActivity(intent);
									context.finish();

								}

								@Override
								public void onNegative() {
								}

								@Override
								public void onBack() {
								}
							});
							context.showDialogWithTag(optionDialog, "MessageDialogFragment");
						}else{
							// The task is kept in a field so onDestroyView() can cancel it. The keys given are
							// the prefecture spinner key and the city field key used on this
							// screen.
							if (InputShareJobFragment.this.addressSearchTask != null && !InputShareJobFragment.this.addressSearchTask.isCancelled()) {
								InputShareJobFragment.this.addressSearchTask.cancel();
							}
							InputShareJobFragment.this.addressSearchTask =
									new AddressSearchTask(context, "job_address1", "job_address2");
							String[] params = {zip1, zip2};
							InputShareJobFragment.this.addressSearchTask.execute(params);
						}
						// This return is needed: on the search and timeout paths the final dialog
						// variables are never assigned, and the shared show call below must not
						// run.
						return;
					}
					// Reached only when both zip parts are filled but no network is available.
					dialog = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
					okListener = new SimpleDialogFragment.OkListener() {

						@Override
						public void onOk() {
						}
					};
				} else {
					dialog = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_zip_err_msg));
					okListener = new SimpleDialogFragment.OkListener() {

						@Override
						public void onOk() {
						}
					};
				}
				// Both error dialogs share this tail and the SingleDialogFragment tag; their OK
				// listeners do nothing.
				dialog.setListener(okListener);
				context.showDialogWithTag(dialog, "SingleDialogFragment");

			}
		});
		// The link text is underlined through HTML markup and handled by LinkTouchListener, which
		// passes the view's tag and the cmn_link_zip_msg text to showLinkDialog.
		final TextView txtZipCodeLink = (TextView)context.findViewById(R.id.txtZipCodeLink);
		final String htmlTxt = "<u>"+ getString(R.string.ID_110_zip_code_link) + "</u>";
		txtZipCodeLink.setText(HtmlCompat.fromHtml(htmlTxt, 0));
		txtZipCodeLink.setTag("http://www.post.japanpost.jp/smt-zipcode/");
		txtZipCodeLink.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_zip_msg)));

		// The work address prefecture is restored under job_address1, the same key the address
		// search task receives.
		ApplyFormHelper.setupItemSpinner(context, this.formData.getCatalog().getPrefectures(), "job_address1", R.id.spnJobState, this.formData.getFormValue("job_address1"), getString(R.string.spinner_title_state), true);
		((EditText) context.findViewById(R.id.edtJobCity)).setText(this.formData.getFormValue("job_address2"));
		((EditText) context.findViewById(R.id.edtJobBill)).setText(this.formData.getFormValue("job_address3"));
		((EditText) context.findViewById(R.id.edtJobCityKana)).setText(this.formData.getFormValue("job_kaddress2"));
		((EditText) context.findViewById(R.id.edtJobBillKana)).setText(this.formData.getFormValue("job_kaddress3"));
		((EditText) context.findViewById(R.id.edtJobSuburbsNum)).setText(this.formData.getFormValue("job_tel1"));
		((EditText) context.findViewById(R.id.edtJobCityNum)).setText(this.formData.getFormValue("job_tel2"));
		((EditText) context.findViewById(R.id.edtJobNum)).setText(this.formData.getFormValue("job_tel3"));

		// The head office prefecture has its own key, moffice_addr1, though it shares the
		// prefecture list with the work address.
		ApplyFormHelper.setupItemSpinner(context, this.formData.getCatalog().getPrefectures(), "moffice_addr1", R.id.spnHeadOfficeState, this.formData.getFormValue("moffice_addr1"), getString(R.string.spinner_title_state), true);
		((EditText) context.findViewById(R.id.edtHeadOfficeCity)).setText(this.formData.getFormValue("moffice_addr2"));

		// 次へ
		context.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Income and trade are normalized before validateInput reads the fields, so the
				// checks see the normalized text. The same two fields have a focus normalizer
				// attached in onStart().
				context.normalizeField(annualIncome);
				context.normalizeField(annualTrade);
				final List<String> errors = InputShareJobFragment.this.validateInput();
				// Any message stops navigation and hands the full list to showErrors; an empty
				// list moves on to ShareContactFragment.
				if (errors.size() > 0) {
					context.showErrors(errors);
					return;
				}
				context.showFragmentWithTag(
						ShareContactFragment.newInstance(),
						ShareContactFragment.class.getName(),
						true);
			}
		});

		// Bound last, once fieldIds and formData are ready, since the clear confirmation reads
		// both.
		context.findViewById(R.id.btnClear).setOnClickListener(new ClearButtonListener(this, context));
	}

	/**
	 * Fills the job-detail spinner from the catalog with jobDetail preselected, then attaches the
	 * listener that stores the chosen code in the session and toggles the four optional fields.
	 * Called from onStart() with the saved code and from the clear confirmation with an empty
	 * string.
	 */
	private void setupJobDetailSpinner(String jobDetail) {
		final BaseActivity context = (BaseActivity) getActivity();
		ApplyFormHelper.setupItemSpinner(
				context,
				this.formData.getCatalog().getJobDetails(),
				"job_detail",
				R.id.spnJobDetail,
				jobDetail,
				getString(R.string.spinner_title_job_detail),
				true);
		Spinner spnJobDetail = (Spinner) context.findViewById(R.id.spnJobDetail);
		spnJobDetail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {

				// The spinner holds labels, so the code for job_detail is found by matching the
				// label in the catalog; a label whose item has code "K" stores "K". The cmn_select
				// placeholder removes the key instead, and a label with no match leaves it
				// unchanged.
				String value = (String) ((Spinner) parent).getSelectedItem();
				if (!context.getString(R.string.cmn_select).equals(value)) {
					for (final DocumentCatalog.CatalogItem item : InputShareJobFragment.this.formData.getCatalog().getJobDetails()) {
						if (item.getLabel().equals(value)) {
							BaseActivity.getSession().putFormValue("job_detail", item.getCode());
							break;
						}
					}
				} else {
					BaseActivity.getSession().removeFormValue("job_detail");
				}
				// Visibility is recomputed from the session after job_detail is updated above.
				// Fields hidden here keep their text; onPause() drops their values from the session when
				// they do not apply.
				final String jobType = InputShareJobFragment.this.formData.getFormValue("job");
				final String jobDetailText = InputShareJobFragment.this.formData.getFormValue("job_detail");
				// 非表示にする項目へ設定する可視性
				final int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
				if(showSpecializedField(jobType, jobDetailText)) {
					context.findViewById(R.id.lytPlaceSpecializedFieldTitle).setVisibility(View.VISIBLE);
					context.findViewById(R.id.edtPlaceSpecializedField).setVisibility(View.VISIBLE);
				} else {
					context.findViewById(R.id.lytPlaceSpecializedFieldTitle).setVisibility(hiddenVisibility);
					context.findViewById(R.id.edtPlaceSpecializedField).setVisibility(hiddenVisibility);
				}
				if (showAnnualIncome(jobType, jobDetailText)) {
					context.findViewById(R.id.lytPlaceAnnualIncomeTitle).setVisibility(View.VISIBLE);
					context.findViewById(R.id.lytPlaceAnnualIncome).setVisibility(View.VISIBLE);
				} else {
					context.findViewById(R.id.lytPlaceAnnualIncomeTitle).setVisibility(hiddenVisibility);
					context.findViewById(R.id.lytPlaceAnnualIncome).setVisibility(hiddenVisibility);
				}
				if (showAuthNumber(jobType, jobDetailText)) {
					context.findViewById(R.id.lytPlaceAuthNumberTitle).setVisibility(View.VISIBLE);
					context.findViewById(R.id.txtPlaceAuthNumber).setVisibility(View.VISIBLE);
					context.findViewById(R.id.edtPlaceAuthNumber).setVisibility(View.VISIBLE);
				} else {
					context.findViewById(R.id.lytPlaceAuthNumberTitle).setVisibility(hiddenVisibility);
					context.findViewById(R.id.txtPlaceAuthNumber).setVisibility(hiddenVisibility);
					context.findViewById(R.id.edtPlaceAuthNumber).setVisibility(hiddenVisibility);
				}
				if (showAnnualTrade(jobType, jobDetailText)) {
					context.findViewById(R.id.lytPlaceAnnualTradeTitle).setVisibility(View.VISIBLE);
					context.findViewById(R.id.lytPlaceAnnualTrade).setVisibility(View.VISIBLE);
				} else {
					context.findViewById(R.id.lytPlaceAnnualTradeTitle).setVisibility(hiddenVisibility);
					context.findViewById(R.id.lytPlaceAnnualTrade).setVisibility(hiddenVisibility);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	/**
	 * Only inflates the layout; attachToRoot is false because the fragment manager adds the view
	 * itself. All binding happens later in onStart() against the activity's view tree.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_input_share_job, container, false);
	}

	/**
	 * The search started by the address button. At most one is kept, since a new search cancels
	 * the previous one, and onDestroyView() cancels it.
	 */
	private AddressSearchTask addressSearchTask = null;


	/**
	 * Reads every input's current text, runs the checks in a fixed order and returns the messages
	 * in that order; an empty list means the screen may be left. Spinner-backed values are read
	 * from the session rather than from the views.
	 */
	private List<String> validateInput() {

		final BaseActivity activity = (BaseActivity) getActivity();

		final String jobDetailOther = activity.getEditText(R.id.edtJobDetailOther);
		final String companyName = activity.getEditText(R.id.edtCompanyName);
		final String companyNameKana = activity.getEditText(R.id.edtCompanyNameKana);
		final String specializedField = activity.getEditText(R.id.edtPlaceSpecializedField);
		final String annualIncome = activity.getEditText(R.id.edtPlaceAnnualIncome);
		final String authNumber = activity.getEditText(R.id.edtPlaceAuthNumber);
		final String annualTrade = activity.getEditText(R.id.edtPlaceAnnualTrade);

		final String zip1 = activity.getEditText(R.id.edtJobOnDigitZip);
		final String zip2 = activity.getEditText(R.id.edtJobUnderDigitZip);

		final String city = activity.getEditText(R.id.edtJobCity);
		final String bill = activity.getEditText(R.id.edtJobBill);
		final String cityKana = activity.getEditText(R.id.edtJobCityKana);
		final String billKana = activity.getEditText(R.id.edtJobBillKana);
		final String phone1 = activity.getEditText(R.id.edtJobSuburbsNum);
		final String phone2 = activity.getEditText(R.id.edtJobCityNum);
		final String phone3 = activity.getEditText(R.id.edtJobNum);
		final String afficeCity = activity.getEditText(R.id.edtHeadOfficeCity);
		final ArrayList<String> errorList = new ArrayList<String>();

		// The detail choice is required only for job "10"; the other-detail text is checked only
		// when the detail code is "T". Both checks mark lytJobDetail.
		if ("10".equals(this.formData.getFormValue("job"))) {
			addIfNotEmpty(Validators.checkSelectedInList(
						this.formData.getFormValue("job_detail"),
						getString(R.string.err_in_occup_detail),
						activity,
						this.formData.getCatalog().getJobDetails()),
					R.id.lytJobDetail,
					errorList);
		}
		if ("T".equals(this.formData.getFormValue("job_detail"))) {

			addIfNotEmpty(Validators.checkEmailQ(
						jobDetailOther,
						getString(R.string.err_in_occup_detail_other),
						activity),
				R.id.lytJobDetail,
				errorList);
		}

		// Adds its own messages to errorList and sets the lytCompany background itself.
		validateWorkplace(R.id.lytCompany, errorList, companyName, companyNameKana, specializedField, annualIncome, authNumber, annualTrade);

		// 勤務先所在地
		final String job01Pre = getString(R.string.err_in_workplace);

		// The two zip parts are joined before checking, so "123" and "4567" are checked as
		// "1234567". Each work-address message is err_in_workplace followed directly by the field
		// label.
		addIfNotEmpty(Validators.checkSevenDigitsExact(zip1 + zip2,
				String.format("%s%s", job01Pre, getString(R.string.err_in_zipcode)),
				activity),
				R.id.lytJobZip,
				errorList);

		addIfNotEmpty(Validators.checkSelectedInList(this.formData.getFormValue("job_address1"),
				String.format("%s%s", job01Pre, getString(R.string.err_in_pref)),
				activity,
				this.formData.getCatalog().getPrefectures()),
				R.id.lytJobState,
				errorList);

		addIfNotEmpty(Validators.checkMax63(city,
				String.format("%s%s", job01Pre, getString(R.string.err_in_city)),
				activity,
				true),
				R.id.lytJobCity,
				errorList);

		addIfNotEmpty(Validators.checkMax63(bill,
				String.format("%s%s", job01Pre, getString(R.string.err_in_workplace_building)),
				activity,
				false),
				R.id.lytJobBill,
				errorList);

		addIfNotEmpty(Validators.checkEmailL(cityKana,
				String.format("%s%s", job01Pre, getString(R.string.err_in_city_kana)),
				activity,
				true),
				R.id.lytJobCityKana,
				errorList);

		addIfNotEmpty(Validators.checkEmailL(billKana,
				String.format("%s%s", job01Pre, getString(R.string.err_in_workplace_building_kana)),
				activity,
				false),
				R.id.lytJobBillKana,
				errorList);

		// The three phone parts go to one validator and mark the single lytJobTel block.
		addIfNotEmpty(Validators.checkPhoneParts(new String[] { phone1, phone2, phone3 },
				String.format("%s%s", job01Pre, getString(R.string.err_in_workplace_phone)),
				activity,
				false),
				R.id.lytJobTel,
				errorList);

		// 本社所在地の都道府県は選択されている場合のみチェックする
		final String headOfficeAddress = this.formData.getFormValue("moffice_addr1");
		if (!TextUtils.isEmpty(headOfficeAddress)) {

			// Head office messages join their two parts with a space, unlike the "%s%s"
			// work-address messages.
			final String message =
					String.format(
							"%s %s",
							getString(R.string.err_in_workplace_head_office),
							getString(R.string.err_in_pref));
			addIfNotEmpty(Validators.checkSelectedInList(headOfficeAddress,
					message,
					activity,
					this.formData.getCatalog().getPrefectures()),
					R.id.lytJobHeadOffice,
					errorList);
		}

		// The head office city is checked whether or not a prefecture is chosen, and it marks the
		// same lytJobHeadOffice block as the prefecture check.
		addIfNotEmpty(Validators.checkMax63(afficeCity,
				String.format("%s %s", getString(R.string.err_in_workplace_head_office), getString(R.string.err_in_city)),
				activity,
				false),
				R.id.lytJobHeadOffice,
				errorList);

		return errorList;
	}
}
