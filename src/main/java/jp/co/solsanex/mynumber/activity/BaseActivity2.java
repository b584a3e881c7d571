/*
 * Provides the shared behaviour of the app's screens: fragment swapping in a common container,
 * dialogs and a progress indicator, network checks, salted hashing, and a 30-minute inactivity
 * timeout. The timeout uses one preference value, "suspendStartTime", that every screen shares.
 * onPause stores the current time, onResume compares it with now and then clears it, and onDestroy
 * clears it too, so 0 means no suspension is pending. An expired resume leads to restartToMain,
 * and goToSplash resets the statically shared Session and sends the user to the splash screen.
 * Subclasses must call super.onCreate before using the fragment helpers, since that is where
 * fragmentManager is set.
 */
package jp.co.solsanex.mynumber.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.web.model.Session;
import app.account.util.PrefsUtil;

import java.io.File;
import java.security.MessageDigest;

import jp.co.solsanex.common.OpenAccountApplication;
import jp.co.solsanex.common.activity.SplashActivity;
import jp.co.solsanex.common.dialog.OkDialogFragment;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

import app.dialog.MessageDialogFragment;

/**
 * Subclasses get back-key routing through goBack, which they may override, and the shown
 * subclasses call ensureAppInitialized at the start of their own onCreate.
 */
public class BaseActivity2 extends FragmentActivity {

	/**
	 * {@link Session}のインスタンスを共有します。
	 */
	private static Session sharedSession;

	/**
	 * Null until onCreate runs; every fragment helper dereferences it, and goBack falls back to
	 * finish while it is null.
	 */
	protected FragmentManager fragmentManager = null;

	/**
	 * Set only by restartToMain, so that markSuspendStart records nothing for a screen that is
	 * already closing.
	 */
	private boolean finishing = false;

	/**
	 * ProgressDialog
	 */
    private ProgressDialog progressDialog = null;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

	/**
	 * 中断時点のミリ秒を保存する
	 */
    private void markSuspendStart() {

    	// An activity closed through restartToMain writes no new suspend time during its own
    	// onPause.
    	if (finishing) {
    		return;
    	}

    	// All activities share this one key: when one screen pauses and the next resumes moments
    	// later, the next one reads this time, finds it within the limit and clears it.
    	PrefsUtil.putLongPref(this, "suspendStartTime", System.currentTimeMillis());
    }

    /**
     * 中断時点のミリ秒をクリアする
     */
    private void clearSuspendStart() {
    	// Zero is the "no suspension pending" marker that isSessionExpired treats as not expired.
    	PrefsUtil.putLongPref(this, "suspendStartTime", 0L);
    }

    /**
     * {@link Session}のインスタンスを生成します。
     */
    public static void initSession() {
    	// Called from every onCreate, so the static field is refreshed from Session.getInstance
    	// each time a screen is created.
    	sharedSession = Session.getInstance();
    }

    /**
     * {@link Session}を返します。
     * @return Session, nullの場合はnullです。
     */
    public static Session getSession() {
    	// Lazily fetches again after clearSession has set the field to null.
    	if (sharedSession == null) {
    		initSession();
    	}
        return sharedSession;
    }

    /**
     * Only drops the static reference; the callers here call session.reset() first.
     */
    public static void clearSession() {
    	sharedSession = null;
	}

