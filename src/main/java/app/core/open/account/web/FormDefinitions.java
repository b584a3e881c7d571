/*
 * Defines the notification-data input flow as three enums: each Step is a local HTML page, each
 * Action is a custom-scheme link a page can follow, and each FormField is an input shown on one
 * Step. Step and Action build their URLs from name(), so renaming a constant changes which asset
 * file or link it resolves to. fieldsOf groups fields by step by scanning FormField in declaration
 * order, so the order of the constants is the order callers receive.
 */
package app.core.open.account.web;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.solsanex.openaccount.R;

/**
 * マイナンバー通知情報入力の画面(Step)・画面内リンク(Action)・入力項目(FormField)の定義
 */
public class FormDefinitions {

	/** 画面(ローカルHTML)の格納先 */
	private static final String PAGE_BASE = "file:///android_asset/mynumber/";
	/** 画面内リンクのスキーム */
	private static final String ACTION_BASE = "mynumber://";

	/**
	 * 画面
	 */
	public enum Step {
		// タイトル非表示, 戻るボタン表示, ステップ表示画像(0:ステップ表示なし)
		ID_0_6(false, true, 0),
		ID_5_1(false, true, R.drawable.img_step1),
		ID_5_2(false, true, R.drawable.img_step1),
		ID_5_3(false, true, R.drawable.img_step1),
		/**
		 * ID_5_4 and ID_5_17 show neither the back button nor a step image, because 0 is the
		 * marker for no image.
		 */
		ID_5_4(false, false, 0),
		ID_5_5(false, true, R.drawable.img_step2),
		ID_5_6(false, true, R.drawable.img_step2),
		ID_5_7(false, true, R.drawable.img_step2),
		ID_5_8(false, true, R.drawable.img_step2),
		ID_5_11(false, true, R.drawable.img_step2),
		ID_5_14(false, true, R.drawable.img_step2),
		ID_5_15(false, true, R.drawable.img_step3),
		ID_5_16(false, false, R.drawable.img_step4),
		ID_5_17(false, false, 0),
		ID_5_20(false, true, R.drawable.img_step3);

		private final boolean titleHidden;
		private final boolean actionVisible;
		private final int bannerIconRes;

		Step(boolean titleHidden, boolean actionVisible, int bannerIconRes) {
			this.titleHidden = titleHidden;
			this.actionVisible = actionVisible;
			this.bannerIconRes = bannerIconRes;
		}

		public String getUrl() {
			return PAGE_BASE + name() + ".html";
		}

		public boolean isTitleHidden() {
			return titleHidden;
		}

		public boolean isActionVisible() {
			return actionVisible;
		}

		public boolean isBannerVisible() {
			// Only a non-zero resource id shows the banner.
			return bannerIconRes != 0;
		}

		public int getBannerIconRes() {
			return bannerIconRes;
		}
	}

	/**
	 * 画面内リンク（mynumber://cash_card_auth?項目=値&... の形式）
	 */
	public enum Action {
		CASH_CARD_AUTH,
		MIZUHO_DIRECT_AUTH,
		INPUT_CASH_CARD_AUTH,
		INPUT_MIZUHO_DIRECT_AUTH,
		AGREE_NOT_ACCEPT,
		AGREE_ACCEPT,
		SELECT_MYNUMBER_CARD,
		SELECT_NOTIFICATION_CARD,
		PHOTO_GUIDANCE_NEXT,
		PHOTO_CAUTION_NEXT,
		PHOTO_SHOOTING_FRONT,
		PHOTO_SHOOTING_FRONT_PREVIEW,
		PHOTO_SHOOTING_BACK,
		PHOTO_CONFIRM_NEXT,
		INPUT_DATA_NEXT,
		SEND_INPUT_DATA,
		SEARCH_ADDRESS,
		SELECT_ADDRESS,
		CLEAR_DATA,
		GO_HOME;

		public String getUrl() {
			return ACTION_BASE + name().toLowerCase(Locale.US);
		}

		/**
		 * @param url リンクのURL
		 * @return true / このリンク（クエリ部分は問わない）
		 */
		public boolean matches(String url) {
			String actionUrl = getUrl();
			return url != null && (url.equals(actionUrl) || url.startsWith(actionUrl + "?"));
		}
	}

