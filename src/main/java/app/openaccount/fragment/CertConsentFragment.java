/*
 * Runs the consent screen on which the user ticks eight confirmation items and picks a region of
 * residence before the agree button becomes active. onCreateView builds the check items and the
 * two region radio options, resetting them all to unticked; onStart then binds the header, the
 * agree and disagree buttons and the underlined document links, all looked up through the parent
 * activity. Tick state lives in checkedIds and japanSelected, which both click listeners update
 * before calling updateAgreeButton. The activity field is first set in onStart, so every listener
 * and updateAgreeButton depend on onStart having run. When the jcbFlag preference is "1", item 04
 * is swapped for a cash item and extra links are shown.
 */
package app.openaccount.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.openaccount.dialog.MessageDialogFragment;
import app.account.form.SharedPrefs;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.MainActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

/**
 * 各種確認事項同意画面（4-1画面）
 */
public class CertConsentFragment extends Fragment {

	private OpenAccountActivity activity = null;		// 親アクティビティ
	/**
	 * Holds the view IDs of the ticked items, each at most once, so its size equals the number of
	 * ticked items and can be compared with 8 in updateAgreeButton.
	 */
	private List<Integer> checkedIds = new ArrayList<>();		// チェック状態ID群
	private List<TextView> regionViews = null;		// 居住地域選択View群
	/**
	 * Becomes true only when the Japan option is tapped and false when the other option is tapped,
	 * and the agree button needs it to be true.
	 */
	private boolean japanSelected = false;		// 日本居住選択状態

	/**
	 * インスタンス生成処理
	 *
	 * @return 本クラス
	 */
	public static Fragment newInstance(){
		Fragment fragment = new CertConsentFragment();
		// Hands over an empty argument bundle, and nothing in this class reads it.
		fragment.setArguments(new Bundle());
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frg_cert_consent, container, false);

		// New lists are made on each view creation, so a rebuilt view starts with nothing ticked
		// and with region views that belong to the new layout.
		checkedIds = new ArrayList<>();
		regionViews = new ArrayList<>();

		CheckClickListener checkClickListener = new CheckClickListener();
		TextView checkTextView;

		// Only the exact string "1" counts as set; a missing preference falls back to "0" and
		// gives false.
		boolean isJcbDebitFlag = SharedPrefs.getStringPref(getActivity(), "jcbFlag", "0").equals("1");

