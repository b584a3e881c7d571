/*
 * Shows the fields read from an identity card on a result screen and lets the user tick or untick
 * each one before moving on. onStart takes the shared DocumentSession from BaseActivity and
 * decides which rows are visible from the card type, a display check and the stored "jcbFlag"
 * preference. It then fills each row's text and check icon. Tapping a row flips that field's flag
 * in the session and redraws its icon. When the next button is pressed, NextButtonListener calls
 * applyScannedData, which writes flagged values into form entries of the same session and removes
 * entries for unflagged ones. applyScannedData relies on dataStore and isDriverLicense having been
 * set by an earlier onStart.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.domain.value.common.CardType;

import java.text.Normalizer;
import java.util.Map;

import app.account.util.TextAndDeviceUtil;
import app.account.form.ApplyFormHelper;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.model.ResultValue;
import jp.co.solsanex.common.Validator;
import jp.co.solsanex.common.era.JapaneseEraDate;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/** 
  * <p>CardReadResultFragmentクラスの概要.</p>
  * <p>撮影結果確認画面に対応する</p>
 */
public class CardReadResultFragment extends Fragment {
	
	/** データストア. */
	DocumentSession dataStore = null;

	/** マイナンバーカードフラグ. */
	private boolean isMyNumberCard = false;
	/** 運転免許証判定フラグ. */
	private boolean isDriverLicense = false;

	/**
	 * Inflates the layout without attaching it; every view lookup is done later in onStart through
	 * the activity, not through the returned view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_shot_result, container, false);
	}

	/** 
	 * <p>インスタンスオブジェクトを生成する。.</p>
	 * @return Fragment
	 */
	public static Fragment newInstance() {
		// The argument bundle is left empty; nothing in this class reads its arguments.
		Fragment cmrf = new CardReadResultFragment();
		Bundle args = new Bundle();
		cmrf.setArguments(args);
		return cmrf;
	}

