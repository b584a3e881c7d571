/*
 * Runs a multi-step form shown in a WebPanel: the panel reports link taps, handleActionUrl parses
 * their query strings, saves the values into the Session through showStepValues, validates them
 * and moves to the next Step with showStep. The flow authenticates the user through AuthTask,
 * photographs the card front and back in CameraActivity (results come back in onActivityResult),
 * copies OCR results into session params, and finally sends one encrypted multipart request
 * through NotifyTask. The shared state is the Session: params, attributes, cookies, profile, and
 * the status, which is 1 for a マイナンバーカード and 2 for a 通知カード. A clickLocked flag debounces taps and
 * back presses. Order matters: the status is set when a card is chosen, before any screen that
 * reads it, and the auth request map is stored as cookies before submitApplication reads them.
 */
package jp.co.solsanex.mynumber.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;

import app.form.validation.InputValidator;
import app.core.open.account.model.Profile;
import app.web.model.ResultGroup;
import app.web.model.Session;
import app.account.task.AddressSearchTask;
import app.account.task.AuthTask;
import app.account.task.NotifyTask;
import app.account.util.CryptoUtil;
import app.account.util.PrefsUtil;
import app.account.util.TextAndDeviceUtil;
import app.core.open.account.web.FormDefinitions;
import app.core.open.account.web.FormDefinitions.Action;
import app.core.open.account.web.FormDefinitions.FormField;
import app.core.open.account.web.FormDefinitions.Step;
import app.web.panel.WebPanel;
import jp.co.solsanex.common.Validator;
import jp.co.solsanex.common.dialog.ConfirmDialogFragment;
import jp.co.solsanex.common.dialog.OkDialogFragment;
import jp.co.solsanex.common.era.JapaneseEraDate;
import app.net.model.MultipartBody;
import app.storage.NamedAlias;
import app.web.BackgroundTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import jp.co.solsanex.openaccount.R;

import org.json.JSONObject;

/**
 * マイナンバーカード通知情報入力
 */
public class InitialActivity extends BaseActivity2 {

	/**
	 * Panel that renders every Step screen and runs its scripts; it is created in onCreate, so
	 * every method that touches it relies on onCreate having passed its early returns.
	 */
	private WebPanel webForm = null;
	/**
	 * Debounce flag: clearSuspendStart sets it and a main-looper callback clears it 500 ms later;
	 * navigateBack also clears it directly for ID_5_11.
	 */
	private boolean clickLocked = false;
	/**
	 * Each task field holds the task most recently started by sendAuthRequest, openAddressSearch
	 * or submitApplication; a new start replaces the reference.
	 */
	private AuthTask authRequest = null;
	private AddressSearchTask addressSearch = null;
	private NotifyTask permanentRequest = null;

