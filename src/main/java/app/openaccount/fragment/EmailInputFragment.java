/*
 * Collects an email address with its confirmation and a yes/no choice on guidance mail, and
 * validates both before moving to the confirmation screen. onStart records this screen in the
 * activity history and restores the two email texts from the shared DocumentSession. It also binds
 * the two guidance labels as a radio pair on the "agerrment_flg" form entry and wires the next and
 * clear buttons. onPause writes the email texts back to the session through the fieldIds map built
 * in onStart, so onStart must have run first. Validation messages are collected as strings, shown
 * by the activity, and mark the matching layout backgrounds.
 */
package app.openaccount.fragment;

import android.os.Bundle;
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

import app.openaccount.BackgroundStyler;
import app.openaccount.Validators;
import app.openaccount.dialog.OptionDialogFragment;
import app.account.form.ApplyFormHelper;
import app.account.form.FormFieldGroups;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/** 
  * <p>EmailInputFragmentクラスの概要.</p>
  * <p>メールアドレス入力画面に対応する</p>
  * <p>メールアドレスの入力及び案内の許可/拒否の選択を行う。</p>
 */
public class EmailInputFragment extends Fragment {

	
	/** データストア. */
	private DocumentSession dataStore = null;

	/**	キーと入力欄IDの対応Map. */
	private Map<String, Integer> fieldIds = null;
	
