/*
 * Drives a SimpleWebView through a fixed sequence: construct it, call applySettings, then
 * setUpWebView, then load. setUpWebView copies the debug, DOM storage, media gesture and cache
 * values into the WebView, so later applySettings calls don't change them, and loadUrl throws
 * until setUpWebView has run. A load that starts at loadState 0 and finishes on an allowed page
 * loads startUrl once, then polls jsCheckScript, moving loadState through 1 to 2. A polling
 * timeout also ends on the finish page.
 */
package app.web;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import app.params.HtmlPageData;
import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;
import jp.co.dalsanor.page_3a.activity.SimpleSAWebViewActivity;
import jp.co.dalsanor.page_3a.view.SimpleWebView;
import jp.co.solsanex.openaccount.R;

/**
 * Loads pages into a SimpleWebView, polls a check script on the loaded page
 * and falls back to the finish page when the page is not allowed or fails.
 */
public class SimpleWebViewReader
{
    private SimpleWebView webView;
    private Listener listener;

    private BaseFragmentActivity activity;
    /**
     * Each entry is either a URL whose host, and scheme if given, must match, or a bare host name
     * that matches any scheme; null allows nothing.
     */
    private List<String> allowedUrls;

    private boolean debugEnabled = false;
    private boolean domStorageEnabled = false;
    private boolean basicAuthEnabled = true;
    private boolean mediaGestureRequired = true;

    private String authUser = "";
    private String authPassword = "";

    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    private String startUrl = "";
    private String jsCheckScript = "";
    private String jsExpectedResult = "";
    private String finishUrl = "";
    private String pageUrl = null;

    private int viewId;
    /**
     * 0 means startUrl is not yet loaded for this load, 1 means startUrl is loaded and the check
     * script is being polled, and 2 means the script matched. In state 2, onReceivedError no
     * longer falls back to the finish page.
     */
    private int loadState = 0;

    public SimpleWebViewReader(BaseFragmentActivity act, Listener lsn, int vid) {
        activity = act;
        listener = lsn;
        viewId = vid;
    }

    /**
     * Throws WebViewException unless the activity is a SimpleSAWebViewActivity.
     */
    public void setUpWebView() {
        if (!(activity instanceof SimpleSAWebViewActivity))
            throw new WebViewException("Instance creation failure : SimpleSAWebViewReader");

        SimpleSAWebViewActivity simpleAct = (SimpleSAWebViewActivity) activity;
        webView = (SimpleWebView) simpleAct.findViewById(viewId);

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(domStorageEnabled);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(mediaGestureRequired);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(cacheMode);

        // This setting is static, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(debugEnabled);

        // Prevent copying text from webview
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
    }

    private boolean isUrlAllowed(List<String> urls,String url) {

        if (AppLinkUtils.isNull(urls))
            return false;

        Uri page = Uri.parse(url);
        String host = page.getHost();
        for (String target : urls) {
            Uri allowed = Uri.parse(target);
            String targetHost = allowed.getHost();
            if (targetHost == null) targetHost = target;
            // An entry that names a scheme allows that scheme only.
            if (host != null && host.equalsIgnoreCase(targetHost)
                    && (allowed.getScheme() == null || allowed.getScheme().equalsIgnoreCase(page.getScheme()))) return true;
        }
        return false;
    }

    /**
     * Replaces every setting from p and forces basicAuthEnabled to true, so authUser and
     * authPassword are sent whenever both are non-empty.
     */
    public void applySettings(HtmlPageData p) {
        debugEnabled        = p.debugEnabled;
        allowedUrls         = p.allowedUrls;
        domStorageEnabled   = p.domStorageEnabled;
        mediaGestureRequired = p.mediaGestureRequired;
        startUrl            = p.startUrl;
        jsCheckScript       = p.jsCheckScript;
        jsExpectedResult    = p.jsExpectedResult;
        finishUrl           = p.finishUrl;
        cacheMode           = p.cacheMode;
        authUser            = p.authUser;
        authPassword        = p.authPassword;
        basicAuthEnabled    = true;
    }

    public void loadUrl(String url) {
        if (AppLinkUtils.isNull(webView))
            throw new WebViewException("WebView NullPointException : SimpleSAWebViewReader");

        // Headers hold a Basic Authorization entry only when both credentials are non-empty and
        // basic auth is enabled; otherwise the map is null.
        webView.loadUrl(url, AppLinkUtils.buildBasicAuthHeaders(authUser, authPassword, basicAuthEnabled));
    }

    public void loadUrlWithProgress(String url, boolean visible) {
        if (visible) {
            activity.findViewById(R.id.simpleWebViewPrg).setVisibility(View.VISIBLE);
            loadFromStart(url);
        }else {
            loadFromStart(url);
        }
    }

