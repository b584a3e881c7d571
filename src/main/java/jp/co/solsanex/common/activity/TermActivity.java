/*
 * Shows the bundled terms page in a WebView with a single button. Pressing the button stores false
 * under "termAndPrivacyFlg" and closes the screen. The back key is swallowed, so that button is
 * the screen's own exit, and tryClick ignores repeat presses.
 */
package jp.co.solsanex.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import app.account.form.SharedPrefs;

import jp.co.solsanex.openaccount.R;

public class TermActivity extends FragmentActivity {
	
	/* 同時押し防止用 */
	private boolean clickLocked = false;
	/**
	 * The click runs only if tryClick grants it, then writes the flag and finishes.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (!tryClick()) {
				return;
			}
			
			/* 同意フラグOFF */
			SharedPrefs.putBooleanPref(TermActivity.this, "termAndPrivacyFlg", false);
			finish();
		}
	};

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

	/* 同時押し防止 */
	private boolean tryClick() {
		// The first press sets the lock and schedules its release 500 ms later on the main looper,
		// so later presses in that window return false.
		if (clickLocked) { return false; }
		/* 押下イベント突入時にロックをかける */
		clickLocked = true;
		/* 0.5秒後にロック解除 */
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				clickLocked = false;
			}
		}, 500);
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_term);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed; other keys get default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Passing 0 for both animations suppresses the transition.
	    this.overridePendingTransition(0, 0);
	    WebView webview = (WebView)findViewById(R.id.webview);
	    // No cache, so the asset page is read fresh on every onStart, which also re-attaches the
	    // listener.
	    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webview.setWebChromeClient(new WebChromeClient());
	    webview.loadUrl("file:///android_asset/terms.html");
	    Button btn = (Button) findViewById(R.id.btnAgree);
	    btn.setOnClickListener(ocl);
	}
	
}