	/**
	 * Runs each time the fragment starts, so visibility, listeners, texts and icons are rebuilt
	 * from the session every time, and flags toggled earlier show up in the icons.
	 */
	@Override
	public void onStart() {
		super.onStart();

		final BaseActivity activity = (BaseActivity) getActivity();
		activity.setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The session is shared through BaseActivity; the card type read here decides which rows
		// are shown now and which values applyScannedData copies later.
		this.dataStore = BaseActivity.getSession();
		this.isMyNumberCard = this.dataStore.getCardType()
				== CardType.MY_NUMBER_CARD;

		// 戻るボタン
		((Button) activity.findViewById(R.id.btnHeadBack))
				.setVisibility(View.VISIBLE);

		// ヘッダタイトルを設定する.
		TextView txtHeadTitle
				= (TextView) activity.findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(R.string.head_title_ID_17);
		txtHeadTitle.setVisibility(View.VISIBLE);

		// 次へボタン
		activity.findViewById(R.id.btnNext).setOnClickListener(
				new NextButtonListener(CardReadResultFragment.this, activity));

		// 氏名
		TextView txtResultName
				= (TextView) activity.findViewById(R.id.txtResultName);
		// 生年月日
		TextView txtResultBirth
				= (TextView) activity.findViewById(R.id.txtResultBirth);
		// 性別
		TextView txtResultGender
				= (TextView) activity.findViewById(R.id.txtResultGender);

		// 郵便番号
		TextView txtResultZip
				= (TextView) activity.findViewById(R.id.txtResultZip);
		// 都道府県
		TextView txtResultState
				= (TextView) activity.findViewById(R.id.txtResultState);
		// 市区町村
		TextView txtResultCity
				= (TextView) activity.findViewById(R.id.txtResultCity);
		
		// 郵便番号タイトル
		TextView headerResultZip
				= (TextView) activity.findViewById(R.id.txtResultZipTitle);
		// 都道府県タイトル
		TextView headerResultState
				= (TextView) activity.findViewById(R.id.txtResultStateTitle);
		// 市区町村タイトル
		TextView headerResultCity
				= (TextView) activity.findViewById(R.id.txtResultCityTitle);

		// 運転免許番号タイトル
		TextView headerResultDriverLicense
				= (TextView) activity.findViewById(R.id.txtResultDriverLicenseTitle);
		// 運転免許番号
		TextView txtResultDriverLicense
				= (TextView) activity.findViewById(R.id.txtResultDriverLicense);

		// 住所欄を非表示にするか
		boolean isFront = this.isMyNumberCard
				? this.dataStore.isChecked("frontDataDisp")
				: this.dataStore.isChecked("backDataDisp");

		// jcbFlag判定
		boolean isJcbFlagOn = SharedPrefs.getStringPref(
				activity, "jcbFlag", "0").equals("1");

		// The check is "frontDataDisp" for a My Number card and "backDataDisp" for any other card;
		// when it is set, the zip, prefecture and city rows and their titles are hidden. Both
		// branches set visibility explicitly, so a later pass can show rows that an earlier one
		// hid.
		if (isFront) {
			txtResultZip.setVisibility(View.GONE);
			txtResultState.setVisibility(View.GONE);
			txtResultCity.setVisibility(View.GONE);
			headerResultZip.setVisibility(View.GONE);
			headerResultState.setVisibility(View.GONE);
			headerResultCity.setVisibility(View.GONE);

		} else {
			txtResultZip.setVisibility(View.VISIBLE);
			txtResultState.setVisibility(View.VISIBLE);
			txtResultCity.setVisibility(View.VISIBLE);
			headerResultZip.setVisibility(View.VISIBLE);
			headerResultState.setVisibility(View.VISIBLE);
			headerResultCity.setVisibility(View.VISIBLE);
		}

		// The preference defaults to "0" when absent, so the licence row appears only when it is
		// exactly "1" and the card is a driver's licence. isDriverLicense is assigned only here,
		// and it also gates the licence copy in applyScannedData.
		if (isJcbFlagOn) {
			// 本人確認書類：運転免許証
			this.isDriverLicense = this.dataStore.getCardType()
					== CardType.DRIVER_LICENSE;

			if (this.isDriverLicense) {
				// 運転免許番号を表示
				headerResultDriverLicense.setVisibility(View.VISIBLE);
				txtResultDriverLicense.setVisibility(View.VISIBLE);
			}
		}

		// For any card other than a My Number card, the gender value and its header are hidden,
		// and its icon and text are not set below.
		if (!this.isMyNumberCard) {
			// マイナンバーカード以外は性別を非表示
			txtResultGender.setVisibility(View.GONE);
			((TextView) activity.findViewById(R.id.headerResultGender))
					.setVisibility(View.GONE);
		}

		// リスナー
		ResultFieldClickListener listener = new ResultFieldClickListener();
		// One listener serves every row and picks the session key from the view id; rows that are
		// GONE cannot receive taps.
		txtResultName.setOnClickListener(listener);
		txtResultBirth.setOnClickListener(listener);
		txtResultGender.setOnClickListener(listener);

		txtResultZip.setOnClickListener(listener);
		txtResultState.setOnClickListener(listener);
		txtResultCity.setOnClickListener(listener);

		if (isJcbFlagOn) {
			// The licence row gets the listener only when the preference is on, matching when the
			// row can be shown.
			txtResultDriverLicense.setOnClickListener(listener);
		}

		// 名前
		setResultIcon(txtResultName, this.dataStore.isChecked("name"));
		// 生年月日
		setResultIcon(txtResultBirth, this.dataStore.isChecked("birth"));
		// Gender is only filled for a My Number card, the only case in which its row stays
		// visible.
		if (this.isMyNumberCard) {
			// 性別
			setResultIcon(txtResultGender, this.dataStore.isChecked("gender"));
		}
		// 郵便番号
		setResultIcon(txtResultZip, this.dataStore.isChecked("zipcode"));
		// 都道府県
		setResultIcon(txtResultState, this.dataStore.isChecked("state"));
		// 市区町村
		setResultIcon(txtResultCity, this.dataStore.isChecked("city"));

		if (isJcbFlagOn) {
			if (this.isDriverLicense) {
				setResultIcon(
						txtResultDriverLicense, this.dataStore.isChecked("driver_license"));
			}
		}

		// 名前
		txtResultName.setText(this.dataStore.getCheck("name").getValue());

		// 生年月日
		txtResultBirth.setText(this.dataStore.getCheck("birth").getValue());

		if (this.isMyNumberCard) {
			// 性別
			txtResultGender.setText(this.dataStore.getCheck("gender").getValue());
		}

		// 都道府県
		txtResultState.setText(this.dataStore.getCheck("state").getValue());
		// 市区町村
		txtResultCity.setText(this.dataStore.getCheck("city").getValue());
		
		if (isJcbFlagOn) {
			if (this.isDriverLicense) {
				// 運転免許番号
				txtResultDriverLicense.setText(
						this.dataStore.getCheck("driver_license").getValue());
			}
		}

		// 郵便番号整形
		String[] zipcodes = ApplyFormHelper
				.splitPhoneNumber(this.dataStore.getCheck("zipcode").
						getValue());
		// 郵便番号
		if (zipcodes != null && zipcodes.length == 2) {
			// When splitPhoneNumber returns exactly two parts, for example "123" and "4567", the
			// row shows "123 - 4567". On null or any other count, the raw stored value is shown.
			txtResultZip.setText(zipcodes[0] + " - " + zipcodes[1]);
		} else {
			txtResultZip.setText(this.dataStore.getCheck("zipcode").getValue());
		}
	}

