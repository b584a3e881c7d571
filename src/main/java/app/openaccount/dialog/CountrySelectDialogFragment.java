/*
 * Shows a web page in a dialog sized to 85% of screen height and reports a tap on a select_country
 * link to a CountryCallback as a code and name pair. The dialog never dismisses itself: selection,
 * the close button, load errors and destruction are all passed to the callback set through
 * setListener, which is held per instance. Only navigations to the select_country address that
 * carry a non-empty query are intercepted. Other links load normally, and nothing is intercepted
 * while no listener is set.
 */
package app.openaccount.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import jp.co.solsanex.openaccount.R;

public class CountrySelectDialogFragment extends DialogFragment {

    private WebView webView = null;
    private long lastClickTime = 0L;
    /**
     * Not kept in the arguments, so a fragment recreated by the framework has no callback until
     * setListener is called again.
     */
    private CountryCallback listener = null;
    public interface CountryCallback {
        void onCountrySelected(String code, String name);
        void onClose();
        void onError();
        void onRelease();
    }

    public CountrySelectDialogFragment() {
        super();
    }

    public static CountrySelectDialogFragment newInstance(String url, String basicID, String basicPW) {
        CountrySelectDialogFragment fragment = new CountrySelectDialogFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("basicID", basicID);
        args.putString("basicPW", basicPW);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Compares only the part before the first ?, ignoring case, so pattern?code=JP matches
     * pattern. A ? at index 0 is not cut off.
     */
    private boolean matchesUrl(String pattern, String url) {
        int pos = url.indexOf("?");
        if (pos > 0) {
            url = url.substring(0, pos);
        }
        return url.equalsIgnoreCase(pattern);
    }

    /**
     * Returns null when there is no query or the query is one character long, as in "x?a". A
     * second ? ends the query part that is used. Each &-separated pair becomes a map entry. A name
     * with no = or with more than one = gets an empty value: "code=A=B" stores code as "". Later
     * duplicates overwrite earlier ones.
     */
    private HashMap<String, String> parseQuery(String url) {
        String[] urls = url.split("\\?");
        if (urls.length < 2 || urls[1].length() <= 1) {
            return null;
        }

        String query = urls[1];
        String[] params = query.split("&");
        HashMap<String, String> values = new HashMap<>();
        for (String param : params) {
            String pair[] = param.split("=");
            String name = pair[0];

            String value = "";
            try {
                if (pair.length == 2) {
                    // Only the value is URL-decoded as UTF-8. The name is used as written.
                    value = URLDecoder.decode(pair[1], "utf-8");
                }
            } catch (UnsupportedEncodingException ignored) {
            }

            values.put(name, value);
        }

        return values;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onRelease fires before the WebView is torn down. webView is set only in onCreateDialog,
        // which must have run first.
        if (listener != null) {
            listener.onRelease();
        }
        webView.clearCache(true);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
    }

    /**
     * Callbackを登録する
     * @param listener listener
     */
    public void setListener(CountryCallback listener) {
        this.listener = listener;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(19)
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String url = getArguments().getString("url");
        String basicID = getArguments().getString("basicID");
        String basicPW = getArguments().getString("basicPW");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dlg_frg_webview, null);

        // 画面全体の縦に対して 85%
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Holds 85% of screen height in pixels, truncated, and is applied to the wrapper's height:
        // 2000 * 85 / 100 = 1700.
        int width = dm.heightPixels * 85 / 100;
        RelativeLayout contents = view.findViewById(R.id.contentsWrapper);
        ViewGroup.LayoutParams params = contents.getLayoutParams();
        params.height = width;
        contents.setLayoutParams(params);

        webView = view.findViewById(R.id.webview);
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebViewClient(new WebViewClient() {
            // Credentials are passed in through setCredentials. They answer the HTTP auth
            // challenges of the page's own host only.
            String savedId = "";
            String savedPw = "";

            public WebViewClient setCredentials(String id, String pw) {
                savedId = id;
                savedPw = pw;
                return this;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // This overload reports every load error, while the request overload reports only
            // main-frame errors. The dialog stays open in both cases.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame() && listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // url is the dialog's start URL, so credentials go only to that host.
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    handler.proceed(savedId, savedPw);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (listener != null) {
                    long currentTime = System.currentTimeMillis();
                    String url = request.getUrl().toString();
                    //遷移先がapp://select_countryかどうかチェックする
                    if (Math.abs(lastClickTime - currentTime) > 100L && matchesUrl("app://select_country", url)) {
                        HashMap<String, String> params = parseQuery(url);
                        if (listener != null && params != null) {
                            listener.onCountrySelected(params.get("code"), params.get("name"));
                            // Returning here skips the lastClickTime update below, so the gap is
                            // measured from the last navigation that was not a selection.
                            return true;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                // false lets the WebView load the URL itself.
                return false;
            }

            // Follows the same rules as the request overload above, for plain URL strings.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (listener != null) {
                    long currentTime = System.currentTimeMillis();
                    //遷移先がapp://select_countryかどうかチェックする
                    if (Math.abs(lastClickTime - currentTime) > 100L && matchesUrl("app://select_country", url)) {
                        HashMap<String, String> params = parseQuery(url);
                        if (listener != null && params != null) {
                            listener.onCountrySelected(params.get("code"), params.get("name"));
                            return true;
                        }
                    }
                    lastClickTime = System.currentTimeMillis();
                }
                return false;
            }

        }.setCredentials(basicID, basicPW));

        webView.loadUrl(url);
        Button btnClose = view.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only notifies the callback. Closing the dialog is left to that
                // callback.
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
