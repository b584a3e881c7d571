/*
 * Runs the address, phone and occupation input screen of the account application and keeps its
 * values in the shared DocumentSession. onStart loads the session, maps form keys to EditText ids
 * in fieldIds, and fills the fields and spinners from stored values. It also wires the zip search,
 * Next, clear and link controls, while onPause writes the fields back to the session. Next runs
 * collectInputErrors, which validates each group, sets its background and gathers messages. It
 * then shows the errors or opens one of three screens chosen by occupation code. The zip search
 * runs an AddressSearchTask that onDestroyView cancels, and the clear button passes this fragment
 * to ClearButtonListener, which reads fieldIds and applicationData.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.account.form.SharedPrefs;
import app.cache.loader.AddressSearchTask;
import app.document.model.DocumentSession;
import app.model.ResultValue;
import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class InputShareAddressFragment extends ErrorCountResetFragment {
	/**
	 * Null until onStart assigns the session. Package-private so the clear confirmation can read
	 * the catalog through it.
	 */
	DocumentSession applicationData = null;
	private AddressSearchTask zipSearchTask = null;
	/**
	 * Rebuilt in each onStart. onPause and ClearConfirmListener iterate it, so both rely on
	 * onStart having run first.
	 */
	Map<String,Integer> fieldIds = null;
	/**
	 * value is a validator's result: a non-empty string is an error message and is added to the
	 * list. The layout editID gets its background from the same flag, so true means the field is
	 * in error. A null or empty result adds nothing and returns false.
	 */
	private boolean validateField(String value,int editID,List<String> login) {
		boolean res = false;

		if (!TextUtils.isEmpty(value)) {
			login.add(value);
			res = true;
		} else {
			res = false;
		}
		BackgroundStyler.setAddressBackground(editID,getActivity(), res);
		return res;
	}

	/**
	 * The arguments bundle is empty; all input comes from the session in onStart.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new InputShareAddressFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Messages are added in validation order (zip, prefecture, city, kana, phone, mobile,
	 * occupation), so errors are shown in that order. An empty list means the screen is valid.
	 */
	private List<String> collectInputErrors() {
		BaseActivity activity = (BaseActivity)getActivity();

		String addzip1 = activity.getEditText(R.id.edtOnDigitZip);
		String addzip2 = activity.getEditText(R.id.edtUnderDigitZip);
		String addAddr2 = activity.getEditText(R.id.edtCity);
		String addAddrKana2 = activity.getEditText(R.id.edtCityKana);
		String ad1 = activity.getEditText(R.id.edtTelSuburbsNum);
		String ad2 = activity.getEditText(R.id.edtTelCityNum);
		String ad3 = activity.getEditText(R.id.edtTelNum);
		String mob1 = activity.getEditText(R.id.edtMobileSuburbsNum);
		String mob2 = activity.getEditText(R.id.edtMobileCityNum);
		String mob3 = activity.getEditText(R.id.edtMobileNum);
		List<String> login = new ArrayList<String>();

		// Both zip halves are joined and checked as one value; for example, "123" and "4567" are
		// checked together as "1234567".
		this.validateField(Validators.checkSevenDigitsExact(
						addzip1 + addzip2,
						activity.getString(R.string.err_in_zipcode),
						activity),
				R.id.lytAddZip,
				login);

		// The prefecture is read from the session under addr1, the key its spinner is set up with,
		// not from a view.
		this.validateField(Validators.checkSelectedInList(
						applicationData.getFormValue("addr1"),
						getString(R.string.err_in_pref),
						activity,
						applicationData.getCatalog().getPrefectures()),
				R.id.lytAddState,
				login);

		this.validateField(Validators.checkSpecialChars(
						addAddr2,
						getString(R.string.err_in_city_later),
						activity,
						65),
				R.id.lytAddCity,
				login);

		this.validateField(Validators.checkAlnumY(
						addAddrKana2,
						getString(R.string.err_in_city_later_kana),
						activity),
				R.id.lytCityKana,
				login);

		// Each phone group is passed as three parts. The final flag is false for the landline and
		// true for the mobile number.
		this.validateField(Validators.checkPhoneParts(
						new String[]{ad1,ad2,ad3},
						getString(R.string.err_in_tel_number),
						activity,
						false),
				R.id.lytTel,
				login);

		this.validateField(Validators.checkPhoneParts(
						new String[]{mob1,mob2,mob3},
						getString(R.string.err_in_mobile_number),
						activity,
						true),
				R.id.lytMobTel,
				login);

		String occupation = applicationData.getFormValue("job");

		this.validateField(Validators.checkSelectedInList(
						occupation,
						getString(R.string.err_in_occupation),
						activity,
						applicationData.getCatalog().getOccupations()),
				R.id.lytJob,
				login);

		// Only occupation code "16" adds this check. It targets the same lytJob background, so its
		// result overrides the one set by the occupation check just above.
		if("16".equals(occupation)) {
			this.validateField(Validators.checkEmailQ(
							((EditText)activity.findViewById(R.id.edtJobOther)).getText().toString(),
							getString(R.string.err_in_occup_other),
							activity.getApplicationContext()),
					R.id.lytJob,
					login);
		}

		return login;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels an unfinished address search when the view goes away and drops the reference. A
		// task that is already cancelled is left as is.
		if(zipSearchTask != null && !zipSearchTask.isCancelled()) {
			zipSearchTask.cancel();
			zipSearchTask = null;
		}
	}
	@Override
	public void onPause() {

		super.onPause();

		BaseActivity activity = (BaseActivity)getActivity();

		// job_etc is skipped here and handled below, depending on the occupation.
		for(Map.Entry<String,Integer> entry : fieldIds.entrySet()) {
			if ("job_etc".equals(entry.getKey())) continue;

			FormFieldGroups.putStringResource(applicationData, entry.getKey(), entry.getValue(), activity);
		}

		// The other-occupation text is saved only when code "16" is selected. Otherwise it is
		// removed so that no earlier text stays in the session.
		if("16".equals(applicationData.getFormValue("job"))) {
			FormFieldGroups.putStringResource(applicationData, "job_etc" , R.id.edtJobOther, activity);
		} else {
			applicationData.removeFormValue("job_etc");
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		DocumentSession session = BaseActivity.getSession();
		// Decides the analytics screen type: "entry_work" maps to "04" or "02" depending on
		// isSpecialCompany, and any other value, including none, maps to "01".
		String screenType = session.getFormValue("conf_applyType");
		Bundle b = new Bundle();

		if ("entry_work".equals(screenType)) {
			BaseActivity activity = (BaseActivity)getActivity();
			b.putString("screen_type",
					activity.isSpecialCompany(session) ? "04" : "02");
		} else {
			b.putString("screen_type", "01");
		}
		b.putString("screen_id", "A1-3");
		b.putString("screen_name", "本人情報入力画面２(住所・電話番号・ご職業)");
		AnalyticsHelper.logScreenView(b);
	}

	@Override
	public void onStart() {

		super.onStart();
		final OpenAccountActivity activity = (OpenAccountActivity)getActivity();
		// Reloaded on every start, so the fragment always works on the activity's current session.
		applicationData = BaseActivity.getSession();

		// 画面タイトル設定
		((TextView)activity.findViewById(R.id.txtHeadTitle)).setText
				(R.string.head_title_ID_19);

		// ヒストリースタックにこの画面の情報をpushする。
		activity.pushHistory(InputShareAddressFragment.class.getName());

		// テキスト入力フィールドのID一覧
		fieldIds = new HashMap<String,Integer>();
		// The map keys are session keys and the values are view ids. They are shared by onPause
		// for saving and by ClearConfirmListener for clearing.
		fieldIds.put("zip1",R.id.edtOnDigitZip);
		fieldIds.put("zip2",R.id.edtUnderDigitZip);
		fieldIds.put("addr2",R.id.edtCity);
		fieldIds.put("kaddr2",R.id.edtCityKana);
		fieldIds.put("tel1",R.id.edtTelSuburbsNum);
		fieldIds.put("tel2",R.id.edtTelCityNum);
		fieldIds.put("tel3",R.id.edtTelNum);
		fieldIds.put("mob1",R.id.edtMobileSuburbsNum);
		fieldIds.put("mob2",R.id.edtMobileCityNum);
		fieldIds.put("mob3",R.id.edtMobileNum);
		fieldIds.put("job_etc",R.id.edtJobOther);

		activity.setupInputFields(new int[] {R.id.edtCity,R.id.edtCityKana});
		final EditText zip1Field = (EditText)activity.findViewById(R.id.edtOnDigitZip);
		zip1Field.setText(applicationData.getFormValue("zip1"));
		final EditText zip2Field = (EditText)activity.findViewById(R.id.edtUnderDigitZip);
		zip2Field.setText(applicationData.getFormValue("zip2"));
		// Three outcomes: an empty zip half shows a message, no network shows a network error, and
		// otherwise the retry limit decides between a warning and a new search.
		activity.findViewById(R.id.btnSearchAddress)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String zip1 = zip1Field.getText().toString();
						String zip2 = zip2Field.getText().toString();
						SimpleDialogFragment dlgInstance;
						SimpleDialogFragment.OkListener dlgListener;

						// Either half being empty is enough to stop before any network check.
						if("".equals(zip1) || "".equals(zip2)) {
							dlgInstance = SimpleDialogFragment.newInstance("", getString(R.string.cmn_dlg_zip_err_msg));
							dlgListener = new SimpleDialogFragment.OkListener() {
								public void onOk() { // （処理なし）
								}
							};
							dlgInstance.setListener(dlgListener);
							activity.showDialogWithTag
									(dlgInstance, "SingleDialogFragment");
						} else if (!activity.isNetworkAvailable()) {
							dlgInstance = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title),
									getString(R.string.cmn_dlg_network_err_msg));
							dlgListener = new SimpleDialogFragment.OkListener() {
								public void onOk() { // （処理なし）
								}
							};
							dlgInstance.setListener(dlgListener);
							activity.showDialogWithTag
									(dlgInstance, "SingleDialogFragment");
						} else {
							// 住所検索リトライ限界
							if (3 <= SharedPrefs.getIntPref(activity, "sendErrorCount")) {

								// 注意ダイアログ表示
								String title = getString(R.string.cmn_dlg_timeout_err_title_limit);
								// Reached when the stored sendErrorCount is 3 or more; a count of
								// 2 still runs the search.
								String msg = getString(R.string.cmn_dlg_timeout_err_msg_2);
								final OptionDialogFragment msgDialog = OptionDialogFragment.newInstance(title, msg);

								// はい押下でTOP画面に遷移
								msgDialog.setListener(new OptionDialogFragment.OptionListener() {
									@Override
									public void onPositive() {
										Intent intent = new Intent(activity, MainActivity.class);
										// CLEAR_TOP removes the activities above an existing
										// MainActivity, and finish closes this one, so the user
										// ends up on the top screen.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										activity.startActivity(intent);
										activity.finish();
									}
									@Override
									public void onNegative() {
										// （処理なし）
									}
									@Override
									public void onBack() {
										// （処理なし）
									}
								});

								// ダイアログ表示
								activity.showDialogWithTag(msgDialog, "MessageDialogFragment");
							}
							// リトライ可能な場合
							else {
								// Any earlier search that is still running is cancelled first, so
								// only the latest zip lookup is active.
								if (zipSearchTask != null && !zipSearchTask.isCancelled()) {
									zipSearchTask.cancel();
								}
								// The two keys are the session keys the prefecture spinner and the
								// city field use.
								zipSearchTask = new AddressSearchTask(activity, "addr1", "addr2");
								// The zip halves are passed in order: the first three-digit part,
								// then the second part.
								String[] inKeys = new String[2];
								inKeys[0] = zip1;
								inKeys[1] = zip2;
								zipSearchTask.execute(inKeys);
							}
						}

					}
				});
		// The camera icon is shown only when the zipcode check exists and its flag is set; a
		// missing check hides it.
		ResultValue result = applicationData.getCheck("zipcode");

		if(result == null || !result.isFlag()) {
			activity.findViewById(R.id.imgZipCameraIcon)
					.setVisibility(View.INVISIBLE);
		}
		else {
			activity.findViewById(R.id.imgZipCameraIcon)
					.setVisibility(View.VISIBLE);
		}

		final TextView zipLinkText = (TextView)activity
				.findViewById(R.id.txtZipCodeLink);
		// The link text is wrapped in u tags so it shows underlined.
		Spanned text = HtmlCompat.fromHtml(
				"<u>" + getString(R.string.ID_19_zip_code_link) + "</u>"
				,0);
		zipLinkText.setText(text);
		// The tag holds the link target; LinkTouchListener reads it with toString on release, so
		// it must be set before any touch.
		zipLinkText.setTag("http://www.post.japanpost.jp/smt-zipcode/");
		zipLinkText.setOnTouchListener
				(new LinkTouchListener(getString(R.string.cmn_link_zip_msg)));

		// 都道府県オプションスピナーの内容設定
		ApplyFormHelper.setupOptionSpinner(
				activity,
				applicationData.getCatalog().getPrefectures(),
				"addr1",
				R.id.spnState,
				applicationData.getFormValue("addr1"),
				getString(R.string.spinner_title_state),
				true);
		// personalData is reused below for the city check; each result sets only its own icon.
		ResultValue personalData
				= applicationData.getCheck("state");
		if(personalData == null ||
				!personalData.isFlag()) {
			activity.findViewById(R.id.imgStateCameraIcon)
					.setVisibility(View.INVISIBLE);
		}
		else {
			activity.findViewById(R.id.imgStateCameraIcon)
					.setVisibility(View.VISIBLE);
		}

		((EditText)activity.findViewById(R.id.edtCity)).setText
				(applicationData.getFormValue("addr2"));
		personalData
				= applicationData.getCheck("city");
		if(personalData == null || !personalData.isFlag()) {
			activity.findViewById(R.id.imgCityCameraIcon)
					.setVisibility(View.INVISIBLE);
		} else {
			activity.findViewById(R.id.imgCityCameraIcon)
					.setVisibility(View.VISIBLE);
		}

		((EditText)activity.findViewById(R.id.edtCityKana)).setText
				(applicationData.getFormValue("kaddr2"));
		((EditText)activity.findViewById(R.id.edtTelSuburbsNum)).setText
				(applicationData.getFormValue("tel1"));
		((EditText)activity.findViewById(R.id.edtTelCityNum)).setText
				(applicationData.getFormValue("tel2"));
		((EditText)activity.findViewById(R.id.edtTelNum)).setText
				(applicationData.getFormValue("tel3"));
		((EditText)activity.findViewById(R.id.edtMobileSuburbsNum)).setText
				(applicationData.getFormValue("mob1"));
		((EditText)activity.findViewById(R.id.edtMobileCityNum)).setText
				(applicationData.getFormValue("mob2"));
		((EditText)activity.findViewById(R.id.edtMobileNum)).setText
				(applicationData.getFormValue("mob3"));

		// ｾｯｼｮﾝ値を復元
		ApplyFormHelper.setupOptionSpinner(
				activity,
				applicationData.getCatalog().getOccupations(),
				"job",
				R.id.spnJob,
				applicationData.getFormValue("job"),
				getString(R.string.spinner_title_job),
				true);

		((EditText)activity.findViewById(R.id.edtJobOther)).setText
				(applicationData.getFormValue("job_etc"));

		// ＜次へ＞ボタンの押下イベント定義
		activity.findViewById(R.id.btnNext).setOnClickListener
				(new View.OnClickListener() {
					// Validation runs first, and navigation happens only when no errors were
					// collected.
					public void onClick(View v) {
						List<String> errors = collectInputErrors();

						String occupation = applicationData.getFormValue("job");

						// Occupation codes 11, 14 and 15 add group id1-10-1 and open
						// ShareContactFragment. Codes 12 and 13 add id1-10-2-2 and open
						// JobInfoFragment; for example, "13" takes that second path. Any other
						// code opens InputShareJobFragment.
						if(0 < errors.size()) {// 入力エラー時
							activity.showErrors(errors);
						} else if ("11".equals(occupation)
								|| "14".equals(occupation)
								|| "15".equals(occupation)) {
							FormFieldGroups.addFieldsForId(applicationData, "id1-10-1");
							activity.showFragmentWithTag(ShareContactFragment
											.newInstance(), ShareContactFragment
											.class.getName(),
									true);
						} else if ("12".equals(occupation)
								|| "13".equals(occupation)) {
							FormFieldGroups.addFieldsForId(applicationData, "id1-10-2-2");
							activity.showFragmentWithTag(JobInfoFragment.newInstance(),
									"inputShareJob",
									true);
						} else {
							// This branch adds no field group; it shares the inputShareJob tag
							// with the JobInfoFragment branch.
							activity.showFragmentWithTag(InputShareJobFragment
											.newInstance(), "inputShareJob",
									true);
						}
					}
				});


		// The listener gets this fragment, so the address constructor is used and the clear
		// confirmation takes the address path.
		activity.findViewById(R.id.btnClear).setOnClickListener(
				new ClearButtonListener(this,activity));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_input_share_address, container,
				false);
	}

	// タッチ時にリンクの文字色を変更し、離したときにリンクダイアログを表示する
	public class LinkTouchListener implements View.OnTouchListener {
		private String message;
		public LinkTouchListener(String msg) {
			message = msg;
		}

		/**
		 * Returns true for every action, so this listener gets the whole gesture. Down darkens the
		 * text, and cancel or up restore it. Only up opens the link dialog. Moves and any other
		 * actions leave the colour unchanged.
		 */
		public boolean onTouch(View v, MotionEvent e) {
			BaseActivity activity = (BaseActivity)getActivity();
			TextView view = (TextView)v;

			switch(e.getAction()) {
				case android.view.MotionEvent.ACTION_DOWN:
					view.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
					break;
				case android.view.MotionEvent.ACTION_CANCEL:
					view.setTextColor(ContextCompat.getColor(activity, R.color.blue));
					break;
				case android.view.MotionEvent.ACTION_UP:
					view.setTextColor(ContextCompat.getColor(activity, R.color.blue));
					// The tag's URL and the message passed to the constructor go to the activity's
					// link dialog.
					activity.showLinkDialog(v.getTag().toString(), message);
					break;
			}

			return true;
		}
	}
}
