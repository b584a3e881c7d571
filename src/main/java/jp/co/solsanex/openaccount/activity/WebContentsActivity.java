/*
 * Shows the web page named by the launching Intent's webContensUrl extra in a WebView with
 * JavaScript enabled. Like the other screens, it stops when checkSession fails and restarts at
 * splash when recreated.
 */
package jp.co.solsanex.openaccount.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.solsanex.openaccount.R;

/**
 * Suppresses only the lint warning about enabling JavaScript below.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebContentsActivity extends BaseActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!checkSession()) {
            return;
        }

        // check savedInstanceState
        if (savedInstanceState != null) {
            restartToSplash();
            return;
        }

        // layout
        setContentView(R.layout.act_web_contents);

        Intent baseIntent = getIntent();
        String URL =  baseIntent.getStringExtra("webContensUrl");

        WebView myWebView = (WebView) findViewById(R.id.webContents);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Setting a WebChromeClient lets the page use browser-level features such as JavaScript
        // dialogs, which a bare WebView ignores.
        myWebView.setWebChromeClient(new WebChromeClient());
        // With a WebViewClient set, followed links load inside this WebView instead of being
        // handed to an external browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.loadUrl(URL);
    }

}
