/*
 * Base activity that the app's screens extend. It supplies shared helpers for fragments and
 * dialogs, a progress dialog, inline error text and form-value checks, all reading a session
 * object held in a static field. onCreate refreshes that session and caches the support
 * FragmentManager, so every fragment or dialog helper depends on onCreate having run first. The
 * lifecycle callbacks share a static timer, its task and a suspended flag across all subclasses:
 * onStart and onRestart cancel any pending timeout, and onStop may schedule a 30-minute
 * SessionTimeoutTask. The back key and the header back button both go through goBack, which pops
 * the fragment back stack or ends the screen through returnToMain.
 */
package jp.co.solsanex.openaccount.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.openaccount.dialog.OptionDialogFragment;
import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.ApplyFormHelper;
import app.cache.loader.SessionTimeoutTask;
import app.document.model.DocumentCatalog;
import app.document.model.DocumentSession;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.Timer;

import jp.co.solsanex.changeprocedure.activity.CameraGuideActivity;
import jp.co.solsanex.common.OpenAccountApplication;
import jp.co.solsanex.common.activity.SplashActivity;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

public class BaseActivity extends FragmentActivity {

    /** ProgressDialog */
	private ProgressDialog progressDialog = null;

    /**
     * 親のFragmentManager
     */
	protected FragmentManager fragmentManager = null;

	/**
	 * Static, so one timer and one task are shared by every screen; cancelTimer clears both of
	 * them.
	 */
	private static Timer timer;
	private static SessionTimeoutTask timerTask;
	/**
	 * Reassigned from DocumentSession.getInstance() in each onCreate through initSession, and read
	 * by the form checks and by onRestart.
	 */
	private static DocumentSession session;
	/**
	 * Written in onStart and read in onStop to decide whether the session timeout should start.
	 */
	private static boolean suspended;

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before anything in this class reads the static session.
		BaseActivity.initSession();