	/**
	 * バイト配列を16進数の文字列に変換する。
	 */
    protected String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A negative byte still gives two digits because the formatter adds 256 to it, so
            // {0x0A, -1} becomes "0aff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * Unlike showFragment, the caller chooses the container and the back-stack entry has no name.
     */
    public void replaceFragment(Fragment fragment, int resId, boolean addToBackStack) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(resId, fragment);
        // バックスタックに入れる場合
        if (addToBackStack) {
            ft.addToBackStack((String) null);
        }
        ft.commit();
    }

	/**
	 * CameraActivity.goBack reads back the entry name given here, so callers there pass the
	 * fragment's simple class name.
	 */
	public void showFragment(Fragment fragment, String name, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.lytFragment, fragment);
		// バックスタックに入れる場合
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(name);
		}
		fragmentTransaction.commit();
	}

    /**
     * Same as showFragment but with an unnamed back-stack entry; goBack pops only when more than
     * one entry exists, so a single entry makes back finish the activity.
     */
    public void replaceMainFragment(Fragment fragment, boolean addToBackStack) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.lytFragment, fragment);
        // バックスタックに入れる場合
        if (addToBackStack) {
            ft.addToBackStack((String) null);
        }
        ft.commit();
    }


    /**
     * Adds the dialog with no container, so it shows as a floating dialog identified by the given
     * tag.
     */
    public void showDialog(androidx.fragment.app.DialogFragment fragment, String name) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(fragment, name);
        fragmentTransaction.commit();
    }


    public void deleteCachedFile(String fileName) {
        File file = FileStorage.getFile(this, fileName);
        // Nothing happens when the path does not exist or is a directory; only a failed delete of
        // a regular file shows the message dialog.
        if (file.isFile()) {
            boolean isSuccess = file.delete();
            if (!isSuccess) {
                MessageDialogFragment singleDialogFragment = MessageDialogFragment.newInstance("",
                        "\u30d5\u30a1\u30a4\u30eb\u306e\u524a\u9664\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
                singleDialogFragment.setListener(new MessageDialogFragment.OnOkListener() {
                    @Override
                    public void onOkClicked() {
                    }
                });
                showDialog(singleDialogFragment, "SingleDialogFragment");
            }
        }
    }

    /**
     * Hands the URL to whatever activity handles ACTION_VIEW for it, such as a browser.
     */
    public void openUrl(String url) {
        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * salt を付加して、string のハッシュ化（SHA-256）を行う。
     * 失敗した場合は空文字を返す。
     */
    public String hashWithSalt(String string){
    	String retString = "";

    	try {
	    	// saltを付加する
	    	string = "SALT_PLACEHOLDER" + string;

	    	// SHA-256を指定してMessageDigestクラスを取得する
	    	MessageDigest md = MessageDigest.getInstance("SHA-256");
	    	// getBytes uses the platform default charset, so the same text gives the same hash
	    	// only where that charset matches.
	    	md.update(string.getBytes());
	    	byte[] digest = md.digest();
	    	// SHA-256 yields 32 bytes, so a successful result is 64 lowercase hex characters.
	    	retString = toHexString(digest);
            return retString;
        } catch (Exception exception) {
            return retString;
        }

    }

    /**
     * The message is applied only when the dialog is created; a later call with a different
     * message still shows the old one until dismissProgress has nulled the field.
     */
    public void showProgress(String message) {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
			this.progressDialog.setMessage(message);
			// The user cannot close it with back or by tapping outside; only dismissProgress
			// closes it.
			this.progressDialog.setCancelable(false);
			this.progressDialog.setCanceledOnTouchOutside(false);
		}
		// 表示中の場合は、無視
		if (this.progressDialog.isShowing()) {
			return;
		}

		this.progressDialog.show();
	}


	/**
	 * App実行時にInitializeされたかどうかを確認する。<br>
	 * false(Initializeが完了していない)の場合は、自動でSplashActivityに遷移させます。
	 */
	protected boolean ensureAppInitialized() {
		// Checks the application's own session field, not sharedSession, as the sign that startup
		// completed.
		OpenAccountApplication app = (OpenAccountApplication)this.getApplication();
		if(app.session == null) {
			// SplashActivityに遷移
			this.goToSplash();
			// goToSplash has already finished this activity, so a false result tells the caller to
			// stop its onCreate.
			return false;
		} else {
			return true;
		}
	}


	/**
	 * 規定時間の間 Suspend（非アクティブ状態）の場合、Session を Expire として判断されます。
	 */
	public boolean isSessionExpired() {
		// MainMyNumberActivity never expires, and onPause never stores a suspend time for it
		// either.
		if(this instanceof MainMyNumberActivity){
			// メインだけは無視
			return false;
		}

		//中断時刻取得
		long time = PrefsUtil.getLongPref(this, "suspendStartTime");
		if(time == 0){
			return false;
		}

		//中断から30分が過ぎていたら期限切れ
		long now = System.currentTimeMillis();

		// Example: paused at 1,000,000 ms and resumed at 2,900,000 ms gives 2,800,000 < 2,900,000,
		// so expired; resumed at exactly 2,800,000 it is not, as the test is strict.
		return (time + 1800000L) < now;
	}


	/**
	 * InitialActivityの場合はSessionを破棄してMainMyNumberActivityに戻り、自身を終了します。
	 */
	public void restartToMain() {
		// Only InitialActivity resets the session and brings up the main screen; any other screen
		// just finishes, returning to whatever lies beneath it.
		if (this instanceof InitialActivity) {
			Session session = BaseActivity2.getSession();
			if (session != null){
				session.reset();
				BaseActivity2.clearSession();
			}
			Intent intent = new Intent(this, MainMyNumberActivity.class);
			// SINGLE_TOP reuses MainMyNumberActivity if it already sits on top instead of stacking
			// a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
		}
		finishing = true;

		finish();
	}


	public void goToSplash() {
		Session session = getSession();
		if (session != null) {
			session.reset();
			clearSession();
		}

		Intent intent = new Intent(this, SplashActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the whole task, so the splash screen becomes
		// its only activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("flag_intent_go_splash", true);
		startActivity(intent);

		finish();
	}

	public void closeActivity() {
		finish();
	}

	/**
	 * ProgressDialogを閉じる。nullの場合は、何もしない
	 */
    public void dismissProgress() {
		if (this.progressDialog == null) {
			return;
		}
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		// Nulling the field lets the next showProgress build a new dialog with its new message.
		this.progressDialog = null;
	}

    /**
     * Has the public void (View) shape that a layout's android:onClick attribute requires, and
     * shares goBack with the hardware back key.
     */
    public void onClickHeadBack(View view) {
        goBack();
    }

    public void onClickHeadHelp(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initSession();

        // 画面遷移アニメーションの抑制
        overridePendingTransition(0, 0);

        // Assigned only after super.onCreate, so the fragment helpers work from this point on.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Resets the shared suspend time and closes any progress dialog so it is not left attached
        // to a destroyed window.
        clearSuspendStart();
        dismissProgress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and handled by goBack, which subclasses may replace.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
    	// MainMyNumberActivity never records a suspend time; every other screen does, unless
    	// finishing is set.
    	if(!(this instanceof MainMyNumberActivity)){
    		// 中断時刻を保持
    		markSuspendStart();
    	}
    	super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(isSessionExpired()){
        	// An expired CameraActivity is neither restarted nor cleared, so the stored time stays
        	// and the next resume of another screen still finds it expired.
        	if (this instanceof CameraActivity) {
        		return;
        	}

        	restartToMain();

		} else {
			// SuspendStatus（経過時間）リセット
			clearSuspendStart();
		}
    }

    public boolean isNetworkConnected() {
        // 通信状態の取得
        ConnectivityManager cm = (ConnectivityManager)this.getSystemService(this.CONNECTIVITY_SERVICE);

        // At or above this SDK threshold the capabilities of the active network are checked; below
        // it the older NetworkInfo state decides.
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.U) {

            Network network = cm.getActiveNetwork();
            NetworkCapabilities nc = cm.getNetworkCapabilities(network);

            // No active network gives null capabilities, which is read as not connected.
            if (nc == null) {
                return false;
            }

            // Only these four transports count; a network offering some other transport alone is
            // reported as not connected.
            return nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);

        } else {

            if (cm.getActiveNetworkInfo() != null) {
                return cm.getActiveNetworkInfo().isConnected();
            } else {
                return false;
            }
        }
    }

    public void goBack() {
        // With one or zero entries the activity finishes instead of popping, so back never empties
        // the container; for example, MainMyNumberActivity's single home entry closes that screen.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    // 入力エラーを表示する
    protected void showInputError() {
        String message = getString(R.string.my_cmn_dlg_input_err_message);
        OkDialogFragment singleDialogFragment = OkDialogFragment.newInstance("", message);
        singleDialogFragment.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        showDialog(singleDialogFragment, "SingleDialogFragment");
    }

    // ネットワークエラーを表示する
    protected void showNetworkError() {
        String title = getString(R.string.my_cmn_dlg_network_err_title);
        String message = getString(R.string.my_cmn_dlg_network_err_message);
        OkDialogFragment singleDialogFragment = OkDialogFragment.newInstance(title, message);
        singleDialogFragment.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        showDialog(singleDialogFragment, "SingleDialogFragment");
    }

    // ロード（APIアクセス）中ダイアログを表示する
    public void showLoading() {
        showProgress(getString(R.string.cmn_load));
    }

    // リクエストエラーを表示する
    protected void showRequestError() {
        String message = getString(R.string.high_err_rq);
        OkDialogFragment fragment = OkDialogFragment.newInstance("", message);
        fragment.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        // Non-cancelable, so only the OK button closes it.
        fragment.setCancelable(false);
        showDialog(fragment, "SingleDialogFragment");
    }

    // タイムアウトエラーを表示する
    protected void showTimeoutError() {
        String title = getString(R.string.my_cmn_dlg_timeout_err_title);
        String message = getString(R.string.my_cmn_dlg_timeout_err_message);
        OkDialogFragment singleDialogFragment = OkDialogFragment.newInstance(title, message, 1);
        singleDialogFragment.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
            }
        });
        showDialog(singleDialogFragment, "SingleDialogFragment");
    }

    // タイムアウトエラーを表示する(ホーム画面に遷移する)
    protected void showTimeoutErrorToHome() {
        String title = getString(R.string.my_cmn_dlg_timeout_err_to_home_title);
        String message = getString(R.string.my_cmn_dlg_timeout_err_to_home_message);
        OkDialogFragment singleDialogFragment = OkDialogFragment.newInstance(title, message, 2);
        singleDialogFragment.setListener(new OkDialogFragment.OkListener() {
            @Override
            public void onOk() {
                // After the user confirms, restartToMain runs; for screens other than
                // InitialActivity it just finishes the current activity.
                restartToMain();
            }
        });
        // Made non-cancelable so the dialog cannot be dismissed without going through onOk and
        // restartToMain.
        singleDialogFragment.setCancelable(false);
        showDialog(singleDialogFragment, "SingleDialogFragment");
    }
}