	/**
	 * Logs the screen view on each resume. screen_type is "04" for entry_work at a special
	 * company, "02" for any other entry_work, and "01" for any other apply type, including a
	 * missing one.
	 */
	@Override
	public void onResume() {
		super.onResume();

		DocumentSession session = BaseActivity.getSession();
		String applyType = session.getFormValue("conf_applyType");
		Bundle params = new Bundle();
		if ("entry_work".equals(applyType)) {
			if (((BaseActivity) getActivity()).isSpecialCompany(session)) {
				params.putString("screen_type", "04");
			} else {
				params.putString("screen_type", "02");
			}
		} else {
			params.putString("screen_type", "01");
		}
		params.putString("screen_id", "DL-11");
		params.putString("screen_name", "読取結果確認画面");
		AnalyticsHelper.logScreenView(params);
	}

	/**
	 * <p>読取結果確認アイコンの設定処理を行う。.</p>
	 * @param label TextView
	 * @param isChecked boolean
	 */
	private void setResultIcon(TextView label, boolean isChecked) {
		// Puts the icon in the end position, the third argument; 0 for the others means no
		// drawable there.
		label.setCompoundDrawablesWithIntrinsicBounds(0, 0
				, isChecked ? R.drawable.check_ocr_on
						: R.drawable.check_ocr_off, 0);
	}

	/**
	 * <p>読取結果確認項目変更用イベントリスナ. </p>
	 */
	private class ResultFieldClickListener implements View.OnClickListener {

		/**
		 * Maps the tapped view id to its session key; an id that isn't listed returns without
		 * touching anything.
		 */
		@Override
		public void onClick(View v) {
			ResultValue result;
			switch (v.getId()) {
			case R.id.txtResultName:
				result = dataStore.getCheck("name");
				break;
			case R.id.txtResultBirth:
				result = dataStore.getCheck("birth");
				break;
			case R.id.txtResultGender:
				result = dataStore.getCheck("gender");
				break;

			case R.id.txtResultZip:
				result = dataStore.getCheck("zipcode");
				break;
			case R.id.txtResultState:
				result = dataStore.getCheck("state");
				break;
			case R.id.txtResultCity:
				result = dataStore.getCheck("city");
				break;
			case R.id.txtResultDriverLicense:
				result = dataStore.getCheck("driver_license");
				break;
			default:
				return;
			}

			// The icon is drawn from the boolean that toggleFlag returns, so it follows the flag
			// now stored in the session.
			setResultIcon((TextView) v, result.toggleFlag());
		}
	}