		// 画面表示時のアニメーションを無効化
		overridePendingTransition(0,0);
		// Every show, replace, pop and dialog helper below uses this manager, so none of them may
		// be called before onCreate.
		fragmentManager = getSupportFragmentManager();
	}

    /**
     * 文字列からハッシュ値生成
     *
     * @param str
     * @return
     */
	public String hashString(String str) {
        // The input is prefixed with a fixed salt string, so the result differs from a plain
        // SHA-256 of str.
        str = "SALT_PLACEHOLDER" + str;
		String ret = "";
		try {
			MessageDigest mdseed = MessageDigest.getInstance("SHA-256");
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			mdseed.update(str.getBytes());
			// SHA-256 yields 32 bytes, so a successful result is always 64 lowercase hex
			// characters.
			ret =  bytesToHex(mdseed.digest());
		} catch (Exception e) {
			// Any failure yields an empty string instead of an exception, so callers must treat ""
			// as "no hash".
			ret = "";
		}
		return ret;
	}

	/**
	 * バイト配列をHEX化
	 * @param bytes
	 * @return
	 */
	protected String bytesToHex(byte[] bytes){
	  StringBuilder sb = new StringBuilder();
	  for (byte b: bytes){
	    // With a byte argument, %02x formats the value as unsigned two-digit hex: byte -1 gives
	    // "ff" and byte 10 gives "0a".
	    sb.append(String.format("%02x", b));
	  }
	  return sb.toString();
	}

    /**
     * エラーメッセージ表示
     *
     * @param errors　エラーメッセージリスト
     */
	public void showErrors(List<String> errors){
		// The dialog shows only a generic title and message; the detailed list goes into the
		// txtErrMsg view below.
		SimpleDialogFragment dialog = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_input_err_title),
				getString(R.string.cmn_dlg_input_err_msg));
		dialog.setListener(new SimpleDialogFragment.OkListener(){
			@Override
			public void onOk() {
			}
		});
		showDialogWithTag(dialog, "SingleDialogFragment");
		StringBuffer msg = new StringBuffer();
		msg.append(getString(R.string.err_title));
		msg.append("\n\n");
		// Each error gets its own bullet line; ["A","B"] gives the title, a blank line, then "・ A"
		// and "・ B", each ending in a newline.
		for (String s :errors ){
			msg.append("・ " + s);
			msg.append("\n");
		}
		// Not every layout holds txtErrMsg or scvMain, so both lookups are null-checked and
		// skipped when absent.
		TextView txtErrorMsg = (TextView) findViewById(R.id.txtErrMsg);
		if( txtErrorMsg != null ){
			txtErrorMsg.setText(msg.toString());
			txtErrorMsg.setVisibility(View.VISIBLE);
		}
		ScrollView scrollView = (ScrollView) findViewById(R.id.scvMain);
		if (scrollView != null) {
			// Scrolls to the top so that the error text placed at the head of the form is visible.
			scrollView.scrollTo(0, 0);
		}
	}

    /**
     * エラーメッセージ消去
     */
	public void clearErrors(){
		TextView txtErrorMsg = (TextView) findViewById(R.id.txtErrMsg);
		if( txtErrorMsg != null ){
			txtErrorMsg.setText("");
			txtErrorMsg.setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
		}
		ScrollView scrollView = (ScrollView) findViewById(R.id.scvMain);
		if (scrollView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

    /**
     * 指定名のバックスタックまで戻る
     *
     * @param name バックスタック名
     */
	public void popBackStack(String name) {
		// Flag 0 pops every entry above the named one and keeps the named entry itself on the
		// stack.
		fragmentManager.popBackStack(name, 0);
	}

	/**
	 * Returns true when there is no session or no era value; otherwise it is true only when the
	 * computed age is strictly below lt15. With lt15 = 15, an age of 14 gives true and an age of
	 * 15 gives false.
	 */
	public boolean isAgeBelow(int lt15) {

		if(session == null)
			return true;
		String nengo = session.getFormValue("birth_nengo");
		String year = session.getFormValue("birth_yy");
		String month = session.getFormValue("birth_mm");
		String day = session.getFormValue("birth_dd");
		boolean ret = true;
		if ("".equals(nengo)) {
			ret = true;
		} else {
			int age = ApplyFormHelper.getAgeFromDateStrings(nengo, year, month, day);
			if (lt15 > age) {
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	public void showLoading(){
		showProgress(getString(R.string.cmn_load));
	}

	public void clearEditText(int id) {
		// A missing view is a no-op; otherwise the field's Editable is cleared in place.
		EditText textEdit = (EditText) findViewById(id);
		if(textEdit != null) {
			Editable text = textEdit.getEditableText();
			text.clear();
		}
	}

	public String getEditText(int id) {
		EditText textEdit = (EditText) findViewById(id);
		// Returns "" when no view has this id.
		String ret = "";
		if(textEdit != null) {
			ret = textEdit.getText().toString();
		}
		return ret;
	}

    /**
     * ソフトキーボードを閉じる
     *
     * @param id 対象EditTextのID
     */
	public void hideKeyboard(int id) {
		View view = findViewById(id);
		if (view != null) {
			// The id must belong to an EditText, or this cast throws.
			EditText textEdit = (EditText) view;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
		}
	}

    /**
     * 非同期処理実行中のプログレスダイアログを表示し、画面全体のタッチを無効にする。
     *
     * @param message 表示メッセージ
     */
	public void showProgress(String message) {
		// The message is set only when a new dialog is built; while the previous dialog object
		// still exists, a different message passed in is ignored.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			// Neither back nor an outside touch can close it, so input stays blocked until
			// dismissProgress is called.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		ProgressDialog triggered = progressDialog;
		// A second call while the dialog is showing returns early instead of showing it again.
		if (triggered.isShowing()) {
			return;
		}
		triggered.show();
	}

    /**
     * 非同期処理完了時にプログレスダイアログを非表示にする
     */
	public void dismissProgress() {
		if (progressDialog == null) {
			return;
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared so that the next showProgress creates a fresh dialog with its new message.
		progressDialog = null;
	}

    /**
     * ヘッダーの高さ取得
     *
     * @return ヘッダーの高さ
     */
	public static int getHeadHeight() {
		// MainActivity's value stays 0 until its window has gained focus at least once.
		return MainActivity.getHeadHeight();
	}

	/**
	 * Fragment追加
	 * @param fragment
	 * @param id
	 * @param isAddBackStack
	 */
	public void replaceFragment(Fragment fragment, int id, boolean isAddBackStack) {
		FragmentTransaction fragment_transaction = fragmentManager.beginTransaction();
		fragment_transaction.replace(id, fragment);
		if (isAddBackStack) {
			// A null back stack name means popBackStack(String) cannot target this entry;
			// showFragmentWithTag uses the tag as the name instead.
			fragment_transaction.addToBackStack((String) null);
		}
		fragment_transaction.commit();
	}

    /**
     * Fragment追加（指定タグ付）
     * @param fragment　対象Fragment
     * @param tag タグ
     * @param isAddBackStack　BackStack
     */
	public void showFragmentWithTag(Fragment fragment, String tag, boolean isAddBackStack) {
		FragmentTransaction fragment_transaction = fragmentManager.beginTransaction();
		// Always replaces the content of the lytFragment container; replaceFragment lets the
		// caller choose the container.
		fragment_transaction.replace(R.id.lytFragment, fragment);
		if (isAddBackStack) {
			fragment_transaction.addToBackStack(tag);
		}
		fragment_transaction.commit();
	}

    /**
     * Fragment追加
     * @param fragment　対象Fragment
     * @param isAddBackStack　BackStack
     */
	public void showFragment(Fragment fragment, boolean isAddBackStack) {
		FragmentTransaction fragment_transaction = fragmentManager.beginTransaction();
		fragment_transaction.replace(R.id.lytFragment, fragment);
		if (isAddBackStack) {
			fragment_transaction.addToBackStack((String) null);
		}
		fragment_transaction.commit();
	}

    /**
     * 表示中のDialogを取り除く
     * @param dialog　対象DialogFragment
     */
	public void showDialog(DialogFragment dialog) {
		// Removes the given dialog fragment in a transaction; nothing is shown here.
		FragmentTransaction fragment_transaction = fragmentManager.beginTransaction();
		fragment_transaction.remove(dialog);
		fragment_transaction.commit();
	}

    /**
     * Dialog表示（指定タグ付）
     * @param dialog　対象DialogFragment
     * @param tag　指定タグ
     */
	public void showDialogWithTag(DialogFragment dialog, String tag) {
		FragmentTransaction fragment_transaction = fragmentManager.beginTransaction();
		// Added with no container, so the DialogFragment appears in its own window and can be
		// found by tag.
		fragment_transaction.add(dialog, tag);
		fragment_transaction.commit();
	}

	public void dismissDialog(DialogFragment dialog) {
		dialog.dismiss();
	}

    /** タイマー開始 */
	protected static void startTimer(BaseActivity act) {

		// The task is bound to the activity that is stopping; each call creates a new Timer
		// thread.
		timerTask = new SessionTimeoutTask(act);
		timer = new Timer();

		// 1 × 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes; schedule with only a delay fires
		// the task once.
		final long period = 1*30*60*1000L;
		timer.schedule(timerTask, period);
	}

    /**
     * backgroundへの遷移判定（Activity切り替え）
     *
     * @param pSuspended true:background遷移
     */
	public static void setSuspended(boolean pSuspended) {
		suspended = pSuspended;
	}

    /** タイマー消去 */
    protected static void cancelTimer() {
		// Both fields are nulled, so repeated calls, such as onStart followed by onDestroy, are
		// no-ops.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

    /**
     * セッション有無判定
     *
     * @return true セッション有り
     */
	protected boolean checkSession() {
		// Checks the session stored on the Application object, not the static DocumentSession.
		// When it is null, splash is restarted and false is returned, so callers must return from
		// onCreate immediately.
		if (((OpenAccountApplication) getApplication()).session == null) {
			restartToSplash();
			return false;
		}
		return true;
	}

    /*
     *  Onメソッド宣言
     */

    /**
     * onDestroy メソッド
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();

		cancelTimer();
		// Dismisses the progress dialog so it does not outlive this activity's window.
		dismissProgress();
	}

    /**
     * onRestart メソッド
     */
    @Override
    protected void onRestart() {

		super.onRestart();

		// Coming back to the foreground cancels any pending timeout before the submitted-state
		// check.
		cancelTimer();

		// After submission, every screen other than MainActivity leaves: OpenAccountActivity first
		// opens MainActivity, CameraGuideActivity and the change-procedure MainActivity return
		// early and stay, and the rest just finish. This reads the static session, so it relies on
		// initSession having run in onCreate.
		if (!(this instanceof MainActivity) && BaseActivity.session.isSubmitted()) {
			if (this instanceof OpenAccountActivity) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			} else if ((this instanceof CameraGuideActivity)|(this instanceof jp.co.solsanex.changeprocedure.activity.MainActivity)) {
                return;
            }
            finish();
		}
    }

    /**
     * onStart メソッド
     */
    @Override
    protected void onStart() {
		super.onStart();

		cancelTimer();

		// OpenAccountActivity sets the flag to false and every other screen sets it to true.
		setSuspended(!(this instanceof OpenAccountActivity));
	}

    /**
     * onStop メソッド
     */
    @Override
    protected void onStop() {

		super.onStop();

		// Android starts the next activity before stopping the previous one, and onStop relies on
		// that order. When OpenAccountActivity opens screen X, X's onStart sets the flag to true
		// first, so no timer starts; when OpenAccountActivity goes to the background, the flag is
		// still false and the timer starts. Other screens work the other way round, and
		// MainActivity never starts a timer.
		if(!(this instanceof MainActivity) && (
			(this instanceof OpenAccountActivity)? !suspended : suspended )
		){
			startTimer(this);
		}
	}

    /**
     * onBackキー イベント
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Back is consumed and routed through goBack instead of the default finish.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * baseActivity set session
     */
    public static void initSession() {
		session = DocumentSession.getInstance();
	}

    /**
     * baseActivity get session
     * @return session
     */
    public static DocumentSession getSession() {
		return session;
	}

    public void restartToSplash() {

		DocumentSession s = getSession();
		if (s != null) {
			s.clearFormValues();
			s.setUpdated(false);
		}
		Intent intent = new Intent(this, SplashActivity.class);
		// These flags clear the whole task, so SplashActivity becomes the only activity, and the
		// form values were wiped just before.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("flag_intent_go_splash", true);
		startActivity(intent);
		finish();
	}

    /**
     * 戻るボタン押下処理
     */
    public void goBack() {
		// Each screen's first fragment is itself added to the back stack, so a count of 1 means
		// only that root remains; popping it would leave an empty container, so the screen ends
		// instead.
		if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
		} else {
			returnToMain();
		}
	}

    /**
     * 画面を終了し、画面の種類に応じた画面へ遷移する
     */
    public void returnToMain() {
		// CompleteActivity starts a new CompleteActivity and OpenAccountActivity opens
		// MainActivity; every other screen just finishes.
		if (this instanceof CompleteActivity) {
			Intent i = new Intent(this, CompleteActivity.class);
			startActivity(i);
		}
		else if(this instanceof OpenAccountActivity) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
		}
		finish();
	}

	/**
	 * ヘッダーの戻るボタン処理
	 * @param v
	 */
	public void onClickHeadBack(View v) {
		goBack();
	}

    /**
     * NWリンクを外部ブラウザで開くDialog表示
     *
     * @param urlStr URL
	 * @param msg 警告メッセージ
     */
    public void showLinkDialog(final String urlStr, final String msg) {
    	// A null or empty URL shows no dialog.
    	if(urlStr == null || "".equals(urlStr)) {
    		return;
    	}
    	final String strHead = "";
    	OptionDialogFragment dialog = OptionDialogFragment.newInstance(strHead,msg,3);
    	dialog.setListener(new OptionDialogFragment.OptionListener() {

			@Override
			public void onPositive() {
				// ACTION_VIEW lets the system choose an app that handles the URI; negative and
				// back do nothing here.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
				startActivity(intent);
				return;
			}

			@Override
			public void onNegative() {
			}

			@Override
			public void onBack() {
			}
    	});
    	showDialogWithTag(dialog, "SingleDialogFragment");
    	return;
    }

    /**
     * NWリンクを外部ブラウザで開くDialog表示（既定の警告メッセージ）
     *
     * @param urlStr URL
     */
    public void showLink(String urlStr) {
    	showLinkDialog(urlStr, getString(R.string.cmn_link_msg));
    }

    /**
     * カードローンフラグ有無判定
     *
     * @param session
     * @return true 有り
     */
    public boolean hasCardLoanFlag(DocumentSession session) {
        // True only for exactly "1"; the session must be non-null, and getFormValue must not
        // return null, or equals throws.
        String val = session.getFormValue("cardloan_flg");
        return val.equals("1");
	}

    /**
     * 同意フラグ有無判定
     *
     * @param session
     * @return true 有り
     */
    public boolean hasConsentFlag(DocumentSession session) {
        String val = session.getFormValue("consent_flg");
        return val.equals("1");
    }

    /**
     * 口座フラグ有無判定
     *
     * @param session
     * @return true 有り
     */
    public boolean hasAccountFlag(DocumentSession session) {
        String val = session.getFormValue("account_flg");
        return val.equals("1");
	}

    /**
     * 既存申込判定
     *
     * @return true 既存申込あり
     */
    public boolean hasExistingApplication() {
        // Uses the static session rather than a parameter; when there is none the answer is false.
        DocumentSession session = getSession();
    	if (session == null) {
			return false;
		}
        String ex1 = session.getFormValue("exist_entry");
        String ex2 = session.getFormValue("exist_creditcard");

		// If either form value is empty, there is no catalog comparison.
		if("".equals(ex1)||"".equals(ex2)){
            return false;
        }
		// カタログの値と一致するか判定
		DocumentCatalog.CatalogItem c1 = (DocumentCatalog.CatalogItem)session.getCatalog().getGroupn().get("22001");
		DocumentCatalog.CatalogItem c2 = (DocumentCatalog.CatalogItem)session.getCatalog().getGroupo().get("22101");
		if( c1 != null && c2 != null ){
			if( c1.getValue().equals(ex1) && c2.getValue().equals(ex2) ){
				return true;
			}
		}
		return false;
	}

    /**
     * 企業コード判定（9で始まる5桁）
     *
     * @param session
     * @return true 該当
     */
    public boolean isSpecialCompany(DocumentSession session) {
		String companyCode = session.getFormValue("company_cd");
        // "91234" gives true, while "9123" (four digits) and "81234" (leading 8) give false.
        if (companyCode.startsWith("9") && companyCode.length() == 5) {
            return true;
        }
        return false;
	}

	/**
     * データキャッシュファイル消去
     * @param name ファイル名
     */
    public void deleteCachedFile(String name) {
		File file = FileStorage.getFile(this,name);
		// Only a regular file is deleted; a missing path or a directory is left alone without any
		// dialog.
		if (file.isFile()) {
			boolean result = file.delete();
            if (!result) {
                // Failure to delete is reported in a dialog with an empty title; it raises no
                // exception.
                SimpleDialogFragment dialog = SimpleDialogFragment.newInstance("", getString(R.string.high_err_rq));
                dialog.setListener(new SimpleDialogFragment.OkListener() {
                    @Override
                    public void onOk() {
                    }
                });
                showDialogWithTag(dialog, "SingleDialogFragment");
            }
		}
	}

    /**
     * NW接続可否判定
     *
     * @return true NW接続している
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        // OSバージョン判定
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.U) {
            // On the older-SDK branch, connectivity comes from the active NetworkInfo, and a null
            // value means not connected.
            return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnected() : false;
        }
        // NetworkCapabilitiesでNWに接続しているか判定
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
        // The result is true only when the active network has one of these four transports; no
        // capabilities or any other transport gives false.
        if (capabilities != null &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
            result = true;
        }
        return result;
    }

    /**
     * 解像度取得
     *
     * @return DisplayMetrics
     */
    public DisplayMetrics getDisplayMetrics2() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The newer branch reads the metrics from resources; the older branch fills the new object
        // from the default display.
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
            displayMetrics = getResources().getDisplayMetrics();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }

        return displayMetrics;
    }
}