	/** 
	 * <p>インスタンスオブジェクトを生成する。.</p>
	 * @return Fragment
	 */
	public static Fragment newInstance() {

		Fragment epf = new EmailInputFragment();
		Bundle args = new Bundle();
		epf.setArguments(args);
		return epf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.frg_input_credit_mail, container, false);
	}

	/**
	 * Runs on every start, so the history push and all listener setup repeat each time the screen
	 * returns.
	 */
	@Override
	public void onStart() {
		super.onStart();

		final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
		this.dataStore = BaseActivity.getSession();

		// ヘッダタイトルを設定する.
		TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(R.string.head_title_ID_121);

		activity.pushHistory(EmailInputFragment.class.getName());

		// 注意事項リンクを設定する.
		TextView txtMailAttentionLink = (TextView) activity.findViewById(R.id.txtMailAttentionLink);
		// The link text is underlined through an HTML u tag. The target address is kept as the
		// view's tag, and LinkTouchListener opens it on release.
		txtMailAttentionLink.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_121_mail_link) + "</u>", 0));
		txtMailAttentionLink.setTag("https://www.bank.example/sp/app/kouza/mail_attention.html");
		txtMailAttentionLink.setOnTouchListener(new LinkTouchListener());

		// キーと入力欄IDの対応
		this.fieldIds = new HashMap<String, Integer>();
		// Keys double as session form keys: they restore text here, save it in onPause and select
		// the fields to empty on clear.
		this.fieldIds.put("email", R.id.edtEmail);
		this.fieldIds.put("conf_email", R.id.edtEmailConfirm);

		// メールアドレス初期化
		((EditText) activity.findViewById(R.id.edtEmail))
				.setText(dataStore.getFormValue("email"));
		((EditText) activity.findViewById(R.id.edtEmailConfirm))
				.setText(dataStore.getFormValue("conf_email"));

		// 案内ラジオボタンのID一覧
		final List<Integer> guideIds = new ArrayList<Integer>();
		// 許可ラベルID
		guideIds.add(R.id.txtLicensedGuide);
		// 拒否ラベルID
		guideIds.add(R.id.txtDenyGuide);

		// 案内設定の選択肢
		Map<String, DocumentCatalog.CatalogItem> items1 = this.dataStore.getCatalog().getAgreementItems();
		// 許可ラベルとフィールドの紐付け
		ApplyFormHelper.setupSimpleRadio(activity, R.id.txtLicensedGuide, guideIds, "21001", items1, "agerrment_flg");
		// 拒否ラベルとフィールドの紐付け
		ApplyFormHelper.setupSimpleRadio(activity, R.id.txtDenyGuide, guideIds, "21002", this.dataStore.getCatalog().getAgreementItems(), "agerrment_flg");

		 // 次へ
		activity.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Moves to ConfirmFragment only when collectErrors returns an empty list;
				// otherwise the messages are shown and the screen stays.
				List<String> errors = collectErrors();
				if (errors.size() <= 0) {
					// 次へ
					Fragment confirmFragment = ConfirmFragment.newInstance();
					activity.showFragment(confirmFragment, true);

				} else {
					// エラーメッセージ表示
					activity.showErrors(errors);
				}
			}
		});

		// クリアボタン
		activity.findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; the fields are emptied only in onPositive, and
				// negative or back leaves everything as is.
				final OptionDialogFragment dlg = OptionDialogFragment.newInstance(
						"", getString(R.string.cmn_dlg_clear),
						3);
				dlg.setListener(new OptionDialogFragment.OptionListener() {
					@Override
					public void onPositive() {

						// クリア処理
						for (Map.Entry<String, Integer> entry
								: fieldIds.entrySet()) {
							// Empties both email inputs through the ids held in fieldIds.
							activity.clearEditText(entry.getValue());
						}

						// Only the radio images of both guidance labels are reset to off here.
						for (int id : guideIds) {
							((TextView) activity.findViewById(id)).
								setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.radio_off, 0, 0, 0);
						}

						// エラークリア
						activity.clearErrors();
						// Error backgrounds are reset after the messages are cleared, and the
						// "id1-21" field group is then passed to FormFieldGroups with the session.
						BackgroundStyler.setDenyEmailBackgrounds(activity);

						FormFieldGroups
							.addFieldsForId(dataStore, "id1-21");
					}

					@Override
					public void onNegative() {
					}

					@Override
					public void onBack() {
					}
				});
				activity.showDialogWithTag(dlg, "MessageDialogFragment");
			}
		});
	}

	/**
	 * Same apply-type rules as the screen type. The screen id is "4-13" for a special company,
	 * "2-13" for other entry_work, and "1-13" otherwise.
	 */
	@Override
	public void onResume() {
		super.onResume();

		DocumentSession session = BaseActivity.getSession();
		String applyType = session.getFormValue("conf_applyType");
		Bundle params = new Bundle();
		String screenId;
		if ("entry_work".equals(applyType)) {
			if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
				params.putString("screen_type", "04");
				screenId = "4-13";
			} else {
				params.putString("screen_type", "02");
				screenId = "2-13";
			}
		} else {
			params.putString("screen_type", "01");
			screenId = "1-13";
		}
		params.putString("screen_id", screenId);
		params.putString("screen_name", "メールアドレス入力画面");
		AnalyticsHelper.logScreenView(params);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Relies on fieldIds having been built in onStart(). Each input is copied into the data store
		// under its key, and the email fields are refilled from there when the screen is built
		// again.
		BaseActivity activity = (BaseActivity) getActivity();
		// 各入力項目の値をデータストアに設定する
		for (Map.Entry<String, Integer> entry
				: fieldIds.entrySet()) {
			// Each pass gives the session key, the input id and the activity, so the input's
			// current text is stored under that key.
			FormFieldGroups.putStringResource(
					this.dataStore, entry.getKey()
					, entry.getValue(), activity);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * <p>エラーをチェックします.</p>
	 * @return List
	 */
	private List<String> collectErrors() {
		// The email is checked before the guidance choice, so messages keep that order. A check
		// that passes returns a null or empty string, which validateField treats as no error.
		List<String> errors = new ArrayList<String>();

		BaseActivity activity = (BaseActivity) getActivity();

		String email = activity.getEditText(R.id.edtEmail);
		String email1 = activity.getEditText(R.id.edtEmailConfirm);
		String regFlg = this.dataStore.getFormValue("agerrment_flg");

		// "メールアドレス"のチェック
		String lblEmail = activity.getString(R.string.err_in_mail_address);
		// The entry and its confirmation go to one check, which returns at most one message with
		// the given label.
		String mailAddress = Validators.checkLength256(email, email1, lblEmail, activity);

		validateField(mailAddress,
				R.id.lytEmail, errors);

		// 案内設定のチェック
		mailAddress = Validators.checkSelectedInMap(regFlg, getString(R.string.err_in_guide)
				, activity, this.dataStore.getCatalog().getAgreementItems());
		validateField(mailAddress,
				R.id.lytDenyGuide, errors);
		return errors;
	}

	/**
	 * <p>エラーを設定します.</p>
	 * @param text String
	 * @param layoutId int
	 * @param errors List
	 * @return エラーがある場合true
	 */
	private boolean validateField(String text, int layoutId, List<String> errors) {
		// Always restyles the layout, with true for an error and false otherwise, so a field that
		// now passes loses its error background.
		boolean result = false;
		if (!TextUtils.isEmpty(text)) {
			errors.add(text);
			result = true;
		}
		// エラー背景色設定
		BackgroundStyler.setDenyEmailBackground(layoutId, getActivity(), result);
		return result;
	}

	/** 
	  * <p>EmailInputFragmentクラスの内部クラス.</p>
	  * <p>リンクタッチリスナクラス</p>
	  * <p>リンクがタッチされた場合のアクションを決定する</p>
	 */
	public class LinkTouchListener implements View.OnTouchListener {
		
		/**
		 * Turns the text s_blue while pressed and back to blue on release or cancel. Only release
		 * opens the link held in the tag. Returning true consumes every event, so no click
		 * listener on the view would fire.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			BaseActivity activity = (BaseActivity) getActivity();
			TextView txt = (TextView) v;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				txt.setTextColor(ContextCompat.getColor(activity, R.color.s_blue));
				break;

			case MotionEvent.ACTION_UP:
				txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
				activity.showLink(v.getTag().toString());
				break;

			case MotionEvent.ACTION_CANCEL:
				txt.setTextColor(ContextCompat.getColor(activity, R.color.blue));
				break;
			default:
				break;
			}
			return true;
		}
	}
}