	/**
	 * <p>アプリケーション情報フォーム設定処理を行う。.</p>
	 */
	final void applyScannedData() {
		// Called by NextButtonListener before navigation. Each field follows one rule: a flagged
		// value is written to form entries, and an unflagged one removes them, so a field the user
		// unticked leaves no earlier value behind.
		ResultValue name = dataStore.getCheck("name");
		ResultValue birth = dataStore.getCheck("birth");
		ResultValue gender = dataStore.getCheck("gender");
		ResultValue zipcode = dataStore.getCheck("zipcode");
		ResultValue state = dataStore.getCheck("state");
		ResultValue city = dataStore.getCheck("city");
		ResultValue driverLicense = dataStore.getCheck("driver_license");

		if (birth.isFlag()) {
			// The birth text is split with the catalog's era items. Indexes 0 to 3 are read as
			// era, year, month and day, so the helper must return at least four parts.
			String[] splitDate = ApplyFormHelper.splitJapaneseDate(birth.getValue()
					, this.dataStore.getCatalog().getEraItems());
			// 誕生日
			int index = JapaneseEraDate.indexOfEra(splitDate[0]);
			String year = splitDate[1];
			String month = splitDate[2];
			String day = splitDate[3];

			// Era indexes 0 and -1 keep the split values as they are. Any other index has its year
			// converted by Validator.eraToYear, and the era slot becomes "A".
			if (index != 0 && index != -1) {
				// 和暦の場合は年を換算する
				year = Validator.eraToYear(index, year, month, day);
				splitDate[0] = "A";
				splitDate[1] = year;
			}
			dataStore.putFormValue("birth_nengo", splitDate[0]);
			// NFKC turns full-width digits into ASCII, so "１９９０" is stored as "1990".
			dataStore.putFormValue("birth_yy", Normalizer.normalize(splitDate[1], Normalizer.Form.NFKC));
			dataStore.putFormValue("birth_mm", Normalizer.normalize(splitDate[2], Normalizer.Form.NFKC));
			dataStore.putFormValue("birth_dd", Normalizer.normalize(splitDate[3], Normalizer.Form.NFKC));

		} else {
			dataStore.removeFormValue("birth_nengo");
			dataStore.removeFormValue("birth_yy");
			dataStore.removeFormValue("birth_mm");
			dataStore.removeFormValue("birth_dd");
		}

		// Sex is handled only for a My Number card; for other cards the "sex" entry is neither
		// written nor removed.
		if (this.isMyNumberCard) {
			// マイナンバーカードの場合

			// 性別
			if (gender.isFlag()) {
				String getsex = "";
				Map<String, DocumentCatalog.CatalogItem> genderItem = this.dataStore.getCatalog().getGenderItems();
				// A value containing 男 takes catalog item "08001", and one containing 女 takes
				// "08002". If it contains neither, "sex" is stored as an empty string.
				if (this.dataStore.getCheck("gender").getValue().contains("男")) {
					getsex = genderItem.get("08001").getValue();
				} else if (this.dataStore.getCheck("gender").getValue().contains("女")) {
					getsex = genderItem.get("08002").getValue();
				}
				dataStore.putFormValue("sex", getsex);
			} else {
				dataStore.removeFormValue("sex");
			}
		}

		// 氏名
		if (name.isFlag()) {
			String[] splitName
					= ApplyFormHelper.splitFullName(name.getValue());
			// A name that doesn't split into exactly two parts leaves fname and lname as they
			// were, rather than clearing them.
			if (splitName != null && splitName.length == 2) {
				// 分割できなかった場合は設定しない
				dataStore.putFormValue("fname", splitName[0]);
				dataStore.putFormValue("lname", splitName[1]);
			}
		} else {
			dataStore.removeFormValue("fname");
			dataStore.removeFormValue("lname");
		}

		// 郵便番号
		boolean isFront = this.isMyNumberCard
				? this.dataStore.isChecked("frontDataDisp")
				: this.dataStore.isChecked("backDataDisp");
		
		// When the address rows are hidden, the zip, state and city flags are cleared in the
		// session as well, so their icons show unchecked if onStart runs again. The address
		// entries are also removed.
		if (isFront) {
			// 住所欄を表示しない場合はフォームに住所情報を渡さない
			dataStore.getCheck("zipcode").setFlag(false);
			dataStore.getCheck("state").setFlag(false);
			dataStore.getCheck("city").setFlag(false);

			dataStore.removeFormValue("zip1");
			dataStore.removeFormValue("zip2");
			dataStore.removeFormValue("addr1");	// 都道府県
			dataStore.removeFormValue("addr2");
		} else {
			if (zipcode.isFlag()) {
				String[] splitZip = ApplyFormHelper.splitPhoneNumber(zipcode.getValue());
				// As on screen, the zip code is stored only when it splits into two parts;
				// otherwise zip1 and zip2 keep their old values.
				if (splitZip != null && splitZip.length == 2) {
					dataStore.putFormValue("zip1", splitZip[0]);
					dataStore.putFormValue("zip2", splitZip[1]);
				}
			} else {
				dataStore.removeFormValue("zip1");
				dataStore.removeFormValue("zip2");
			}

			// 住所
			if (state.isFlag()) {
				// The prefecture is matched by exact label against the catalog's prefecture items,
				// and the item's value is stored. With no match, addr1 becomes an empty string.
				String address1 = "";
				for (DocumentCatalog.CatalogItem item
						: this.dataStore.getCatalog().getPrefectureItems()) {
					if (item.getLabel().equals(state.getValue())) {
						address1 = item.getValue();
						break;
					}
				}
				dataStore.putFormValue("addr1", address1);	// 都道府県
			} else {
				dataStore.removeFormValue("addr1");	// 都道府県
			}

			if (city.isFlag()) {
				dataStore.putFormValue("addr2", city.getValue());
			} else {
				dataStore.removeFormValue("addr2");
			}

			// jcbFlag判定
			String jcbFlag = SharedPrefs.getStringPref(
					getActivity(), "jcbFlag", "0");

			// This block sits inside the shown-address branch, so the licence number is written or
			// removed only when address rows are visible. The preference is read again here, and
			// isDriverLicense comes from the last onStart. Digits are converted to half-width
			// before the value is stored as license_no.
			if (jcbFlag.equals("1") && this.isDriverLicense) {
				// 運転免許証番号

				if (driverLicense.isFlag()) {
					String licenseNo = TextAndDeviceUtil
							.toHalfWidthDigits(driverLicense.getValue());
					dataStore.putFormValue("license_no", licenseNo);
				} else {
					dataStore.removeFormValue("license_no");
				}
			}
		}
	}
}
