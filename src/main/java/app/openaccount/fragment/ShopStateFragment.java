/*
 * Builds the prefecture picker for branch search, with one button per catalog item, grouped by
 * region in rows of four. On each start it reads group D of the session catalog and tags each
 * button with its ScreenConfig. It sorts the buttons into seven regional lists by item value, then
 * lays each region out under its title. A click stores the config in SearchShopActivity, then
 * either opens the city-area fragment or starts a prefecture search; onResume logs an analytics
 * screen view.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.openaccount.dialog.SimpleDialogFragment;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;
import app.document.model.ScreenConfig;
import app.account.form.SharedPrefs;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.SearchShopActivity;

/**
 * 支店検索--地名検索画面（都道府県リスト）フラグメントクラス
 *
 */
public class ShopStateFragment extends ErrorCountResetFragment {

	/**
	 * Set in onStart; it supplies both the catalog items and the map of screen configs keyed by
	 * item value.
	 */
	private DocumentSession searchData = null;

	/**
	 * Each regional list is rebuilt on every onStart, and addButtonRows pads it in place with
	 * invisible spacer buttons.
	 */
	private List<Button> hokkaidoTohokuButtons = null;
	private List<Button> kantoButtons = null;
	private List<Button> chubuButtons = null;
	private List<Button> kinkiButtons = null;
	private List<Button> chugokuButtons = null;
	private List<Button> shikokuButtons = null;
	private List<Button> kyushuButtons = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.frg_search_shop_state_area, container, false);
	}

	/**
	 * フラグメントインスタンスの生成
	 */
	public static Fragment newInstance() {
        // Takes no parameters, so the arguments bundle stays empty.
        Fragment fragment = new ShopStateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The cast requires the host to be SearchShopActivity; any other host throws
		// ClassCastException here.
		final SearchShopActivity shopActivity = (SearchShopActivity)getActivity();
		searchData = BaseActivity.getSession();
		// 画面タイトル設定
		((TextView)shopActivity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_113);

		LinearLayout screenArea = (LinearLayout)shopActivity.findViewById(R.id.lytSearchShopStateArea);
		// Clearing first keeps a repeated onStart from appending a second copy of every region.
		screenArea.removeAllViews();
		// These codes are compared with the clicked config's title, not with the item value.
		final List<String> specialCodes = Arrays.asList("13,14,27".split(","));
		// The regional code lists don't overlap; an item whose value matches none of them gets a
		// button that is never placed on screen.
		final List<String> hokkaidoTohokuCodes = Arrays.asList("01,02,03,04,05,06,07".split(","));
		final List<String> kantoCodes = Arrays.asList("08,09,10,11,12,13,14".split(","));
		final List<String> chubuCodes = Arrays.asList("15,16,17,18,19,20,21,22,23".split(","));
		final List<String> kinkiCodes = Arrays.asList("24,25,26,27,28,29,30".split(","));
		final List<String> chugokuCodes = Arrays.asList("31,32,33,34,35".split(","));
		final List<String> shikokuCodes = Arrays.asList("36,37,38,39".split(","));
		final List<String> kyushuCodes = Arrays.asList("40,41,42,43,44,45,46,47".split(","));
		List<DocumentCatalog.CatalogItem> catalogItems = null;
		Map<String, ScreenConfig> configs = searchData.getScreens();

		hokkaidoTohokuButtons = new ArrayList<>();
		kantoButtons = new ArrayList<>();
		chubuButtons = new ArrayList<>();
		kinkiButtons = new ArrayList<>();
		chugokuButtons = new ArrayList<>();
		shikokuButtons = new ArrayList<>();
		kyushuButtons = new ArrayList<>();

		// Width 0 with weight 1 splits each row equally among its four children; this one params
		// object is shared by every button and spacer.
		LinearLayout.LayoutParams lytBtnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		lytBtnParams.weight = 1;

		// カタログから項目リスト取得
		catalogItems = ((DocumentSession)searchData).getCatalog().getGroupD();
		Iterator<DocumentCatalog.CatalogItem> iterator = catalogItems.iterator();
		DocumentCatalog.CatalogItem item = null;
		ScreenConfig screenData = null;
		while (iterator.hasNext()) {
			item = iterator.next();
			// A missing config falls back to a blank ScreenConfig, so every button's tag is
			// non-null.
			if (configs.containsKey(item.getValue()))
				screenData = configs.get(item.getValue());
			else
				screenData = new ScreenConfig();

			Button btnItem = new Button(shopActivity);
			btnItem.setText(item.getLabel());
			btnItem.setBackgroundResource(R.drawable.btn_white);
			btnItem.setLayoutParams(lytBtnParams);
			btnItem.setTextSize(10);
			btnItem.setTextColor(ContextCompat.getColor(shopActivity, R.color.m_blue));
			// The tag is how the shared click listener knows which prefecture was pressed.
			btnItem.setTag(screenData);
			btnItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ボタンに紐づく設定取得
					ScreenConfig config = (ScreenConfig)v.getTag();
					// The selection is stored before any branch, so it stays set even when the
					// network check below aborts.
					shopActivity.setSelection(config);
					// Matching titles go to the city-area fragment without a network check or
					// error-count check.
					if (specialCodes.contains(config.getTitle())) {
						shopActivity.showFragment(SearchShopCityAreaFragment.newInstance(), true);
					} else {
						// ネットワーク状態確認
						if (!shopActivity.isNetworkAvailable()) {
							final SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(
									getString(R.string.cmn_dlg_network_err_title),
									getString(R.string.cmn_dlg_network_err_msg));
							// The listener does nothing, so the dialog only informs and the user
							// stays on this screen.
							SimpleDialogFragment.OkListener listener = new SimpleDialogFragment.OkListener() {
								@Override
								public void onOk() {
									// 何もせずに終了
								}
							};
							dialog.setListener(listener);
							shopActivity.showDialogWithTag(dialog, "SingleDialogFragment");
							// Returning here keeps the search from running while offline.
							return;
						}

						// Re-reads the same tag as config. If the stored count under
						// "mapionErrorCount" is 3 or more, the activity closes with RESULT_OK and
						// an empty intent. Otherwise, for a count of 0 to 2, searchByKen runs.
						ScreenConfig screenData = (ScreenConfig)v.getTag();
						// エラー回数取得
						if (3 <= SharedPrefs.getIntPref(shopActivity, "mapionErrorCount")) {
							// 都道府県ごとの結果画面へ遷移せず閉じる
							Intent intent = new Intent();
							shopActivity.setResult(Activity.RESULT_OK, intent);
							shopActivity.finish();
						} else {
							// 都道府県ごとのMapION結果画面へ
							shopActivity.searchByKen(screenData);
						}
					}
				}
			});
			if (hokkaidoTohokuCodes.contains(item.getValue())) {
				hokkaidoTohokuButtons.add(btnItem);
			} else if (kantoCodes.contains(item.getValue())) {
				kantoButtons.add(btnItem);
			} else if (chubuCodes.contains(item.getValue())) {
				chubuButtons.add(btnItem);
			} else if (kinkiCodes.contains(item.getValue())) {
				kinkiButtons.add(btnItem);
			} else if (chugokuCodes.contains(item.getValue())) {
				chugokuButtons.add(btnItem);
			} else if (shikokuCodes.contains(item.getValue())) {
				shikokuButtons.add(btnItem);
			} else if (kyushuCodes.contains(item.getValue())) {
				kyushuButtons.add(btnItem);
			}
		}
		// Regions are added in this fixed order whatever the catalog order is; within a region,
		// buttons keep their catalog order.
		addButtonRows(hokkaidoTohokuButtons, lytBtnParams, getString(R.string.ID_113_22_name_001));
		addButtonRows(kantoButtons, lytBtnParams, getString(R.string.ID_113_22_name_002));
		addButtonRows(chubuButtons, lytBtnParams, getString(R.string.ID_113_22_name_003));
		addButtonRows(kinkiButtons, lytBtnParams, getString(R.string.ID_113_22_name_004));
		addButtonRows(chugokuButtons, lytBtnParams, getString(R.string.ID_113_22_name_005));
		addButtonRows(shikokuButtons, lytBtnParams, getString(R.string.ID_113_22_name_006));
		addButtonRows(kyushuButtons, lytBtnParams, getString(R.string.ID_113_22_name_007));
	}

	@Override
	public void onResume() {
		super.onResume();

		// アプリアナリティクス
		DocumentSession session = BaseActivity.getSession();
		// The apply type and the special-company flag choose which screen identifiers are logged.
		String applyType = session.getFormValue("conf_applyType");
		String screenType = null;
		String screenId = null;
		// entry_work with a special company logs 04/B4-1-2, entry_work otherwise logs 02/B2-1-2,
		// and any other value, including null, logs 01/B1-1-2.
		if ("entry_work".equals(applyType)) {
			BaseActivity baseActivity = (BaseActivity)getActivity();
			boolean isSpecial = baseActivity.isSpecialCompany(session);
			if (isSpecial) {
				screenType = "04";
				screenId = "B4-1-2";
			} else {
				screenType = "02";
				screenId = "B2-1-2";
			}
		} else {
			screenType = "01";
			screenId = "B1-1-2";
		}
		Bundle logParams = new Bundle();
		logParams.putString("screen_type", screenType);
		logParams.putString("screen_id", screenId);
		logParams.putString("screen_name", "エリア検索画面");
		AnalyticsHelper.logScreenView(logParams);
	}

	/**
	 * 地域ごとのグループに属するボタンを行ごとに追加していく.
	 * @param buttons グループに属するボタン
	 * @param params 標準パラメータ
	 * @param groupName グループ名
	 */
	private void addButtonRows(List<Button> buttons, LinearLayout.LayoutParams params, String groupName) {
		Activity activity = getActivity();
		LinearLayout screenArea = (LinearLayout)activity.findViewById(R.id.lytSearchShopStateArea);

		// Rounds the count up to a multiple of four and subtracts it, giving the number of
		// spacers. For example, 7 buttons gives ceil(7/4)=2, so 8-7=1 spacer; 8 buttons gives
		// none; an empty list gives none.
		int forSize = new BigDecimal(buttons.size()).divide(new BigDecimal(4), 0, BigDecimal.ROUND_UP).intValue() * 4 - buttons.size();
		for (int i= 0; i < forSize; i++) {
			Button btnSpace = new Button(activity);
			btnSpace.setLayoutParams(params);
			btnSpace.setVisibility(View.INVISIBLE);
			buttons.add(btnSpace);
		}
		LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout lyt = null;
		// The title and first row are created lazily, so a region with no buttons adds nothing to
		// the screen.
		for (Button button : buttons) {
			if (lyt == null) {
				TextView groupTitle = new TextView(activity);
				groupTitle.setText(groupName);
				groupTitle.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
				screenArea.addView(groupTitle);
				lyt = new LinearLayout(activity);
				lyt.setLayoutParams(lytParams);
			}

			lyt.addView(button);

			// A row is attached only once it holds four children. The padding above guarantees the
			// last row fills up, so no button is left unattached.
			if (lyt.getChildCount() == 4) {
				screenArea.addView(lyt);
				// After the final full row, this leaves one fresh empty row that is never added.
				lyt = new LinearLayout(activity);
				lyt.setLayoutParams(lytParams);
			}
		}
	}
}
