/*
 * Shows a remote https page in an activity WebView found by id, configured from PageParams in
 * init. The first load carries headers from AppLinkUtils.buildBasicAuthHeaders, built from the
 * params. An HTTP auth challenge is answered with those same params only when it comes from the
 * page's own host. Back finishes the activity, and release clears the history.
 */
package app.html.controller;

import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.params.PageParams;
import app.web.AppLinkUtils;
import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

public class WebPageController implements PageController {

    private BaseFragmentActivity activity;

    private int viewId;
    private WebView webView;
    private PageParams pageData;

    public WebPageController(BaseFragmentActivity activity, int resurceId) {
        this.viewId = resurceId;
        this.activity = activity;
    }

    @Override
    public BaseFragmentActivity.PermissionResultListener getPermissionCallback() {
        return null;
    }

    @Override
    public void init(PageData data) {
        webView = activity.findViewById(viewId);
        // data must be PageParams or the cast throws, and viewId must name a WebView in the
        // activity layout.
        pageData = (PageParams) data;
        webView.setWebChromeClient(new SilentWebChromeClient());
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(pageData.clearCache);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setCacheMode(pageData.cacheMode);
        WebView.setWebContentsDebuggingEnabled(pageData.clearHistory);
        // The listener consumes long presses and long clicking is turned off, so the WebView's
        // default long-press handling never runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        // Only https URLs are loaded; any other scheme leaves the view blank.
        if (pageData.url.startsWith("https://")) {
            webView.loadUrl(pageData.url, AppLinkUtils.buildBasicAuthHeaders(pageData.title, pageData.message, true));
        }
    }

    @Override
    public boolean onBackPressed(Object obj) {
        activity.finish();
        return true;
    }

    @Override
    public void release() {
        webView.clearHistory();
        webView = null;
    }

    private class SilentWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, null, message, result);
        }
    }

    private class AuthWebViewClient extends WebViewClient {
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            String expectedHost = Uri.parse(pageData.url).getHost();
            // The host match ignores case. A null host or any other host is cancelled, so the
            // credentials go only to the page's own server.
            if (host != null && host.equalsIgnoreCase(expectedHost)) {
                handler.proceed(pageData.title, pageData.message);
            } else {
                handler.cancel();
            }
        }
    }
}
