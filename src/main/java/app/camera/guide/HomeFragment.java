/*
 * Acts as the home screen for the change procedure. Creating it clears three session and state
 * singletons, and onStart fills the activity's shared header and wires two buttons. The guidance
 * button opens GuidanceFragment with the fixed host string plus the stored "id06GuideUrl" path.
 * The change-procedure button, labelled from the "id06Btn" preference, ensures an encryption key,
 * records a suspend start time and starts a separate WebView activity. Both listeners share one
 * click lock, so rapid repeated taps open only one screen.
 */
package app.camera.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.form.EncryptedImageStore;
import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import app.web.model.Session;

import app.state.AppReset;

import jp.co.dalsanor.page_3a.activity.SimpleSAWebViewActivity;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.MainActivity;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.openaccount.R;

/**
 *  変更手続きボタン一覧画面
 *
 */
public class HomeFragment extends Fragment {
	/** アクティビティ */
	private Activity activity;
	/** クリックロック */
	private boolean clickLocked = false;

	/**
	 * Try to acquire the click lock.
	 */
	private boolean tryAcquireClick() {
		// A second tap within 500 ms of an accepted one returns false. The flag is only touched
		// from click handlers and a main-looper callback, so all access stays on the main thread.
		if (clickLocked) return false;
		clickLocked = true;
		// A new Handler is made on each accepted tap; its delayed Runnable only clears the flag,
		// even if it runs after the fragment is gone.
		new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override public void run() { clickLocked = false; }
		}, 500);
		return true;
	}
	
	/**
	 * インスタンス生成
	 */
	public static Fragment newInstance() {
		Fragment fragment = new HomeFragment();
		return fragment;
	}

	/**
	 * フラグメント生成時
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ホーム画面に戻る場合セッション情報リセット
		jp.co.solsanex.openaccount.activity.BaseActivity.getSession();
		// Each of the three blocks calls a getter, clears a singleton, then calls an init method,
		// and the getters' return values are discarded. The reset runs in onCreate, so it happens
		// each time this fragment is created.
		DocumentSession.clearInstance();
		jp.co.solsanex.openaccount.activity.BaseActivity.initSession();

		// セッション情報初期化
		BaseActivity2.getSession();
		Session.clearInstance();
		BaseActivity2.initSession();

		// 状態情報初期化
		BaseActivity.getState();
		AppReset.clearInstance();
		BaseActivity.initState();
	}

	/**
	 * ヘッダーとボタンの設定
	 */
	@Override
	public void onStart() {
		super.onStart();

		// アクティビティ取得
		activity = getActivity();

		// ヘッダータイトル文言
		TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
		txtHeadTitle.setText(getString(R.string.head_title_change_procedure_home));
		txtHeadTitle.setVisibility(View.VISIBLE);

		// ヘッダー戻るボタン表示
		Button btnHeadBack = (Button) activity.findViewById(R.id.btnHeadBack);
		btnHeadBack.setVisibility(View.VISIBLE);

		// 案内ボタン
		View guidanceBtn = activity.findViewById(R.id.btnGuidance);
		guidanceBtn.setOnClickListener(guidanceClickListener);

		// 変更手続きボタン
		Button changeProcedureBtn = (Button)activity.findViewById(R.id.btnChangeProcedure);
		// When the "id06Btn" preference is absent, the "" default passed here leaves the button
		// with empty text.
		String changeProcedureBtnText = SharedPrefs.getStringPref(activity, "id06Btn", "");
		changeProcedureBtn.setText(changeProcedureBtnText);
		changeProcedureBtn.setOnClickListener(changeProcedureClickListener);
	}

	/**
	 * 案内ボタン押下時の処理
	 */
	private View.OnClickListener guidanceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		    final FragmentActivity activity = getActivity();

			// The lock is checked before any work, so a rejected tap does nothing.
			if (!tryAcquireClick()) { return; }

			// 案内画面フラグメントの生成
			String path = SharedPrefs.getStringOrEmpty(activity, "id06GuideUrl");
			// The result always starts with the non-empty host literal, so GuidanceFragment takes
			// its non-empty URL branch, even when the stored path is empty.
			String url = "https://account.bank.example" + path;

			// The cast on the next line assumes the host activity is MainActivity; any other host
			// would throw ClassCastException.
			Fragment fragment = GuidanceFragment.newInstance(url);
    		((MainActivity) activity).showFragment(fragment, true);
		}
	};


	/**
	 * 変更手続きボタン押下時の処理
	 */
	private View.OnClickListener changeProcedureClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!tryAcquireClick()) { return; }

			// Both casts require the host to be the imported BaseActivity, and the key is ensured
			// before the suspend time is saved and the next activity starts.
			EncryptedImageStore.ensureEncryptionKey((BaseActivity) getActivity());

			// 中断開始時間を保存
			((BaseActivity)getActivity()).saveSuspendStartTime();
			
			// 変更手続きWebビュー画面へ
			Intent intent = new Intent(activity, SimpleSAWebViewActivity.class);
			// The Intent uses the activity field set in onStart, not getActivity(), so this
			// listener depends on onStart having run first.
			startActivity(intent);
		}
	};

	/**
	 * レイアウト生成
	 * @return 変更手続き一覧画面
	 */
	@Override
	public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.frg_home_change_procedure, container, false);
	}

	/**
	 * アタッチ時
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}
	
	/**
	 * ビュー生成後
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
}