		// 項目01：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck1);
		checkTextView.setOnClickListener(checkClickListener);
		// Every item starts with the unticked image, which matches the empty checkedIds list built
		// above.
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
		// 項目02：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck2);
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
		// 項目03：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck3);
        if (isJcbDebitFlag) {
            checkTextView.setText(R.string.ID_41_check_3_title_jcb);
        }
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
		// 項目04：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck4);
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
		// 項目05：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck5);
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
		// 項目07：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck7);
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
		// 項目09：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck9);
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        // With the flag set, item 04 is hidden and the cash item takes its place, so eight items
        // can still be ticked (01, 02, 03, 05, 07, 08, 09 and cash) and the count of 8 stays
        // reachable; without the flag it is 01 to 05, 07, 08 and 09.
        if (isJcbDebitFlag) {
            // JCBデビットの場合は項目04の代わりにキャッシュ項目を表示
            checkTextView = (TextView)view.findViewById(R.id.txtCheck4);
            checkTextView.setVisibility(View.GONE);
            LinearLayout cashLayout = (LinearLayout)view.findViewById(R.id.lytCheckCash);
            cashLayout.setVisibility(View.VISIBLE);
            checkTextView = (TextView)view.findViewById(R.id.txtCheckCash);
            checkTextView.setVisibility(View.VISIBLE);
            checkTextView.setOnClickListener(checkClickListener);
            checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);
        }

		RegionClickListener regionClickListener = new RegionClickListener();
		// 日本の場合
		TextView radioTextView = (TextView)view.findViewById(R.id.region_japan);
		// The order of regionViews does not matter, because RegionClickListener compares IDs
		// rather than positions.
		regionViews.add(radioTextView);
		radioTextView.setOnClickListener(regionClickListener);
		radioTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
		// 日本以外の場合
		radioTextView = (TextView)view.findViewById(R.id.region_other);
		regionViews.add(radioTextView);
		radioTextView.setOnClickListener(regionClickListener);
		radioTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_off, 0, 0, 0);
		// 項目08：
		checkTextView = (TextView)view.findViewById(R.id.txtCheck8);
		checkTextView.setOnClickListener(checkClickListener);
		checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_off, 0, 0, 0);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared lists when the fragment is destroyed, and onCreateView allocates new
		// ones if the view is built again.
		this.checkedIds.clear();
		this.regionViews.clear();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 画面表示ログを送信
		Bundle bundle = new Bundle();
		bundle.putString("screen_type", "04");	// 画面分類
		bundle.putString("screen_id", "4-1");		// 画面ID
		bundle.putString("screen_name", "各種確認事項同意画面");	// 画面名
		// Runs on every resume, so returning to this screen logs another screen view with the same
		// three values.
		AnalyticsHelper.logScreenView(bundle);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every listener and updateAgreeButton read this field, so no click can be handled before
		// onStart has run.
		this.activity = (OpenAccountActivity)getActivity();

		// 見出し設定
		TextView headTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
		headTitle.setText(R.string.head_title_ID_41);

		// 「口座開設に同意する」ボタン
		Button agreeButton = (Button) activity.findViewById(R.id.btnConsentAgree);
		agreeButton.setBackgroundResource(R.drawable.btn_gray);
		// On Android, setting a click listener makes the view clickable, so updateAgreeButton must
		// be called after this line to turn clickability off again until all conditions are met.
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener does not recheck the conditions itself, because updateAgreeButton
				// turns clickability off until they hold.
				activity.showFragment(SelectDocumentFragment.newInstance(), true);
			}
		});
		updateAgreeButton();

		// 「口座開設に同意しない」ボタン
		boolean isJcbDebitFlag = SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1");
		// Declining starts the main activity and finishes the current one, so the back button does
		// not return to this screen.
		activity.findViewById(R.id.btnConsentDisagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, MainActivity.class);
				startActivity(intent);
				activity.finish();
			}
		});


		// 確認事項のリンク
		TextView linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink21);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_2_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		// The URL stored as the tag is what LinkTouchListener opens on release, so every view
		// given that listener needs a tag set like this one.
		linkTextView.setTag("https://www.bank.example/sp/app/kouza/regulation/start_privacy.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink22);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_2_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/sp/app/kouza/regulation/hyoumei.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink31);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_41_check_3_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/start/regulation/futsu.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink32);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/retail/products/direct/regulation/index.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink33);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_3) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/retail/products/mmc/regulation/index.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink34);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_4) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/sp/app/kouza/regulation/koukan_privacy.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink35);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_5) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/sp/app/kouza/regulation/suica_privacy.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		// These extra links, the branch message and the second terms note are only made visible
		// under the flag, and otherwise they keep the visibility set in the layout.
		if(isJcbDebitFlag) {
			// JCBデビットの場合のみ表示するリンク
			linkTextView = (TextView) activity.findViewById(R.id.txtCheckLinkEKouza);
			linkTextView.setVisibility(View.VISIBLE);
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_41_check_3_link_ekouza) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/regulation/e-kouza/index.html");
			linkTextView.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

			linkTextView = (TextView) activity.findViewById(R.id.txtCheckLinkNoSeal);
			linkTextView.setVisibility(View.VISIBLE);
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_41_check_3_link_no_seal) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/regulation/pdf/seal.pdf");
			linkTextView.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

			linkTextView = (TextView) activity.findViewById(R.id.txtCheckLinkNetBranch);
			linkTextView.setVisibility(View.VISIBLE);
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_41_check_3_link_internet_branch) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/retail/products/account/net/netbranch/regulation/torihiki.html");
			linkTextView.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

			linkTextView = (TextView) activity.findViewById(R.id.cashAgreeLink);
			linkTextView.setVisibility(View.VISIBLE);
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + activity.getString(R.string.ID_41_check_3_cash_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/retail/products/payment/jcbdebit/regulation/index.html");
			linkTextView.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

			activity.findViewById(R.id.txtMsgBranch).setVisibility(View.VISIBLE);

			linkTextView = (TextView) activity.findViewById(R.id.linkBranch);
			linkTextView.setVisibility(View.VISIBLE);
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_41_check_3_cash_msg_link) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/retail/products/account/branch/index.html");
			linkTextView.setOnTouchListener(new LinkTouchListener(activity.getString(R.string.cmn_link_msg)));

			activity.findViewById(R.id.termsAnn2).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.termsAnn2Text).setVisibility(View.VISIBLE);
		}

		// oricoCardフラグが"1"の場合のみリンクを表示
		String ORICOClubPointCardFlag = SharedPrefs.getStringOrEmpty(activity, "oricoCard");
		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLinkOrico);
		// This visibility value is read once and used for both the link and the row that must not
		// show below.
		int hiddenVisibility = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
		// "1".equals is used so that a missing or empty oricoCard value simply takes the hidden
		// branch.
		if ("1".equals(ORICOClubPointCardFlag)) {
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_3_link_6) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/sp/app/kouza/regulation/orico_privacy.html");
			linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
			// Looks the view up again by the same ID, so this is the same view as linkTextView.
			activity.findViewById(R.id.txtCheckLinkOrico).setVisibility(View.VISIBLE);
		} else {
			activity.findViewById(R.id.txtCheckLinkOrico).setVisibility(hiddenVisibility);
		}

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink41);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_check_4_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/sp/app/kouza/regulation/app_regulation.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
		// Reads the same preference as isJcbDebitFlag, so it hides the row exactly when item 04
		// was swapped for the cash item in onCreateView.
		if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
			View rowView = activity.findViewById(R.id.lytCheck4);
			rowView.setVisibility(hiddenVisibility);
		}

		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink51);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_41_check_5_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/retail/tetsuduki/honnin/index.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		// 国税庁のページへのリンク
		linkTextView = (TextView) activity.findViewById(R.id.txtCheckLink71);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_11_check_7_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.nta.go.jp/taxes/shiraberu/kokusai/crs/index.htm");
		// This link is given a different dialog message from the other links.
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_national_tax_msg)));

		// 規約リンク
		linkTextView = (TextView) activity.findViewById(R.id.txtTermsLink1);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_1) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/retail/products/direct/index.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtTermsLink2);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_21_terms_link_2) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/retail/products/mmc/index.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		linkTextView = (TextView) activity.findViewById(R.id.txtTermsLink3);
		linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_41_terms_link_3) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
		linkTextView.setTag("https://www.bank.example/retail/products/account/net/index.html");
		linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));

		// The fourth terms link is only shown under the flag, and otherwise it keeps the
		// visibility set in the layout.
		if(SharedPrefs.getStringPref(activity, "jcbFlag", "0").equals("1")) {
			linkTextView = (TextView) activity.findViewById(R.id.txtTermsLink4);
			linkTextView.setVisibility(View.VISIBLE);
			linkTextView.setText(HtmlCompat.fromHtml("<u>" + getString(R.string.ID_41_terms_link_4) + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY));
			linkTextView.setTag("https://www.bank.example/retail/products/account/branch/index.html");
			linkTextView.setOnTouchListener(new LinkTouchListener(getString(R.string.cmn_link_msg)));
		}
	}

	/**
	 * Acts as a radio group built by hand from the two region views: a tap moves the selected
	 * image to the tapped view and sets japanSelected from the tapped view's ID.
	 */
	private class RegionClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// ラジオボタン切替
			for (TextView radioTextView : regionViews) {
				// For example, tapping region_japan gives that view radio_on and region_other
				// radio_off, whatever was selected before.
				radioTextView.setCompoundDrawablesWithIntrinsicBounds(view.getId() == radioTextView.getId()
					? R.drawable.radio_on : R.drawable.radio_off, 0, 0, 0);
			}
			// 選択判定
			if (view.getId() == R.id.region_other) {
				// 日本以外の場合
				japanSelected = false;
				// ダイアログを表示
				final MessageDialogFragment dialog = MessageDialogFragment.newInstance(
					"", activity.getString(R.string.ID_41_dlg_msg), 2, true,
					activity.getString(R.string.ID_41_btn_home)
				);
				// Because the dialog cannot be cancelled, choosing a region other than Japan can
				// only end through its button, which leaves this flow.
				dialog.setCancelable(false);
				dialog.setListener(new MessageDialogFragment.ConfirmListener() {
					@Override
					public void onConfirm() {
						// メイン画面へ遷移
						Intent intent = new Intent(getActivity(), MainActivity.class);
						startActivity(intent);
						activity.showDialog(dialog);
						activity.finish();
					}
				});
				// The dialog is shown with the "CustomDialogFragment" tag through the activity's
				// own helper.
				activity.showDialogWithTag(dialog, "CustomDialogFragment");
			} else {
				// 日本の場合
				japanSelected = true;
				// チェック画像に切り替え
				TextView checkTextView = (TextView)activity.findViewById(R.id.txtRegionCheck);
				// Shows the confirmed-region row with a ticked image and hides the selection
				// frame, so the region can no longer be reselected from that frame.
				checkTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.check_on, 0, 0, 0);
				checkTextView.setVisibility(View.VISIBLE);
				// 選択枠を非表示
				((TextView)activity.findViewById(R.id.txtRegion)).setVisibility(View.GONE);
			}
			// 「口座開設に同意する」ボタンを変更
			updateAgreeButton();
		}
	}

	/**
	 * All check items share one instance, and it passes the tapped view's ID to toggleCheck, so
	 * the ID itself is the key of the tick state.
	 */
	private class CheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The ID and view come from the same tapped view, so the image that changes is always
			// on the view whose ID was added or removed.
			toggleCheck(view.getId(), view);
		}
	}

	// チェック状態切替
	private void toggleCheck(int id, View view) {
		// チェック状態ID群に存在するか判定
		TextView textView = (TextView)view;
		// Starts from the unticked image and only switches to ticked when the ID is newly added.
		int image = R.drawable.check_off;
		if (checkedIds.contains(id)) {
			// Integer.valueOf is needed so that the object overload of remove deletes the ID
			// itself; remove(int) would treat the resource ID as a list index.
			checkedIds.remove(Integer.valueOf(id));
		} else {
			// Adding only when contains was false keeps each ID in the list at most once, so the
			// size counts distinct ticked items.
			checkedIds.add(id);
			image = R.drawable.check_on;
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(image, 0, 0, 0);
		// 「口座開設に同意する」ボタンを変更
		updateAgreeButton();
	}

	/**
	 * 「口座開設に同意する」ボタン処理
	 *
	 */
	private void updateAgreeButton() {
		// 全8項目のチェックと日本居住の選択で有効化
		Button agreeButton = (Button) activity.findViewById(R.id.btnConsentAgree);
		// Both conditions are needed: for example, eight ticks with the other region chosen, or
		// seven ticks with Japan chosen, both leave the button gray and not clickable.
		if (8 == checkedIds.size() && japanSelected) {
			agreeButton.setBackgroundResource(R.drawable.btn_red);
			// Clickability is set here because the click listener itself checks nothing.
			agreeButton.setClickable(true);
		} else {
			agreeButton.setBackgroundResource(R.drawable.btn_gray);
			agreeButton.setClickable(false);
		}
	}

	/**
	 * Makes a plain TextView act as a link: it shows a pressed colour while touched and opens the
	 * link dialog with the view's tag and the given message on release.
	 */
	public class LinkTouchListener implements View.OnTouchListener {
		/**
		 * The message passed to the link dialog, so links can be given different text, as for the
		 * tax-office link.
		 */
		private String message;
		public LinkTouchListener(final String message) {
			this.message = message;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// リンクダイアログを開く
			final BaseActivity activity = (BaseActivity)getActivity();
			TextView linkTextView = (TextView)view;
			int color;
			switch (event.getAction()) {
				// A press switches to the s_blue colour, and both release and cancel switch back
				// to blue.
				case MotionEvent.ACTION_DOWN:
					color = ContextCompat.getColor(activity, R.color.s_blue);
					linkTextView.setTextColor(color);
					break;
				case MotionEvent.ACTION_CANCEL:
					color = ContextCompat.getColor(activity, R.color.blue);
					linkTextView.setTextColor(color);
					break;
				case MotionEvent.ACTION_UP:
					color = ContextCompat.getColor(activity, R.color.blue);
					linkTextView.setTextColor(color);
					// タグのURLでリンクダイアログを表示
					activity.showLinkDialog(view.getTag().toString(), message);
					break;
			}
			// Returning true takes every touch event, so this view gets no separate click handling
			// and the dialog opens only through ACTION_UP.
			return true;
		}
	}
}