	/**
	 * 入力項目（キーは画面の項目名）
	 */
	public enum FormField {
		// 表示画面, 全角補正対象, 通知APIの送信対象
		BRANCH_NUMBER(Step.ID_5_2, false, false),
		ACCOUNT_NUMBER(Step.ID_5_2, false, false),
		PIN_CODE(Step.ID_5_2, false, false),
		KANA_SEI(Step.ID_5_2, true, false),
		KANA_MEI(Step.ID_5_2, true, false),
		BIRTHDAY_YYYY(Step.ID_5_2, false, false),
		BIRTHDAY_MM(Step.ID_5_2, false, false),
		BIRTHDAY_DD(Step.ID_5_2, false, false),
		CUSTOMER_ID(Step.ID_5_3, false, false),
		LOGIN_PASSWORD(Step.ID_5_3, false, false),
		WRITTEN_ON_FRONT1(Step.ID_5_8, false, false),
		WRITTEN_ON_FRONT2(Step.ID_5_8, false, false),
		WRITTEN_ON_BACK1(Step.ID_5_8, false, false),
		WRITTEN_ON_BACK2(Step.ID_5_8, false, false),
		OCR_USE_NAME(Step.ID_5_14, false, false),
		OCR_USE_BIRTHDAY(Step.ID_5_14, false, false),
		OCR_USE_ZIP(Step.ID_5_14, false, false),
		OCR_USE_ADDR1(Step.ID_5_14, false, false),
		OCR_USE_ADDR2(Step.ID_5_14, false, false),
		/**
		 * Five fields are flagged for full-width correction: KANA_SEI, KANA_MEI, FNAME, LNAME and
		 * ADDR2. Every field sent to the notification API is on ID_5_15.
		 */
		FNAME(Step.ID_5_15, true, true),
		LNAME(Step.ID_5_15, true, true),
		BIRTH_YYYY(Step.ID_5_15, false, true),
		BIRTH_MM(Step.ID_5_15, false, true),
		BIRTH_DD(Step.ID_5_15, false, true),
		ZIP1(Step.ID_5_15, false, true),
		ZIP2(Step.ID_5_15, false, true),
		ADDR1(Step.ID_5_15, false, true),
		ADDR2(Step.ID_5_15, true, true),
		TEL_1(Step.ID_5_15, false, true),
		TEL_2(Step.ID_5_15, false, true),
		TEL_3(Step.ID_5_15, false, true),
		EMAIL(Step.ID_5_15, false, true),
		EMAIL_CONFIRM(Step.ID_5_15, false, true),
		CONFIRM_NAME(Step.ID_5_16, false, false),
		CONFIRM_BIRTHDAY(Step.ID_5_16, false, false),
		CONFIRM_ZIP(Step.ID_5_16, false, false),
		CONFIRM_ADDR1(Step.ID_5_16, false, false),
		CONFIRM_ADDR2(Step.ID_5_16, false, false),
		CONFIRM_TEL(Step.ID_5_16, false, false),
		CONFIRM_EMAIL(Step.ID_5_16, false, false),
		SEARCH_ADDRESS_ADDR1(Step.ID_5_20, false, false),
		SEARCH_ADDRESS_ADDR2(Step.ID_5_20, false, false);

		private final Step step;
		private final boolean encoded;
		/**
		 * Only the ID_5_15 fields set this to true.
		 */
		private final boolean included;

		FormField(Step step, boolean encoded, boolean included) {
			this.step = step;
			this.encoded = encoded;
			this.included = included;
		}

		/**
		 * The page's input names must match the constant names exactly, because no other mapping
		 * exists.
		 */
		public String getKey() {
			return name();
		}

		public boolean isEncoded() {
			return encoded;
		}

		public boolean isIncluded() {
			return included;
		}
	}

	/**
	 * @param step 画面
	 * @return 画面の入力項目（定義順）
	 */
	public static List<FormField> fieldsOf(Step step) {
		// A new list is built on each call, so a caller may change it without affecting other
		// callers.
		List<FormField> fields = new ArrayList<FormField>();
		for (FormField field : FormField.values()) {
			// A step with no fields, such as ID_5_1 or ID_5_4, gets an empty list.
			if (field.step == step) {
				fields.add(field);
			}
		}
		return fields;
	}
}
