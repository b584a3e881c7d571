/*
 * Shows a web page in a titleless dialog with a transparent window, built from the
 * frg_dlg_web_view layout; the page address comes from the URI argument that createWithUrl sets.
 * JavaScript is on, text zoom is fixed at 100 percent, and tapping outside does not close the
 * dialog.
 */
package app.dialog2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import jp.co.solsanex.openaccount.R;

public class WebDialogFragment extends DialogFragment {

    /**
     * @param uri 対象URIです
     */
    public static WebDialogFragment createWithUrl(String uri) {

        Bundle args = new Bundle();
        args.putString("URI", uri);

        final WebDialogFragment dlg = new WebDialogFragment();
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        WebChromeClient chromeClient;
        WebViewClient webViewClient;

        Dialog dialog;
        View view;
        WebView webView;


        view = View.inflate(getActivity(), R.layout.frg_dlg_web_view, null);
        webView = view.findViewById(R.id.dlgWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Fixed at 100 so the system font-size setting does not rescale the page.
        webView.getSettings().setTextZoom(100);
        webView.loadUrl(Objects.requireNonNull(getArguments()).getString("URI"));
        chromeClient = new WebChromeClient();
        webView.setWebChromeClient(chromeClient);
        // Both overloads return the default WebViewClient result, which keeps link navigation
        // inside this WebView instead of handing it to another app.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {


                boolean result = false;
                result = super.shouldOverrideUrlLoading(view, request);
                return result;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                result = super.shouldOverrideUrlLoading(view, url);
                return result;
            }

        };

        webView.setWebViewClient(webViewClient);

        dialog = new Dialog(Objects.requireNonNull(getActivity()));
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        return dialog;
    }

}
