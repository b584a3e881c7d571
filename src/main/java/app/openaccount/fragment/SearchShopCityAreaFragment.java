/*
 * Lays out one button per city of the area chosen earlier, four to a row, and starts a shop search
 * for the city that is tapped. onStart() reads the selection from SearchShopActivity and takes the
 * area code from its title. It fills the prompt from the matching catalog area, picks the city
 * list for that code and tags each button with its Section. A tap first requires a network, then
 * closes the activity once the stored error count reaches three, and otherwise calls
 * searchByArea().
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
import java.util.List;
import java.util.Map;

import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.SharedPrefs;
import app.document.model.DocumentCatalog.CatalogItem;
import app.document.model.DocumentSession;
import app.document.model.ScreenConfig;
import app.document.model.ScreenConfig.Section;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.SearchShopActivity;

public class SearchShopCityAreaFragment extends ErrorCountResetFragment {
	private DocumentSession session = null;

	/**
	 * Rebuilt on each onStart(); addCityButtons() appends invisible spacers to this same list, so
	 * it can hold more entries than there are cities.
	 */
	private List<Button> cityButtons = null;

    /**
     * ボタンリストを２次元レイアウトのリストビューに追加する子メソッド.
     * @param buttons ボタンリスト
     * @param prm 張り付けするレイアウトパラメータ
     */
    private void addCityButtons(List<Button> buttons, LinearLayout.LayoutParams prm) {
        final Activity activity = getActivity();

        // 表示先のレイアウトを取得
        final LinearLayout learea = (LinearLayout) activity.findViewById(R.id.lytSearchShopCityArea);
        // Clearing first keeps repeated onStart() calls from stacking a second grid.
        learea.removeAllViews();

        // 一行に4つしか並ばないので、倍数があわなければ非表示のボタンをインサート

        final int size = buttons.size();
        // Pads the count up to the next multiple of four. Example: 10 buttons give 10/4.0 = 2.5,
        // rounded up to 3, times 4 is 12, so 2 spacers are added; 8 or 0 buttons need none.
        int dmmyButtonCount = new BigDecimal(size / 4.0).setScale(0, BigDecimal.ROUND_UP).intValue() * 4 - size; //倍数にあわせるため不足しているボタンの数
        for (int i = 0; i < dmmyButtonCount; i++) {
            Button space = new Button(activity);
            space.setLayoutParams(prm);
            space.setVisibility(View.INVISIBLE);//隣接するボタンと同じ幅を確保するためのボタン
            buttons.add(space);
        }

        // レイアウトに追加
        final LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linear = null;
        for (Button bt : buttons) {
            if (linear == null) {
                // 新しい行を生成
                linear = new LinearLayout(activity);
                linear.setLayoutParams(lp);
            }
            linear.addView(bt); // レイアウトに選択肢ボタンを追加

            // Because the list is padded to a multiple of four, every row fills and is attached
            // here; the fresh row made after the last one stays empty and is never added.
            if (linear.getChildCount() == 4) {
                // 一列４ブロックに達したら次の行へ
                learea.addView(linear);
                linear = new LinearLayout(activity);
                linear.setLayoutParams(lp);
            }
		}
	}


	public static Fragment newInstance() {
		Fragment f = new SearchShopCityAreaFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_search_shop_city_area, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();

		final SearchShopActivity activity = (SearchShopActivity) getActivity();
		session = BaseActivity.getSession();

		// 所在地で指定された地区から表示する市区町村を読み取る
		final ScreenConfig config = activity.getSelection();

		final String area = config.getTitle();

		// ヘッダのタイトル
		((TextView) activity.findViewById(R.id.txtHeadTitle)).setText(R.string.head_title_ID_113);

		// メッセージをカタログから取得して、地区表示エリアに表示
		TextView msg = (TextView) activity.findViewById(R.id.areaSelectMsg);
		for (CatalogItem item : session.getCatalog().getAreas()) {
			// If several catalog areas match, the last one's label wins; with no match the prompt
			// keeps its layout text.
			if (item.getValue().equals(area)) {
				msg.setText(String.format(getString(R.string.ID_113_22_msg_city), item.getLabel()));
			}
		}

		// カタログから該当地区の市区町村リストを取得
		List<CatalogItem> list;

		// Only area codes 13, 14 and 27 have city lists; any other code yields an empty list and
		// so no buttons.
		if ("13".equals(area)) {
			list = session.getCatalog().getCities13();
		} else if ("14".equals(area)) {
			list = session.getCatalog().getCities14();
		} else if ("27".equals(area)) {
			list = session.getCatalog().getCities27();
		} else {
			list = new ArrayList<CatalogItem>();
		}

		// パラメータで指定された市区町村マップを取得
		Map<String, Section> sections = config.getSections();

        cityButtons = new ArrayList<Button>();
        final LinearLayout.LayoutParams prm = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        prm.weight = 1;
        for (CatalogItem values : list) {
			// Cities missing from the selection's sections get an empty Section, so every button
			// still carries a tag for the search.
			final Section section =
					sections.containsKey(values.getValue()) ? sections.get(values
							.getValue()) : new Section();

			// リストの選択肢ボタンを追加
			Button button = new Button(activity);
			button.setText(values.getLabel());
			button.setBackgroundResource(R.drawable.btn_white);
			button.setLayoutParams(prm);
            button.setTextSize(10);
            button.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
            button.setTextColor(ContextCompat.getColor(activity, R.color.m_blue));
            button.setClickable(true);

            //ボタンに紐付け
            button.setTag(section);

            //各ボタンのクリックリスナーを設定
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


					// The network check comes before the error count; a missing network only shows
					// a dialog and leaves the screen open.
					if(!activity.isNetworkAvailable()) {
						SimpleDialogFragment message = SimpleDialogFragment.newInstance(
								getString( R.string.cmn_dlg_network_err_title)
								, getString( R.string.cmn_dlg_network_err_msg));
						message.setListener(new SimpleDialogFragment.OkListener() {
							@Override
							public void onOk() {
								// 何もしない
							}
						});

						activity.showDialogWithTag(message, // フラグメントを変数に用意しておく
								"SingleDialogFragment"); // FragmentManagerへのタグ名
						return;
					}else if (3 <= SharedPrefs.getIntPref(activity, "mapionErrorCount")) { // エラー回数が三回以上なら画面を閉じる
						final Intent data = new Intent();
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
					}else {

						// 所在地
						Section locSec = (Section) v.getTag();


						// The tapped button's Section and the area title are handed to the
						// activity, which runs the search itself.
						activity.searchByArea(locSec, config.getTitle());
					}
				}
			});
			cityButtons.add(button);
		}

		addCityButtons(cityButtons, prm);
	}
}