	/**
	 * Fields whose web inputs validateStep blanks whenever a step fails validation, so a rejected
	 * PIN or login password is not left on screen.
	 */
	private static final ArrayList<FormField> passwordFields;
	/**
	 * Steps on which showStep queues the script that shows the section matching the chosen card
	 * type.
	 */
	private static final ArrayList<Step> cardSteps;

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
		passwordFields = new ArrayList<FormField>(Arrays.asList(FormField.PIN_CODE, FormField.LOGIN_PASSWORD));
		cardSteps = new ArrayList<Step>(Arrays.asList(Step.ID_5_6, Step.ID_5_7, Step.ID_5_8, Step.ID_5_11));
	}

	/**
	 * 送信重複判定
	 * @return true 重複なし / false 重複あり
	 */
	private boolean clearSuspendStart() {
		// A second tap while locked returns false, so the caller drops it.
		if (this.clickLocked)
			return false;
		this.clickLocked = true;
		// The reset runs on the main looper, the same thread that delivers taps, so no extra
		// synchronisation is needed on the flag.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InitialActivity.this.clickLocked = false;
			}
		}, 500L); // 1/2秒
		// Example: taps at 0 ms and 200 ms give true then false; a tap at 600 ms gets true again.
		return true;
	}

	/**
	 * お客さま情報登録画面の入力パラメータを削除する
	 */
	private void markSuspendStart() {
		// Removes every ID_5_15 field from the session params; navigateBack calls this when going
		// back from ID_5_14 to ID_5_8, so values from the customer info screen do not survive a
		// re-shoot.
		List<FormField> fields = FormDefinitions.fieldsOf(Step.ID_5_15);
		for (FormField field : fields) {
			String key = field.getKey();
			getSession().getParams().remove(key);
		}
	}

	/**
	 * 口座開設申込データを送信する
	 */
	private void submitApplication() {
		// ネットワーク接続チェック
		if (!isNetworkConnected()) {
			// エラー画面を表示
			showNetworkError();
			// Stopping here means no token, key or task is built while offline.
			return;
		}

		// 送信回数チェック
		final int sendCnt = PrefsUtil.getIntPref(InitialActivity.this, "sendMyNumberApiRetryCount", 1);
		if (sendCnt >= 3) {
			// タイムアウトエラーとする
			PrefsUtil.putIntPref(InitialActivity.this, "sendMyNumberApiRetryCount", 0);
			showTimeoutErrorToHome();
			return;
		}

		// セッションからリクエストデータ取得
		final Map<String, String> params = getSession().getParams();
		final Map<String, String> cookies = getSession().getCookies();
		final Profile profile = getSession().getProfile();

		// トークン情報生成
		final Date today = new Date(System.currentTimeMillis());
		// Seconds-precision timestamp; the same string is hashed into tokenKey and sent as
		// token_date, so the two parts always share one instant.
		final String dtDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(today);
		final String tokenKey = hashWithSalt("notify" + dtDate + "openaccount");

		// OCR画像取得
		final Bitmap imgFront = getSession().getFrontImage();
		final Bitmap imgBack = getSession().getBackImage();

		// アップロードファイル名作成(UUIDを付与する)
		final String fileUuid = TextAndDeviceUtil.getOrCreateUuid(InitialActivity.this);
		final String frontImageFilePath = String.format("my_front_%s.jpg.enc", fileUuid);
		final String backImageFilePath = String.format("my_back_%s.jpg.enc", fileUuid);

		// 通信用暗号鍵作成
		final String tempAesKey = CryptoUtil.createRequestToken(InitialActivity.this);
		final int keySize = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
		// Takes the first keySize characters of the token as the key string; substring throws
		// StringIndexOutOfBoundsException if the token is shorter than keySize.
		final String aesKey = tempAesKey.substring(0, keySize);
		final byte[] key = aesKey.getBytes();
		// SecretKeySpec takes exactly keySize bytes from offset 0 of the default-charset bytes, so
		// the key length matches the string only when each character encodes to one byte.
		final SecretKeySpec keySpec = new SecretKeySpec(key, 0, keySize, "AES");
		// Both images are encrypted with the same keySpec before the body is built; the aesKey
		// string itself encrypts the text fields below.
		final byte[] encryptedFrontImage = CryptoUtil.encryptBitmap(imgFront, keySpec);
		final byte[] encryptedBackImage = CryptoUtil.encryptBitmap(imgBack, keySpec);
		MultipartBody multipartBody;
		try {
			// Body construction and every addStringPart sit inside the try, so an
			// UnsupportedEncodingException from any part ends in showRequestError without sending.
			multipartBody = new MultipartBody();
			// 暗号化対象パラメータのキー値
			List<String> encryptParams = new ArrayList<String>(
					 Arrays.asList("fname", "lname", "zip1", "zip2", "addr2", "tel1", "tel2", "tel3", "email", "email_conf"));
			// Walks every FormField and keeps only those with isIncluded; an included field that
			// has no session value is still sent, as an empty string.
			FormField[] fields = FormField.values();
			for (FormField field : fields) {
				if (!field.isIncluded()) {
					continue;
				}
				// 送信対象のパラメータをリクエストデータに追加
				String formKey = field.getKey();
				String value = params.get(formKey);
				if (value == null) {
					value = "";
				}
				// Renames form keys to the API's parameter names; included fields not matched here
				// are sent under their own form key.
				if (formKey.equals(FormField.FNAME.getKey())) {
					// 姓 APIlinkマッピング
					formKey = "fname";
				} else if (formKey.equals(FormField.LNAME.getKey())) {
					// 名 APIlinkマッピング
					formKey = "lname";
				} else if (formKey.equals(FormField.BIRTH_YYYY.getKey())) {
					// 生年月日（年） APIlinkマッピング
					formKey = "birth_year";
				} else if (formKey.equals(FormField.BIRTH_MM.getKey())) {
					// 生年月日（月） APIlinkマッピング
					formKey = "birth_month";
				} else if (formKey.equals(FormField.BIRTH_DD.getKey())) {
					// 生年月日（日） APIlinkマッピング
					formKey = "birth_day";
				} else if (formKey.equals(FormField.ZIP1.getKey())) {
					// 郵便番号上3桁 APIlinkマッピング
					formKey = "zip1";
				} else if (formKey.equals(FormField.ZIP2.getKey())) {
					// 郵便番号下4桁 APIlinkマッピング
					formKey = "zip2";
				} else if (formKey.equals(FormField.ADDR1.getKey())) {
					// 都道府県 APIlinkマッピング
					formKey = "addr1";
				} else if (formKey.equals(FormField.ADDR2.getKey())) {
					// 市区町村以降 APIlinkマッピング
					formKey = "addr2";
				} else if (formKey.equals(FormField.TEL_1.getKey())) {
					// TEL1 APIlinkマッピング
					formKey = "tel1";
				} else if (formKey.equals(FormField.TEL_2.getKey())) {
					// TEL2 APIlinkマッピング
					formKey = "tel2";
				} else if (formKey.equals(FormField.TEL_3.getKey())) {
					// TEL3 APIlinkマッピング
					formKey = "tel3";
				} else if (formKey.equals(FormField.EMAIL.getKey())) {
					// メールアドレス APIlinkマッピング
					formKey = "email";
				} else if (formKey.equals(FormField.EMAIL_CONFIRM.getKey())) {
					// メールアドレス（確認） APIlinkマッピング
					formKey = "email_conf";
				}
				// Checked after the rename, so encryptParams lists API names. Example: FNAME's key
				// becomes "fname" and is sent as hex ciphertext, while birth_year is not in the
				// list and goes out as plain text.
				if (encryptParams.contains(formKey)) {
					// 暗号化対象のパラメータは暗号化する
					value = CryptoUtil.encryptToHex(value, aesKey);
				}
				multipartBody.addStringPart(formKey, new NamedAlias(value));
			}

			// カード種別
			int status = getSession().getStatus();
			String cardType;
			switch (status) {
			case 1:
				// マイナンバーカード
				cardType = "M";
				break;
			case 2:
				// 通知カード
				cardType = "N";
				break;
			default:
				showRequestError();
				return;
			}
			multipartBody.addStringPart("card_type", new NamedAlias(cardType));

			// セッションCookieから取得したパラメータ
			int authType;
			// The cookies map is the request map stored by sendAuthRequest. "C" gives 1, "D" gives
			// 2, anything else gives 0. If authkind is absent, equals is called on null and throws
			// NullPointerException.
			String authKind = cookies.get("authkind");
			if (authKind.equals("C")) {
				// キャッシュカード
				authType = 1;
			} else if (authKind.equals("D")) {
				authType = 2;
			} else {
				authType = 0;
			}
			multipartBody.addStringPart("auth_type", new NamedAlias(String.valueOf(authType)));
			multipartBody.addStringPart("auth_request_id", new NamedAlias(cookies.get("cipher")));
			multipartBody.addStringPart("auth_uuid", new NamedAlias(cookies.get("uniquekey")));
			multipartBody.addStringPart("auth_date", new NamedAlias(profile.get(Profile.Key.authdate)));
			// The default label comes first but behaves as usual: authType 0 shows a request error
			// and returns without starting the task.
			switch (authType) {
			default:
				showRequestError();
				return;
			case 1: {
				// 認証タイプがキャッシュカード
				// セッションの口座番号を暗号化する
				String authSessionValue = CryptoUtil.encryptToHex(params.get(FormField.ACCOUNT_NUMBER.getKey()), aesKey);
				multipartBody.addStringPart("auth_branch_number", new NamedAlias(params.get(FormField.BRANCH_NUMBER.getKey())));
				multipartBody.addStringPart("auth_account_type", new NamedAlias("1"));
				multipartBody.addStringPart("auth_account_number", new NamedAlias(authSessionValue));
				break;
			}
			case 2: {
				// プロファイルの口座番号を暗号化する
				String accountNumber = profile.get(Profile.Key.accountnumber);
				// The other auth type uses profile values filled from the AuthTask response. The
				// account number is cut from index 3 to the constant C, which throws if the stored
				// number is shorter than C.
				String cryptedAccountNumber = CryptoUtil.encryptToHex(
						accountNumber.substring(3,
								MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C),
						aesKey);
				multipartBody.addStringPart("auth_branch_number", new NamedAlias(profile.get(Profile.Key.branchnumber)));
				multipartBody.addStringPart("auth_account_type", new NamedAlias(profile.get(Profile.Key.accounttype)));
				multipartBody.addStringPart("auth_account_number", new NamedAlias(cryptedAccountNumber));
				break;
			}
			}
			// OCRで撮影した画像を追加
			String encodedFirstImage = CryptoUtil.encodeBase64(encryptedFrontImage);
			String encodedSecondImage = CryptoUtil.encodeBase64(encryptedBackImage);
			multipartBody.addStringPart("image_front", new NamedAlias(encodedFirstImage));
			multipartBody.addStringPart("image_back", new NamedAlias(encodedSecondImage));

			// トークン関連情報を追加
			multipartBody.addStringPart("token_key", new NamedAlias(tokenKey));
			multipartBody.addStringPart("token_date", new NamedAlias(dtDate));
			multipartBody.addStringPart("aes_key", new NamedAlias(aesKey));

			// デバイス情報を追加
			multipartBody.addStringPart("device_os_version", new NamedAlias(TextAndDeviceUtil.getOsVersion()));
			multipartBody.addStringPart("device_name", new NamedAlias(TextAndDeviceUtil.getDeviceModel()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			showRequestError();
			return;
		}
		// The file names go to the callback, so each outcome callback removes the cached files.
		NotifyTask.NotifyCallback callback = new MyNumberNotifyCallback(frontImageFilePath, backImageFilePath);

		// API要求開始
		permanentRequest = new NotifyTask(InitialActivity.this, callback, multipartBody);
		permanentRequest.execute("");
	}

	/**
	 * 入力完了コールバック
	 */
	private class MyNumberNotifyCallback implements NotifyTask.NotifyCallback {
		/** 表 OCR関連 */
		private String frontImageFilePath;
		/** 裏 OCR関連 */
		private String backImageFilePath;

		/**
		 * コンストラクター
		 * @param frontImageFilePath 表 OCR関連
		 * @param backImageFilePath 裏 OCR関連
		 */
		public MyNumberNotifyCallback(String frontImageFilePath, String backImageFilePath) {
			// The stored names are used only by deleteCachedFiles.
			this.frontImageFilePath = frontImageFilePath;
			this.backImageFilePath = backImageFilePath;
		}

		/**
		 * 作成したキャッシュファイルを削除する
		 */
		private void deleteCachedFiles() {
			// Every callback method below calls this first, whatever the result.
			deleteCachedFile(this.frontImageFilePath);
			deleteCachedFile(this.backImageFilePath);
		}

		/**
		 * Success clears the session twice (reset, then clearSession), stores a retry count of 0
		 * and shows the completion screen ID_5_17.
		 */
		@Override
		public void onSuccess() {
			// ファイル削除
			deleteCachedFiles();
			// セッション初期化
			getSession().reset();
			clearSession();
			// 送信カウントリセット
			PrefsUtil.putIntPref(InitialActivity.this, "sendMyNumberApiRetryCount", 0);
			// 完了画面を表示
			showStep(Step.ID_5_17);
		}

		/**
		 * showErrorDialog ignores the title and returns to the main screen when OK is pressed.
		 */
		@Override
		public void onResultMessage(String title, String message) {
			// ファイル削除
			deleteCachedFiles();
			showErrorDialog(title, message);
		}

		@Override
		public void onError() {
			// ファイル削除
			deleteCachedFiles();
			// 通信エラー
			showRequestError();
		}

		/**
		 * An empty response counts as a timeout and adds 1 to the retry count; after three of
		 * these, the next submitApplication call goes to showTimeoutErrorToHome.
		 */
		@Override
		public void onEmptyResponse() {
			// ファイル削除
			deleteCachedFiles();
			// タイムアウトエラー
			PrefsUtil.addIntPref(InitialActivity.this, "sendMyNumberApiRetryCount", 1);
			showTimeoutError();
		}

		/**
		 * Network errors leave the retry count unchanged.
		 */
		@Override
		public void onNetworkError() {
			// ファイル削除
			deleteCachedFiles();
			// ネットワークエラー
			showNetworkError();
		}
	}

	/**
	 * セッションから入力内容確認表示情報を取得
	 */
	private void setConfirmValues() {
		// For each field of ID_5_16, builds a display string from session params and queues
		// Common.setValue; fields not matched below get "". A missing param is formatted as the
		// text "null".
		List<FormField> fields = FormDefinitions.fieldsOf(Step.ID_5_16);
		Map<String, String> params = getSession().getParams();
		for (FormField field : fields) {
			String key = field.getKey();
			String value;
			if (field.getKey().equals(FormField.CONFIRM_NAME.getKey())) {
				// 氏名
				value = String.format("%s　%s",
						params.get(FormField.FNAME.getKey()),
						params.get(FormField.LNAME.getKey()));
			} else if (field.getKey().equals(FormField.CONFIRM_BIRTHDAY.getKey())) {
				// 生年月日
				value = String.format("%s年%s月%s日",
						params.get(FormField.BIRTH_YYYY.getKey()),
						params.get(FormField.BIRTH_MM.getKey()),
						params.get(FormField.BIRTH_DD.getKey()))
						.replace(" ", "0");
	 		} else if (field.getKey().equals(FormField.CONFIRM_ZIP.getKey())) {
				// 郵便番号
				value = String.format("%s-%s",
						params.get(FormField.ZIP1.getKey()),
						params.get(FormField.ZIP2.getKey()));
			} else if (field.getKey().equals(FormField.CONFIRM_ADDR1.getKey())) {
				// 都道府県
				value = TextAndDeviceUtil.findKeyByValue(params.get(FormField.ADDR1.getKey()));
			} else if (field.getKey().equals(FormField.CONFIRM_ADDR2.getKey())) {
				// 市区町村・丁目
				value = params.get(FormField.ADDR2.getKey());
			} else if (field.getKey().equals(FormField.CONFIRM_TEL.getKey())) {
				// 電話番号
				value = String.format("%s-%s-%s",
						params.get(FormField.TEL_1.getKey()),
						params.get(FormField.TEL_2.getKey()),
						params.get(FormField.TEL_3.getKey()));
			} else if (field.getKey().equals(FormField.CONFIRM_EMAIL.getKey())) {
				// メールアドレス
				value = params.get(FormField.EMAIL.getKey());
			} else {
				value = "";
			}
			// Queued with queueScript, like the other screen-setup code called from showStep,
			// whereas validation feedback uses loadScript.
			webForm.queueScript("Common.setValue", key, value);
		}
	}

	/**
	 * 郵便番号入力エラーのダイアログを表示する
	 */
	private void showZipErrorDialog() {
		// The OK listener does nothing, so the dialog only closes and the user stays on the
		// current screen.
		OkDialogFragment dialog = OkDialogFragment.newInstance(getString(R.string.my_cmn_dlg_zip_err_title), getString(R.string.my_cmn_dlg_zip_err_message));
		dialog.setListener(new OkDialogFragment.OkListener() {
			@Override
			public void onOk() {
			}
		});
		showDialog(dialog, "SingleDialogFragment");
	}

	/**
	 * OCRからの取得値をセッションへ設定
	 */
	private void prefillFromOcr() {

		// Copies OCR attributes into session params for ID_5_15, using the OCR_USE_* checkboxes
		// and the written-on flags the user set on ID_5_14.
		Map<String, String> params = getSession().getParams();
		Map<String, String> attributes = getSession().getAttributes();

		List<String> inputKeys = new ArrayList<String>(Arrays.asList(
				 "name", "birth", "zipcode", "addr1", "addr2"));
		// Missing attributes become "", so the replace on the birth attribute and the split
		// helpers below never receive null.
		for (String inputKey : inputKeys) {
			// OCRスキャン結果に値がセットされていない項目については空文字をセットする
			if (attributes.get(inputKey) == null) {
				attributes.put(inputKey, "");
			}
		}

		// Card type selects the flag fields: status 1 reads WRITTEN_ON_FRONT1/2, any other status
		// reads WRITTEN_ON_BACK1/2.
		boolean isMyNumberCard = getSession().getStatus() == 1 ? true : false;
		FormField writtenOnFrontField = isMyNumberCard ? FormField.WRITTEN_ON_FRONT1 : FormField.WRITTEN_ON_BACK1;
		FormField writtenOnBackField = isMyNumberCard ? FormField.WRITTEN_ON_FRONT2 : FormField.WRITTEN_ON_BACK2;
		String writtenOnFront = params.containsKey(writtenOnFrontField.getKey())
				? params.get(writtenOnFrontField.getKey()) : "";
		String writtenOnBack = params.containsKey(writtenOnBackField.getKey())
				? params.get(writtenOnBackField.getKey()) : "";
		// Checkbox values arrive from the query string as "on"; any other value or an absent key
		// counts as unchecked.
		boolean isWrittenOnFront = writtenOnFront.equals("on");
		boolean isWrittenOnBack = writtenOnBack.equals("on");

		// When the front flag is on, the name is left exactly as the params already hold it.
		if (!isWrittenOnFront) {
			// 氏名
			// 「取得した氏名を自動入力する」のチェックが外した場合は、自動入力欄を空にする
			if (params.containsKey(FormField.OCR_USE_NAME.getKey()) && params.get(FormField.OCR_USE_NAME.getKey()).equals("on")) {
				String nameFullText = attributes.get("name");
				String[] names = null;
				try {
					names = TextAndDeviceUtil.splitOnIdeographicSpace(nameFullText);
				} catch (Exception e) {
					// 分割できない場合は氏名全体を姓に設定する
				}
				if (names != null && names.length == 2) {
					params.put(FormField.FNAME.getKey(), names[0]);
					params.put(FormField.LNAME.getKey(), names[1]);
				} else {
					// Only FNAME is written in this case; LNAME keeps its previous value.
					params.put(FormField.FNAME.getKey(), nameFullText);
				}
			} else {
				params.put(FormField.FNAME.getKey(), "");
				params.put(FormField.LNAME.getKey(), "");
			}
		}

		// 生年月日
		// 「取得した生年月日を自動入力する」のチェックが外した場合は、自動入力欄を空にする
		if (params.containsKey(FormField.OCR_USE_BIRTHDAY.getKey()) && params.get(FormField.OCR_USE_BIRTHDAY.getKey()).equals("on")) {
			// The first year of an era is written 元年, so it is rewritten as １年 before parsing. The
			// birth date is handled regardless of the written-on flags.
			String birthdayFullText = attributes.get("birth").replace("元年", "１年");
			String[] dates = null;
			try {
				dates = TextAndDeviceUtil.splitDate(birthdayFullText);
			} catch (Exception e) {
				// 分割できない場合は設定しない
			}
			// Expects era+year, month and day. Digits are made half-width, and the year is
			// converted by eraToYear only if the era name is recognised (index not -1). If the
			// split fails, the birth params keep their previous values.
			if (dates != null && dates.length == 3) {
				int eraIndex = JapaneseEraDate.eraIndexOfName(dates[0]);
				String year = JapaneseEraDate.stripEraName(dates[0]);
				year = TextAndDeviceUtil.toHalfWidthDigits(year);
				String month = TextAndDeviceUtil.toHalfWidthDigits(dates[1]);
				String day = TextAndDeviceUtil.toHalfWidthDigits(dates[2]);
				if (eraIndex != -1) {
					year = Validator.eraToYear(eraIndex, year, month, day);
				}
				params.put(FormField.BIRTH_YYYY.getKey(), year);
				params.put(FormField.BIRTH_MM.getKey(), month);
				params.put(FormField.BIRTH_DD.getKey(), day);
			}
		} else {
			params.put(FormField.BIRTH_YYYY.getKey(), "");
			params.put(FormField.BIRTH_MM.getKey(), "");
			params.put(FormField.BIRTH_DD.getKey(), "");
		}

		// Zip and address are skipped entirely when the back flag is on.
		if (!isWrittenOnBack) {
			// 郵便番号
			// 「取得した郵便番号を自動入力する」のチェックが外した場合は、自動入力欄を空にする
			if (params.containsKey(FormField.OCR_USE_ZIP.getKey()) && params.get(FormField.OCR_USE_ZIP.getKey()).equals("on")) {
				String zipHalfText = attributes.get("zipcode");
				String[] zips = null;
				try {
					zips = TextAndDeviceUtil.splitPostalCode(zipHalfText);
				} catch (Exception e) {
					// 分割できない場合は設定しない
				}
				// Only an exact two-part split is stored; otherwise ZIP1 and ZIP2 keep their
				// previous values.
				if (zips != null && zips.length == 2) {
					params.put(FormField.ZIP1.getKey(), zips[0]);
					params.put(FormField.ZIP2.getKey(), zips[1]);
				}
			} else {
				params.put(FormField.ZIP1.getKey(), "");
				params.put(FormField.ZIP2.getKey(), "");
			}

			// 住所
			// 「取得した住所を自動入力する」のチェックが外した場合は、自動入力欄を空にする
			if (params.containsKey(FormField.OCR_USE_ADDR1.getKey()) && params.get(FormField.OCR_USE_ADDR1.getKey()).equals("on")) {
				// The OCR prefecture text is converted by lookupCode before storing;
				// setConfirmValues maps it back with findKeyByValue for display.
				String addr1Dash = TextAndDeviceUtil.lookupCode(attributes.get("addr1"));
				params.put(FormField.ADDR1.getKey(), addr1Dash);
			} else {
				params.put(FormField.ADDR1.getKey(), "");
			}
			// 「取得した住所を自動入力する」のチェックが外した場合は、自動入力欄を空にする
			if (params.containsKey(FormField.OCR_USE_ADDR2.getKey()) && params.get(FormField.OCR_USE_ADDR2.getKey()).equals("on")) {
				params.put(FormField.ADDR2.getKey(), attributes.get("addr2"));
			} else {
				params.put(FormField.ADDR2.getKey(), "");
			}
		}

	}

	/**
	 * 変換対象の項目が全角になるように補正する
	 * @param field 項目情報
	 * @param value 項目値
	 * @return 補正後の文字列
	 */
	private static String encodeFieldValue(FormField field, String value) {
		// Only fields flagged isEncoded are converted to full width and have their dashes
		// normalised; all other values pass through unchanged.
		if (field.isEncoded()) {
			value = TextAndDeviceUtil.toFullWidth(value);
			value = TextAndDeviceUtil.normalizeDashes(value);
		}
		return value;
	}

	/**
	 * キーに対応する値を取得する
	 * @param field 項目情報
	 * @param values 項目定義
	 * @return "" / 項目定義の値
	 */
	private String getFieldValue(FormField field, HashMap<String, String> values) {
		// Returns "" only for a null field or map; a key missing from the map yields null, which
		// is passed on to the validators and to setValue.
		if (field != null && values != null) {
			return values.get(field.getKey());
		} else {
			return "";
		}
	}

	/**
	 * リクエストを送信
	 * @param authType 認証方式
	 * @param params 画面情報
	 */
	private void sendAuthRequest(int authType, Map<String, String> params) {
		// 現在時間を取得
		Date now = new Date(System.currentTimeMillis());

		// チェック用日付を生成
		String uuid = TextAndDeviceUtil.getOrCreateUuid(this);
		// Check date and token date both come from the single instant now.
		String checkDate = AuthTask.buildCheckedDate(uuid, now);

		// トークン情報生成
		String tokenDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(now);
		HashMap<String, String> request = AuthTask.buildRequest(authType, params, checkDate, uuid, tokenDate);

		// リクエストデータ生成
		JSONObject requestObj = AuthTask.toJson(request);

		// 暗号鍵生成
		String aesKey = AuthTask.signWithPrefix(tokenDate);
		int keySize = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.E;
		String enc_pwd = aesKey.substring(0, keySize);
		String iv = aesKey.substring(aesKey.length() - keySize, aesKey.length());

		// リクエストを暗号化する
		JSONObject cipherObj = AuthTask.encryptFields(requestObj, AuthTask.sensitiveKeys, enc_pwd , iv);

		// リクエストデータ生成
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("json_val", cipherObj.toString());

		// コールバック作成
		AuthTask.AuthListener callback = new AuthTask.AuthListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// The profile filled here supplies authdate, account number, branch and type to
				// submitApplication later.
				getSession().getProfile().update(response);
				// 遷移
				showStep(Step.ID_5_4);
			}

			@Override
			public void onApiError(JSONObject response, String title, String message,
					boolean canContinue) {

				// Each failure path clears the profile and marks every input area as errored
				// before giving its own feedback.
				getSession().getProfile().update((JSONObject) null);
				webForm.loadScript("Common.setErrorColorForAllAreas");
				// canContinue decides whether the dialog just closes or sends the user back to
				// main.
				showAuthResultDialog(title, message, canContinue);
			}

			@Override
			public void onLocked(JSONObject errors) {
				getSession().getProfile().update((JSONObject) null);
				webForm.loadScript("Common.setErrorColorForAllAreas");
				showNetworkError();
			}

			@Override
			public void onTimeout(JSONObject errors) {
				getSession().getProfile().update((JSONObject) null);
				webForm.loadScript("Common.setErrorColorForAllAreas");
				showNetworkError();
			}

			@Override
			public void onFailure(JSONObject errors) {
				getSession().getProfile().update((JSONObject) null);
				webForm.loadScript("Common.setErrorColorForAllAreas");
				showRequestError();
			}
		};

		// リクエスト送信
		authRequest = new AuthTask(this, authType, data, callback);
		authRequest.execute((Object) "");

		// Cookieに残す情報を設定
		getSession().setCookies(request);
	}

	/**
	 * 指定した項目の入力内容を検証する
	 * @param field 検証する項目定義
	 * @param values 入力値
	 * @param errors 検証エラーを格納していく
	 */
	private void validateField(FormField field, HashMap<String, String> values, List<String[]> errors) {
		String key = field.getKey();
		String value = getFieldValue(field, values);

		Session session = getSession();
		String result = "";
		// Validators are chosen by field identity; a field with no branch keeps result "" and
		// always passes. Composite values (dates, zip, tel, email) are checked once, at their
		// first part, so their error is keyed to that part.
		if (field == FormField.BRANCH_NUMBER) {
			result = InputValidator.checkFixedLength3(value, getString(R.string.my_err_in_branch_number), this);
		} else if (field == FormField.ACCOUNT_NUMBER) {
			result = InputValidator.checkFixedLength7(value, getString(R.string.my_err_in_account_number), this);
		} else if (field == FormField.KANA_SEI) {
			result = InputValidator.checkFullWidthRange(value, getString(R.string.my_err_in_kana_sei), this);
		} else if (field == FormField.KANA_MEI) {
			result = InputValidator.checkFullWidthLength(value, getString(R.string.my_err_in_kana_mei), this);
		} else if (field == FormField.BIRTHDAY_YYYY) {
			String msg = getString(R.string.my_err_in_birthday);
			String y = getFieldValue(FormField.BIRTHDAY_YYYY, values);
			String m = getFieldValue(FormField.BIRTHDAY_MM, values);
			String d = getFieldValue(FormField.BIRTHDAY_DD, values);

			result = InputValidator.validateDateParts(y, m, d, msg, this);
		} else if (field == FormField.PIN_CODE) {
			result = InputValidator.checkFixedLength4(value, getString(R.string.my_err_in_pin_code), this);
		} else if (field == FormField.CUSTOMER_ID) {
			result = InputValidator.checkHalfWidthLength2Way(value, getString(R.string.my_err_in_customer_id), this);
		} else if (field == FormField.LOGIN_PASSWORD) {
			result = InputValidator.checkFixedLength6(value, getString(R.string.my_err_in_login_password), this);
		} else if (field == FormField.FNAME) {
			result = InputValidator.validateFullWidthText(getFieldValue(FormField.FNAME, values), getString(R.string.my_err_in_fname), this);
		} else if (field == FormField.LNAME) {
			result = InputValidator.validateFullWidthInput(getFieldValue(FormField.LNAME, values), getString(R.string.my_err_in_lname), this);
		} else if (field == FormField.BIRTH_YYYY) {
			result = InputValidator.validateBirthDate(getFieldValue(FormField.BIRTH_YYYY, values), getFieldValue(FormField.BIRTH_MM, values), getFieldValue(FormField.BIRTH_DD, values), getString(R.string.my_err_in_birth), this);
		} else if (field == FormField.ZIP1) {
			result = InputValidator.validateCombinedInput(getFieldValue(FormField.ZIP1, values), getFieldValue(FormField.ZIP2, values), getString(R.string.my_err_in_zip), this);
		} else if (field == FormField.ADDR1) {
			result = InputValidator.checkSelected(getFieldValue(FormField.ADDR1, values), getString(R.string.my_err_in_addr1), this);
		} else if (field == FormField.ADDR2) {
			result = InputValidator.checkSjisMaxLength65(getFieldValue(FormField.ADDR2, values), getString(R.string.my_err_in_addr2), this);
		} else if (field == FormField.TEL_1) {
			result = InputValidator.validateDigitsLength(getFieldValue(FormField.TEL_1, values), getFieldValue(FormField.TEL_2, values), getFieldValue(FormField.TEL_3, values), getString(R.string.my_err_in_tel), this);
		} else if (field == FormField.EMAIL) {
			result = InputValidator.validateConfirmedInput(getFieldValue(FormField.EMAIL, values), getFieldValue(FormField.EMAIL_CONFIRM, values), getString(R.string.my_err_in_email), getString(R.string.my_err_in_email_confirm), this);
		}
		// Validators return "" when the value is valid and a message otherwise; each failure is
		// recorded as [key, message].
		if (!result.equals("")) {
			errors.add(new String[] { key, result });
		}
		// 入力値をPanelに反映
		String value2 = getFieldValue(field, values);
		// Runs for every field, valid or not, writing back the value that was read, which is null
		// when the key was absent.
		webForm.loadScript("Common.setValue", key, value2);
	}

	/**
	 * 戻るボタンの実行時
	 * @param step 遷移前のStep
	 */
	private void navigateBack(Step step) {
		// Detaches the progress listener before switching screens, as handleActionUrl also does.
		webForm.setProgressListener((BackgroundTask) null);
		// Leaving the first screens restarts the main flow; ID_5_4, ID_5_16, ID_5_17 and unlisted
		// steps have no back target and stay put.
		if (step == Step.ID_0_6 || step == Step.ID_5_1) {
			restartToMain();
		} else if (step == Step.ID_5_2 || step == Step.ID_5_3) {
			Step backStep = Step.ID_5_1;
			showStep(backStep);
		} else if (step == Step.ID_5_4) {
			return;
		} else if (step == Step.ID_5_5) {
			Step backStep = Step.ID_5_4;
			showStep(backStep);
		} else if (step == Step.ID_5_6) {
			Step backStep = Step.ID_5_5;
			showStep(backStep);
		} else if (step == Step.ID_5_7) {
			Step backStep = Step.ID_5_6;
			showStep(backStep);
		} else if (step == Step.ID_5_8) {
			Step backStep = Step.ID_5_7;
			showStep(backStep);
		} else if (step == Step.ID_5_11) {
			// 表面のプレビューを再表示する
			clickLocked = false;
			handleActionUrl(Action.PHOTO_SHOOTING_FRONT_PREVIEW.getUrl());
		} else if (step == Step.ID_5_14) {
			// Customer info is cleared before going back to the shooting screen; see
			// markSuspendStart.
			markSuspendStart();
			Step backStep = Step.ID_5_8;
			showStep(backStep);
		} else if (step == Step.ID_5_15) {
			Step backStep = Step.ID_5_14;
			showStep(backStep);
		} else if (step == Step.ID_5_16) {
			return;
		} else if (step == Step.ID_5_17) {
			return;
		} else if (step == Step.ID_5_20) {
			Step backStep = Step.ID_5_15;
			showStep(backStep);
		} else {
			return;
		}
	}

	/**
	 * エラーダイアログを表示し、OK押下でホームへ戻る
	 * @param title タイトル
	 * @param message メッセージ
	 */
	private void showErrorDialog(String title, String message) {
		// The title argument is not used; type 1 is passed, and OK always restarts the main flow.
		OkDialogFragment dialog = OkDialogFragment.newInstance("", message, 1);
		dialog.setListener(new OkDialogFragment.OkListener() {
			@Override
			public void onOk() {
				restartToMain();
			}
		});
		showDialog(dialog, "SingleDialogFragment");
	}

	/**
	 * 認証結果ダイアログを表示する
	 * @param title   タイトル
	 * @param message メッセージ
	 * @param isSuccess 処理継続可能か
	 */
	private void showAuthResultDialog(String title, String message, boolean isSuccess) {
		final boolean success = isSuccess;
		// A continuable result gets type 1 and only closes; otherwise the dialog gets type 2,
		// cannot be cancelled and restarts the main flow on OK.
		int type = success ? 1 : 2;
		OkDialogFragment dialog = OkDialogFragment.newInstance("", message, type);
		dialog.setListener(new OkDialogFragment.OkListener() {
			@Override
			public void onOk() {
				if (!success)
					restartToMain();
			}
		});
		if (!success)
			dialog.setCancelable(false);
		showDialog(dialog, "SingleDialogFragment");
	}

	/**
	 * 値を保持する
	 * @param values 値
	 * @param step 遷移元のStep
	 */
	private static void showStepValues(HashMap<String, String> values, Step step) {
		// A null map (URL without a usable query) and the confirm screen ID_5_16 leave the session
		// untouched.
		if (values == null)
			return;
		if (step == Step.ID_5_16)
			return;

		Session session = getSession();

		// keyが一致する値を削除する
		List<FormField> fields = FormDefinitions.fieldsOf(step);
		for (FormField field : fields) {
			session.getParams().remove(field.getKey());
		}

		// 値のEncode化 & セッションへ値の詰め直し
		for (Map.Entry<String, String> key: values.entrySet()) {
			String keyName = key.getKey();
			String keyValue = key.getValue();
			FormField field = null;
			// The last matching field wins; query keys not defined for the step are skipped and
			// never stored.
			for (FormField formField : fields) {
				if (formField.getKey().equals(keyName))
					field = formField;
			}
			if (field == null) {
				continue;
			}
			String encodedValue = encodeFieldValue(field, keyValue);
			// Overwrites the existing key only, which is not a structural change during entrySet
			// iteration; validation then sees the same encoded value the session holds.
			values.put(keyName, encodedValue);
			session.getParams().put(keyName, encodedValue);
		}
	}

	/**
	 * エラー一覧を表示
	 * @param errors [キー, エラーメッセージ]
	 */
	private void showErrorList(List<String[]> errors) {
		for (String[] error : errors) {
			// The script takes the message first and the field key second.
			webForm.loadScript("Common.setErrorInfo", error[1], error[0]);
		}
	}

	/**
	 * 住所検索
	 * @param values 値
	 */
	private void openAddressSearch(Map<String, String> values) {
		final Date now = new Date(System.currentTimeMillis());
		final String url_token_date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(now);
		String zip1 = "";
		String zip2 = "";
		// Both zip keys must be present; otherwise both parts are sent as empty strings.
		if (values.containsKey(FormField.ZIP1.getKey()) && values.containsKey(FormField.ZIP2.getKey())) {
			zip1 = values.get(FormField.ZIP1.getKey());
			zip2 = values.get(FormField.ZIP2.getKey());
		}
		AddressSearchTask.AddressSearchCallback callback = new AddressSearchTask.AddressSearchCallback() {
			@Override
			public void onSuccess() {
				// showStep(ID_5_20) fills the list from the session's result group.
				showStep(Step.ID_5_20);
			}

			@Override
			public void onError(String title, String message) {
				OkDialogFragment dialog = OkDialogFragment.newInstance(title, message);
				dialog.setListener(new OkDialogFragment.OkListener() {
					@Override
					public void onOk() {
					}
				});
				showDialog(dialog, "SingleDialogFragment");
			}
		};
		addressSearch = new AddressSearchTask(InitialActivity.this, callback, zip1, zip2, url_token_date);
		addressSearch.execute("");
	}

	/**
	 * OCRからの取得値を撮影データのチェック画面に表示する
	 * @param isWrittenOnFront true / マイナンバーカード、false / 通知カード
	 */
	private void setOcrFormValues(boolean isWrittenOnFront) {
		// The parameter carries the card type, not a flag: showStep passes isMyNumberCard, which
		// selects the FRONT or BACK flag fields as in prefillFromOcr.
		Map<String, String> params = getSession().getParams();
		Map<String, String> attrbutes = getSession().getAttributes();

		FormField writtenOnFrontField = isWrittenOnFront ? FormField.WRITTEN_ON_FRONT1 : FormField.WRITTEN_ON_BACK1;
		FormField writtenOnBackField = isWrittenOnFront ? FormField.WRITTEN_ON_FRONT2 : FormField.WRITTEN_ON_BACK2;
		String writtenOnFront = params.containsKey(writtenOnFrontField.getKey())
				? params.get(writtenOnFrontField.getKey()) : "";
		String writtenOnBack = params.containsKey(writtenOnBackField.getKey())
				? params.get(writtenOnBackField.getKey()) : "";
		boolean isWrittenOnFront2 = writtenOnFront.equals("on");
		boolean isWrittenOnBack2 = writtenOnBack.equals("on");

		Map<String, String> ocrAttrbutes = new HashMap<String, String>();
		ocrAttrbutes.put("OCR_NAME", attrbutes.get("name"));
		ocrAttrbutes.put("OCR_BIRTHDAY", attrbutes.get("birth"));
		ocrAttrbutes.put("OCR_ZIP", attrbutes.get("zipcode"));
		ocrAttrbutes.put("OCR_ADDR1", attrbutes.get("addr1"));
		ocrAttrbutes.put("OCR_ADDR2", attrbutes.get("addr2"));

		String zipcode = ocrAttrbutes.get("OCR_ZIP");
		// An empty zip shows as "". Otherwise a two-part split shows as "first-second", and any
		// other split length keeps the raw text.
		if (zipcode == null || zipcode.length() == 0) {
			ocrAttrbutes.put("OCR_ZIP", "");
		} else {
			String[] zips = TextAndDeviceUtil.splitPostalCode(zipcode);
			if (zips.length == 2)
				ocrAttrbutes.put("OCR_ZIP",
						zips[0] + "-" + zips[1]);
		}

		// 記載ありの項目はOCR値の代わりに固定文言を表示する
		String ocrPass = getString(R.string.ID_5_14_ocr_pass);
		if (isWrittenOnFront2)
			ocrAttrbutes.put("OCR_NAME", ocrPass);
		if (isWrittenOnBack2) {
			ocrAttrbutes.put("OCR_ZIP", ocrPass);
			ocrAttrbutes.put("OCR_ADDR1", ocrPass);
			ocrAttrbutes.put("OCR_ADDR2", ocrPass);
		}

		for (Map.Entry<String, String> attribute : ocrAttrbutes.entrySet()) {
			String key = attribute.getKey();
			String value = attribute.getValue();
			// Null OCR values are skipped, so those inputs keep whatever the page already holds.
			if (value == null) {
				continue;
			}
			webForm.queueScript("Common.setValue", key, value);
		}

		// Checkboxes of flagged items are removed, matching prefillFromOcr, which ignores those
		// sections when the flag is on.
		if (isWrittenOnFront2) {
			webForm.queueScript("Common.removeCheckBox", FormField.OCR_USE_NAME.getKey());
		}
		if (isWrittenOnBack2) {
			webForm.queueScript("Common.removeCheckBox", FormField.OCR_USE_ZIP.getKey());
			webForm.queueScript("Common.removeCheckBox", FormField.OCR_USE_ADDR1.getKey());
			webForm.queueScript("Common.removeCheckBox", FormField.OCR_USE_ADDR2.getKey());
		}
	}

	/**
	 * スクリーンの入力内容を検証する
	 * @param step スクリーン
	 * @param values 画面の入力情報
	 * @return true / 入力エラーなし false / 入力エラーあり
	 */
	private boolean validateStep(Step step, HashMap<String, String> values) {
		List<String[]> errors = new ArrayList<String[]>();
		List<FormField> fields = FormDefinitions.fieldsOf(step);

		// Clears the old error display before validating, so only this run's errors are shown.
		webForm.loadScript("Common.resetErrorInfo");
		for (FormField field : fields) {
			// エラー項目を収集する
			validateField(field, values, errors);
		}
		if (errors.size() > 0) {
			// エラー項目を表示する
			showErrorList(errors);
			// On failure, only the PIN and login password inputs present on this step are blanked;
			// other inputs keep what validateField wrote back.
			for(FormField field : fields){
				if (passwordFields.contains(field)) {
					String key = field.getKey();
					// パスワード項目の場合エラーと共に項目が空になること
					webForm.loadScript("Common.setValue", key, "");
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * @param step Stepの画面を表示
	 */
	private void showStep(Step step) {
		boolean isMyNumberCard = getSession().getStatus() == 1 ? true : false;
		boolean isNotificationCardWithNumber = getSession().getStatus() == 2 ? true : false;
		// Only ID_5_6 with a notification card (status 2) uses selectMode 1.
		int selectMode = step == Step.ID_5_6 && isNotificationCardWithNumber ? 1 : 0;
		this.webForm.showScreen(step, selectMode);

		// カード種別に応じたセクションを表示する
		if (cardSteps.contains(step)) {
			if (isMyNumberCard) {
				this.webForm.queueScript("Common.showMyNumberCardSection");
			}
			if (isNotificationCardWithNumber) {
				this.webForm.queueScript("Common.showNotificationCardSection");
			}
		}

		if (step == Step.ID_5_14) {
			// OCRの結果を表示する
			setOcrFormValues(isMyNumberCard);
		} else if (step == Step.ID_5_15) {
			// The customer info screen is filled from the session first, then the zip and
			// required-check scripts are queued.
			showCameraIcons(step);
			webForm.queueScript("zip7input");
			webForm.queueScript("_require_check_default");
		}

		// Each arrival on the confirm screen resets the retry count, giving three fresh send
		// attempts.
		if (step == Step.ID_5_16) {
			setConfirmValues();
			// 送信カウントリセット
			PrefsUtil.putIntPref(this, "sendMyNumberApiRetryCount", 0);
		}


		if (step == Step.ID_5_20) {
			// 住所
			for (ResultGroup.GroupItem item : getSession().getGroup().getItems()) {
				String addr = item.getTitle();
				String value = item.getValue();
				webForm.queueScript("Common.addAddress", addr, value);
			}
		}
	}

	/**
	 * セッションの値を画面に設定し、カメラアイコンを表示する
	 * @param step 遷移後のStep
	 */
	private void showCameraIcons(Step step) {
		// Fills this step's inputs from the session (missing or null becomes ""). It then shows a
		// camera icon for every ID_5_14 field whose session value is "on".
		List<FormField> fields = FormDefinitions.fieldsOf(step);
		Map<String, String> sessionParams = getSession().getParams();
		for (FormField field : fields) {
			String key = field.getKey();
			String value = sessionParams.containsKey(key) ? sessionParams.get(key) : "";
			if (value == null) {
				value = "";
			}
			webForm.queueScript("Common.setValue", key, value);
		}

		for (FormField field : FormDefinitions.fieldsOf(Step.ID_5_14)) {
			String key = field.getKey();
			String value = sessionParams.get(key);
			if (value == null) {
				value = "";
			}
			if (value.equals("on")) {
				webForm.queueScript("Common.showCameraIcon", key);
			}
		}
	}

	/**
	 * URLを分解してクエリ入力情報としてのマップを返す
	 * @param url URL
	 * @return 入力情報のマップ
	 */
	private static HashMap<String, String> parseQueryParams(String url) {
		// Example: "x?zip1=100&zip2=" gives {zip1=100, zip2=""}, because "zip2=" splits into one
		// part. "x", "x?" and "x?a" give null. Text after a second '?' is dropped, "a=b=c" gives
		// "", and a repeated key keeps its last value.
		String[] urlitems = url.split("\\?");
		if (urlitems.length < 2 || urlitems[1].length() <= 1) {
			return null;
		}
		String[] params = urlitems[1].split("&");
		HashMap<String, String> results = new HashMap<String, String>();
		for (String param : params) {
			String[] key = param.split("=");
			String value = "";
			try {
				if (key.length == 2) {
					value = URLDecoder.decode(key[1], "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
			}
			results.put(key[0], value);
		}
		return results;
	}

	/**
	 * WebViewのリンクを処理する
	 * @param url URL
	 */
	private void handleActionUrl(String url) {
		// Taps within 500 ms of an earlier accepted tap are ignored.
		if (!clearSuspendStart()) {
			return;
		}
		Step step;
		this.webForm.setProgressListener((BackgroundTask) null);
		// params is null when the URL has no usable query. getFieldValue tolerates that, but the
		// address branches call params methods directly and need a query.
		HashMap<String, String> params = parseQueryParams(url);
		// The screen is read before any showStep call, so values are saved under the step they
		// came from.
		Step screen = this.webForm.getScreen();
		showStepValues(params, screen);
		if (Action.CASH_CARD_AUTH.matches(url)) {
			step = Step.ID_5_2;
			showStep(step);
		} else if (Action.MIZUHO_DIRECT_AUTH.matches(url)) {
			step = Step.ID_5_3;
			showStep(step);
		} else if (Action.INPUT_CASH_CARD_AUTH.matches(url)) {
			if (!validateStep(Step.ID_5_2, params)) {
				showInputError();
				return;
			}
			// キャッシュカード認証
			sendAuthRequest(1, params);
		} else if (Action.INPUT_MIZUHO_DIRECT_AUTH.matches(url)) {
			if (!validateStep(Step.ID_5_3, params)) {
				showInputError();
				return;
			}
			sendAuthRequest(2, params);
		} else if (Action.AGREE_NOT_ACCEPT.matches(url)) {
			// 口座開設の注意事項には同意しない
			closeActivity();
		} else if (Action.AGREE_ACCEPT.matches(url)) {
			// 口座開設の注意事項に同意する
			step = Step.ID_5_5;
			showStep(step);
		} else if (Action.SELECT_MYNUMBER_CARD.matches(url)) {
			// 該当カードを選択 / マイナンバーカード
			getSession().setStatus(1);
			step = Step.ID_5_6;
			showStep(step);
		} else if (Action.SELECT_NOTIFICATION_CARD.matches(url)) {
			// 該当カードを選択 / 通知カード
			getSession().setStatus(2);
			step = Step.ID_5_6;
			showStep(step);
		} else if (Action.PHOTO_GUIDANCE_NEXT.matches(url)) {
			step = Step.ID_5_7;
			showStep(step);
		} else if (Action.PHOTO_CAUTION_NEXT.matches(url)) {
			step = Step.ID_5_8;
			showStep(step);
		} else if (Action.PHOTO_SHOOTING_FRONT.matches(url)) {
			// 表面の撮影
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("frontType", 1);
			intent.putExtra("mPhotoType", getSession().getStatus());
			// Front shots use request code C and back shots use Q; onActivityResult also treats S
			// and B as front and back.
			startActivityForResult(intent, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C);
		}  else if (Action.PHOTO_SHOOTING_FRONT_PREVIEW.matches(url)) {
			// 表面の撮影（プレビュー表示）
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("frontType", 1);
			intent.putExtra("mPhotoType", getSession().getStatus());
			intent.putExtra("previewFlag", 1);
			startActivityForResult(intent, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C);
		} else if (Action.PHOTO_SHOOTING_BACK.matches(url)) {
			// 裏面の撮影
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("frontType", 2);
			intent.putExtra("mPhotoType", getSession().getStatus());
			startActivityForResult(intent, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q);
		} else if (Action.PHOTO_CONFIRM_NEXT.matches(url)) {
			// データチェック
			prefillFromOcr();
			step = Step.ID_5_15;
			showStep(step);
		} else if (Action.INPUT_DATA_NEXT.matches(url)) {
			// お客さま情報
			if (!validateStep(Step.ID_5_15, params)) {
				showInputError();
				return;
			}
			step = Step.ID_5_16;
			showStep(step);
		} else if (Action.SEND_INPUT_DATA.matches(url)) {
			// 入力内容を送信する
			submitApplication();
		} else if (Action.SEARCH_ADDRESS.matches(url)) {
			// 住所検索
			if (!InputValidator.validateCombinedHalfWidth(params.get(FormField.ZIP1.getKey()), params.get(FormField.ZIP2.getKey()), "郵便番号", this).equals("")) {
				showZipErrorDialog();
				return;
			}
			// ネットワーク接続チェック
			if (!isNetworkConnected()) {
				// エラー画面を表示
				showNetworkError();
				return;
			}
			openAddressSearch(params);
		} else if (Action.SELECT_ADDRESS.matches(url)) {
			// 住所選択
			String addr1Key = FormField.SEARCH_ADDRESS_ADDR1.getKey();
			String addr2Key = FormField.SEARCH_ADDRESS_ADDR2.getKey();
			// Both keys must be present; otherwise both values are "".
			String ad1Value = params.containsKey(addr1Key)
					&& params.containsKey(addr2Key) ? params.get(addr1Key) : "";
			String ad2Value = params.containsKey(addr1Key)
					&& params.containsKey(addr2Key) ? params.get(addr2Key) : "";
			// The chosen prefecture is converted with lookupCode, stored in the session and shown
			// by re-entering ID_5_15.
			ad1Value = TextAndDeviceUtil.lookupCode(ad1Value);

			Map<String, String> sendParams = getSession().getParams();
			String varAddr1 = FormField.ADDR1.getKey();
			String varAddr2 = FormField.ADDR2.getKey();
			sendParams.put(varAddr1, ad1Value);
			sendParams.put(varAddr2, ad2Value);
			step = Step.ID_5_15;
			showStep(step);
		} else if (Action.CLEAR_DATA.matches(url)) {
			// ダイアログを表示する
			ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("", getString(R.string.my_cmn_dlg_input_clear_message), 3);
			// Only onOk acts: it clears the form and restores the default required check; back and
			// cancel just close.
			dialog.setListener(new ConfirmDialogFragment.ChoiceListener() {
				@Override
				public void onOk() {
					// 入力をクリアする
					webForm.loadScript("Common.webFormClear");
					// 必須チェックを行うように戻す
					webForm.loadScript("_require_check_default");
				}
				@Override
				public void onBack() {
				}
				@Override
				public void onCancel() {
				}
			});
			showDialog(dialog, "MessageDialogFragment");
		} else if (Action.GO_HOME.matches(url)) {
			restartToMain();
		}
		// Checked independently of the action chain, so any URL starting with "http" also opens
		// the link dialog.
		if (url.startsWith("http")) {
			showLinkDialog(url);
		}
	}

	/**
	 * リンク先を開くダイアログを表示する
	 * @param url URL
	 */
	private void showLinkDialog(final String url) {
		String dlgMsg = getString(R.string.cmn_link_msg);
		String msg_get = "https://www.post.japanpost.jp/smt-zipcode/";
		// One specific URL gets its own message; every other link uses cmn_link_msg. OK opens the
		// URL with openUrl.
		if (url.equals(msg_get)) {
			dlgMsg = getString(R.string.my_cmn_dlg_show_mapion_message);
		}
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance("", dlgMsg, 3);
		dialog.setListener(new ConfirmDialogFragment.ChoiceListener() {
			@Override
			public void onOk() {
				openUrl(url);
			}
			@Override
			public void onBack() {
			}
			@Override
			public void onCancel() {
			}
		});
		showDialog(dialog, "MessageDialogFragment");
	}

	@Override
	protected void onActivityResult(int reqCode, int result, Intent data) {
		// Request codes C or S mean front and Q or B mean back; any other code is ignored.
		boolean isShootingFront = reqCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C
				|| reqCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
		boolean isShootingBack = reqCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q
				|| reqCode == MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B;
		if (!isShootingFront && !isShootingBack) {
			return;
		}
		// Success moves front to ID_5_11 and back to ID_5_14; any other result returns front to
		// ID_5_8 and back to ID_5_11. Each path starts a new 500 ms lock, and the result of that
		// call is ignored.
		if (result == Activity.RESULT_OK) {
			if (isShootingFront) {
				// 表の場合の処理
				showStep(Step.ID_5_11);
				clearSuspendStart();
			}
			if (isShootingBack) {
				// 裏の場合の処理
				showStep(Step.ID_5_14);
				clearSuspendStart();
			}
		} else {
			if (result != Activity.RESULT_OK) {
				if (isShootingFront) {
					// 表の場合の処理
					showStep(Step.ID_5_8);
					clearSuspendStart();
				}
				if (isShootingBack) {
					// 裏の場合の処理
					showStep(Step.ID_5_11);
					clearSuspendStart();
				}
			}
		}
	}

	/**
	 * 訂正ボタンを押した際に、編集画面へ遷移
	 * @param view ビュー
	 */
	public void onClickHeadCorrect(View view) {
		// The correct button acts only on the confirm screen ID_5_16; on every other screen it
		// does nothing.
		Step screen = webForm.getScreen();
		if (screen == Step.ID_5_16) {
			// [ 入力内容確認             ] -> [ お客さま情報登録 ]
			showStep(Step.ID_5_15);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);

		// 初期化状態の確認
		if (!ensureAppInitialized()) {
			// Any saved state sends the user to the splash screen instead of rebuilding the flow.
			return;
		} else if (state != null) {
			goToSplash();
			return;
		}

		setContentView(R.layout.act_initial);
		// WebPanel設定
		this.webForm = new WebPanel(this, R.id.webAccount, R.id.imgHeadLogo,
				R.id.txtHeadTitle, R.id.btnHeadBack, R.id.btnHeadCorrect,
				R.id.lytStep, R.id.imgStep);
		// WebPanel呼び出し
		this.webForm.setListener(new WebPanel.PanelCallback(){
			@Override
			public void onLinkClick(String linkUrl){
				handleActionUrl(linkUrl);
			}

			@Override
			public void onBackClick(String backUrl){
				goBack();
			}
		});

		// 暗号化パスワードのチェック
		CryptoUtil.ensureEncPassKey(this);

		// 開始画面へ遷移する
		// TO_GUIDANCE指定時はガイダンス画面から開始する
		boolean mainMenu = getIntent().getBooleanExtra("TO_GUIDANCE", false);
		// The TO_GUIDANCE extra starts at the guidance screen ID_0_6; otherwise the flow starts at
		// ID_5_1.
		Step step = mainMenu ? Step.ID_0_6 : Step.ID_5_1;
		showStep(step);
	}

	@Override
	public void goBack() {
		// Back presses share the tap lock, so a back press within 500 ms of a tap is dropped.
		if (!clearSuspendStart()) {
			return;
		}

		// The screen is captured now, not when the delayed runnable runs, so navigation uses the
		// step the user pressed back on.
		final Step currentStep = this.webForm.getScreen();

		final Handler handler = new Handler(Looper.getMainLooper());
		// Navigation runs 100 ms later on the main looper while the 500 ms lock is still held.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				navigateBack(currentStep);
			}
		}, 100L);
	}
}