    public void clearWebCache(boolean isCache) {
        if (AppLinkUtils.isNull(webView))
            return;
        webView.clearCache(isCache);
        webView.clearHistory();
    }

    /**
     * Loading finishUrl here cannot loop, because onPageFinished returns early for that URL, so
     * startUrl is not loaded again.
     */
    public void finishLoad() {
        clearWebCache(true);
        loadFromStart(finishUrl);

        activity.findViewById(R.id.simpleWebViewPrg).setVisibility(View.GONE);
        listener.onPageDone();
    }

    public void loadFromStart(String url) {
        // Resetting to 0 makes the next allowed page finish trigger the startUrl load and polling
        // again.
        loadState = 0;
        loadUrl(url);
    }

    /**
     * Whether the page now shown may send app:// commands: a page of the allowed list, or the
     * finish page. Before any page has started there is no page to send one.
     */
    public boolean isPageAllowed() {
        return pageUrl == null || pageUrl.equals(finishUrl) || isUrlAllowed(allowedUrls, pageUrl);
    }

    /**
     * shouldOverrideUrl returning true stops the WebView from loading that URL; finishLoad ignores
     * onPageDone's return value.
     */
    public interface Listener {
        boolean shouldOverrideUrl(String url);
        boolean onPageDone();
        void onJsMatched();
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String msg, JsResult res) {
            return super.onJsAlert(view, null, msg, res);
        }
    }

    private class PageClient extends WebViewClient implements Runnable {
        /**
         * Counts polls made since the last startUrl load and is reset before polling begins.
         */
        private int retryCount;
        private Handler retryHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The finish page skips the allowed check and the startUrl load, so it cannot trigger
            // finishLoad again.
            if (url.equals(finishUrl))
                return;

            if (!isUrlAllowed(allowedUrls, webView.getUrl())) {
                finishLoad();
                return;
            }

            // Load the start URL once and begin polling the check script
            if (!TextUtils.isEmpty(startUrl) && AppLinkUtils.intEquals(loadState,0)) {
                retryCount = 0;
                loadState = 1;
                loadUrl(startUrl);
                // The first poll runs 300 ms after the load call, without waiting for startUrl to
                // finish.
                retryHandler.postDelayed(PageClient.this, 300);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError err) {
            super.onReceivedError(view, request, err);
            String reqUrl = request.getUrl().toString();

            // A failing finish page throws instead of calling finishLoad, which would only reload
            // the same failing page.
            if (reqUrl.equals(finishUrl))
            	throw new WebViewException("Assets File Not Found  : SimpleSAWebViewReader");
            
            // Subresource errors are ignored, and a main-frame error after the check has matched
            // keeps the current page.
            if (request.isForMainFrame() && !AppLinkUtils.intEquals(loadState,2)) {
                finishLoad();
            }
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials go only to allowed hosts. The host is checked as an https URL, so an
            // entry naming http never matches here.
            if (basicAuthEnabled && isUrlAllowed(allowedUrls, "https://" + host)) {
                handler.proceed(authUser, authPassword);
            } else {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse res) {
            // Unlike onReceivedError, any main-frame HTTP error status falls back even after the
            // check has matched.
            if (req.isForMainFrame()) finishLoad();
        }

        /**
         * The first poll runs at 300 ms and each later one 300 ms after the previous result.
         * retryCount rises before each evaluation, so the fifth result ends polling through
         * finishLoad whatever it contains.
         */
        @Override
        public void run() {

            // Poll the check script until it returns the expected result or the retry limit is reached
            retryCount++;
            webView.evaluateJavascript("javascript:" + jsCheckScript, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("SIMPLE_HTML_READER", value);
                    if (5 <= retryCount) {
                        loadState = 0;
                        finishLoad();
                        retryHandler.removeCallbacks(PageClient.this);
                        return;
                    }

                    // evaluateJavascript reports results as JSON, so a string arrives in double
                    // quotes, and anything under two characters cannot hold one.
                    if (TextUtils.isEmpty(value) || value.length() < 2) {
                        retryHandler.postDelayed(PageClient.this, 300);
                        return;
                    }

                    // Drops the first and last character, so the quoted JSON string "ok" becomes
                    // ok, which is then compared with jsExpectedResult.
                    String result = value.substring(1, value.length() - 1);

                    if (TextUtils.isEmpty(result) || !jsExpectedResult.equals(result) ) {
                        retryHandler.postDelayed(PageClient.this, 300);
                        return;
                    }
                    // State 2 keeps later main-frame load errors from replacing the page.
                    loadState = 2;
                    retryHandler.removeCallbacks(PageClient.this);
                    listener.onJsMatched();
                    activity.findViewById(R.id.simpleWebViewPrg)
                            .setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);
                }
            });
        }

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return listener.shouldOverrideUrl(request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return listener.shouldOverrideUrl(url);
        }
    }
}
