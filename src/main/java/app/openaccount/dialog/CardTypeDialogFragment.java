/*
 * Shows a web page in a custom dialog sized to 85% of screen height and turns a tap on a card-type
 * link inside it into a call on the listener. newInstance stores the URL and HTTP auth credentials
 * in the arguments and stores the listener in a static field shared by all instances, which
 * onDestroy clears. The WebViewClient answers auth challenges from the page's host, dismisses on
 * load errors and intercepts every navigation, so the page never navigates itself. A 100 ms gap
 * check on lastClickTime drops repeated link events.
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
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import jp.co.solsanex.openaccount.R;

public class CardTypeDialogFragment extends DialogFragment {

    public interface CardTypeListener {
        void onCardTypeSelected(String code);
    }

    private WebView webView = null;
    private long lastClickTime = 0L;
    /**
     * Held statically rather than in the arguments: each newInstance call replaces it for every
     * instance, and onDestroy of any instance sets it to null.
     */
    private static CardTypeListener cardTypeListener;

    public CardTypeDialogFragment() {
        super();
    }

    /**
     * basicID and basicPW are later handed to the WebViewClient to answer HTTP auth challenges.
     * The listener is stored at once, before the fragment is shown.
     */
    public static CardTypeDialogFragment newInstance(String url, CardTypeListener l, String basicID, String basicPW) {
        CardTypeDialogFragment fragment = new CardTypeDialogFragment();
        cardTypeListener = l;

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("basicID", basicID);
        args.putString("basicPW", basicPW);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cardTypeListener = null;

        // webView is assigned only in onCreateDialog, so this teardown relies on that method
        // having run first.
        webView.clearCache(true);
        webView.setWebViewClient(null);
        webView.destroy();
        webView = null;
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

        // This uses integer math: a screen 1920 px tall gives 1920 * 85 / 100 = 1632 px.
        int height = dm.heightPixels * 85 / 100;
        RelativeLayout contents = view.findViewById(R.id.contentsWrapper);
        ViewGroup.LayoutParams params = contents.getLayoutParams();
        params.height = height;
        contents.setLayoutParams(params);

        webView = view.findViewById(R.id.webview);
        // The cache is cleared and disabled so that each opening fetches the page from the
        // network.
        webView.clearCache(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        // Consuming long clicks and turning off long-clickable keeps long presses from reaching
        // the WebView's own handling, such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        webView.setWebViewClient(new WebViewClient() {
            // Filled by setCredentials, which is called on the client right after it is built
            // inside the setWebViewClient argument.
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

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // url here is the dialog's start URL captured from onCreateDialog. Only challenges
                // from that host get the saved credentials, and all others are cancelled.
                if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    handler.proceed(savedId, savedPw);
                } else {
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error calls dismiss(). The request overload does so only for the main frame.
                dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                long currentTime = System.currentTimeMillis();
                // Events within 100 ms of the last handled one are ignored. With lastClickTime
                // 1000, an event at 1050 is dropped and one at 1150 is handled. Every path returns
                // true, so the WebView never loads a URL itself.
                if (Math.abs(lastClickTime - currentTime) > 100L) {
                    lastClickTime = System.currentTimeMillis();
                    // cctype is read from the query string: a query of cctype=01 reports "01".
                    if (request.getUrl().toString().startsWith("app://card-type")) {
                        String cctype = request.getUrl().getQueryParameter("cctype");
                        // This overload accepts an empty cctype and calls dismiss() only after
                        // reporting a selection.
                        if (cctype != null && cardTypeListener != null) {
                            cardTypeListener.onCardTypeSelected(cctype);
                            dismiss();
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                long currentTime = System.currentTimeMillis();
                if (Math.abs(lastClickTime - currentTime) > 100L) {
                    lastClickTime = System.currentTimeMillis();
                    // url is this method's parameter, not the dialog's start URL.
                    if (url.startsWith("app://card-type")) {
                        Uri uri = Uri.parse(url);

                        String cctype = uri.getQueryParameter("cctype");
                        // This overload needs a non-empty cctype. Without one it still reaches
                        // dismiss(), but with no listener it returns before dismiss().
                        if (cctype != null && !cctype.isEmpty()) {
                            if (cardTypeListener != null) {
                                cardTypeListener.onCardTypeSelected(cctype);
                            } else {
                                return true;
                            }
                        }
                        dismiss();
                    }
                }
                return true;
            }

        }.setCredentials(basicID, basicPW));

        // The close button, the card-type link and the error handlers are the paths to dismiss(),
        // since outside touches are turned off below.
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close
                dismiss();
            }
        });

        // Loading starts before the dialog exists. The client set above handles its callbacks.
        webView.loadUrl(url);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view, 0, 0, 0, 0);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
