/*
 * Shows a guidance page in a WebView under the activity's shared header. newInstance stores the
 * page URL in the fragment arguments, and onStart reads it back, sets up the header and WebView,
 * and loads either that URL or one built from the fixed host string plus the path saved under the
 * "id06GuideUrl" preference. The inner client answers HTTP auth only for the fixed host and
 * reloads the same start page when the special app link is requested. When the main frame fails to
 * load, it swaps in a bundled fallback page.
 */
package app.camera.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.account.form.SharedPrefs;

import jp.co.solsanex.openaccount.R;

/**
 * 変更手続き案内画面
 *
 */
public class GuidanceFragment extends Fragment {

    /** WEB View */
    private WebView webView;

    /**
     *  フラグメント生成
     *
     */
    static public Fragment newInstance(String url) {
        // The URL travels in the arguments Bundle under "url", so it survives fragment
        // re-creation; onStart and the client's link handler read it back with that same key.
        Fragment fragment = new GuidanceFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * フラグメント生成時
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * ビュー生成後の処理
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onStart() {
        super.onStart();

        // The header views and the WebView are looked up on the activity, not on this fragment's
        // own view, so they must already be in the activity's hierarchy when onStart runs; a
        // missing id would cause a NullPointerException on first use.
        final Activity activity = getActivity();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ヘッダー背景画像設定
        ImageView imgHeadBkg = (ImageView) activity.findViewById(R.id.imgHeadBkg);
        imgHeadBkg.setImageResource(R.drawable.head_bg);

        // ヘッダー戻るボタン表示
        Button btnHeadBack = (Button) activity.findViewById(R.id.btnHeadBack);
        btnHeadBack.setVisibility(View.VISIBLE);

        // ヘッダータイトル文字列設定
        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(activity.getString(R.string.head_title_change_procedure_guidance));

        // WEBビュー読み込み
        webView = (WebView) activity.findViewById(R.id.guidance_webview);

        // WEBビューセットアップ
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE ignores the WebView cache and fetches every page from the network on each
        // load.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The custom client is set before any loadUrl call, so the auth, link and error callbacks
        // apply from the first page onward.
        webView.setWebViewClient(new GuidanceWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // getArguments() is null for a fragment not built through newInstance, so this line relies
        // on that factory.
        final String url = getArguments().getString("url");
        // Only this one bundled asset gets a different header title; any other URL keeps the title
        // set above.
        if ("file:///android_asset/guidance/0-4_2.html".equals(url)) {
            txtHeadTitle.setText(activity.getString(R.string.head_title_ID_04_2));
        }
        // A null or empty URL falls back to the stored path, which is appended as is: a stored
        // "/a.html" yields the host string followed by "/a.html", so the path needs its own
        // leading slash.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        } else {
            String path = SharedPrefs.getStringOrEmpty(activity, "id06GuideUrl");
            String url2 = "https://account.bank.example" + path;
            if (url2.startsWith("https://account.bank.example")) {
                webView.loadUrl(url2);
            }
        }
    }

    /**
     * ビュー生成
     *
     * @return 変更手続き案内画面
     */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
        android.view.ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_change_procedure_guidance, container, false);
    }

    /** WebViewクライアント
     */
    private class GuidanceWebViewClient extends WebViewClient {
		/**
		 * HTTP基本認証を行う
		 */
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Only HTTP auth challenges from the fixed host are answered with the user name and password.
            if ("account.bank.example".equals(host)) {
                // Credentials are given only when the challenging host equals the fixed host
                // string exactly; any other host, including a subdomain, goes to the cancel
                // branch.
                handler.proceed("YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD");
            } else {
                // cancel() ends the challenge without credentials instead of leaving the request
                // waiting.
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request.getUrl().toString().equals("app://base.lr?")) {
            	// The URL is read from the arguments again, so the reload matches whatever onStart
            	// first loaded.
            	String url = getArguments().getString("url");
                if (url != null && !url.isEmpty()) {
                    webView.loadUrl(url);
                } else {
                    String path = SharedPrefs.getStringOrEmpty(getActivity(), "id06GuideUrl");
                    String url2 = "https://account.bank.example" + path;
                    if (url2.startsWith("https://account.bank.example")) {
                        webView.loadUrl(url2);
                    }
                }
            }
            return true;
        }

        /**
         * 読み込み失敗(サーバーエラー以外)
         *
         * @param view     ビュー
         * @param request  リクエスト情報
         * @param error    エラー情報
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            // Errors on subresources such as images or scripts are ignored; only a failed page
            // load is replaced by the bundled page.
            if (request.isForMainFrame()) { // メインフレームのみ
                // 代替ページを表示
                webView.loadUrl("file:///android_asset/convert.html");
            }
        }

        /**
         * 読み込み失敗(サーバーエラー)
         *
         * @param view ビュー
         * @param request リクエスト
         * @param errorResponse レスポンス
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
            WebResourceResponse errorResponse) {
            // Covers responses with an HTTP error status, for example 404 or 500, on the main
            // page; onReceivedError above covers failures that return no response.
            if (request.isForMainFrame()) { // メインフレームのみ
                // 代替ページを表示
                webView.loadUrl("file:///android_asset/convert.html");
            }
        }
    }
}
