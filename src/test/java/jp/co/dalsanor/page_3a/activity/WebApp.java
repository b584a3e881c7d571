package jp.co.dalsanor.page_3a.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

/**
 * Drives the change-procedure web app as its page would: Robolectric's WebView runs no script and
 * loads no page, so the test reports the page load and the checkNative() answer to the app's own
 * WebViewClient and callback, and follows the page's app:// links through shouldOverrideUrlLoading.
 */
public final class WebApp {

    public final SimpleSAWebViewActivity activity;
    public final WebView view;

    private long lastLink;

    private WebApp(SimpleSAWebViewActivity activity) {
        this.activity = activity;
        this.view = activity.findViewById(R.id.simpleSAWebView);
    }

    /** TopActivity's change button, then the home screen's change-procedure button. */
    public static Activity home() throws Exception {
        Activity top = AppStart.launchAndLoad();
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the terms screen the first start opens over the start screen
        }
        // the device is online (a validated network, as the app's network check asks)
        ConnectivityManager network = top.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), capabilities);
        Activity home = AppStart.click(top, R.id.btnChange);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Opens the web app from the home screen and lets its page finish loading. */
    public static WebApp open() throws Exception {
        Activity home = home();
        home.findViewById(R.id.btnChangeProcedure).performClick();
        WebApp app = new WebApp((SimpleSAWebViewActivity) AppStart.start(shadowOf(home).getNextStartedActivity()));
        AppStart.await(() -> app.activity.findFragment("ProgressDialogFragment") == null);
        app.pageLoaded("OK", 1);
        return app;
    }

    public ShadowWebView web() {
        return shadowOf(view);
    }

    public WebViewClient client() {
        return web().getWebViewClient();
    }

    /** The page has loaded: the app adds its bridge script and polls checkNative(), answered polls times with result. */
    public void pageLoaded(String result, int polls) {
        client().onPageFinished(view, web().getLastLoadedUrl());
        for (int i = 0; i < polls; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            web().getLastEvaluatedJavascriptCallback().onReceiveValue(result == null ? "null" : "\"" + result + "\"");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page follows an app:// link; a second apart (the app drops quicker taps), as a person taps them. */
    public boolean link(String url) throws InterruptedException {
        Thread.sleep(Math.max(0, lastLink + 1050 - System.currentTimeMillis()));
        lastLink = System.currentTimeMillis();
        return client().shouldOverrideUrlLoading(view, url);
    }

    /** Follows a link and waits for the script the app answers the page with. */
    public String call(String url) throws InterruptedException {
        ValueCallback<String> before = web().getLastEvaluatedJavascriptCallback();
        link(url);
        AppStart.await(() -> web().getLastEvaluatedJavascriptCallback() != before);
        return web().getLastEvaluatedJavascript();
    }

    /** The arguments of a script the app runs on the page ("javascript:f(\"a\", ...);"). */
    public static JSONArray args(String script) throws JSONException {
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]");
    }

    /** Presses the positive button of a dialog the activity shows under tag. */
    public static void ok(FragmentActivity activity, String tag) {
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        View button = dialog.findViewById(R.id.button);
        (button != null ? button : ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a data file of the stand-in server in place for this run (see StubServer); removed by {@link #clear}. */
    public static File serve(String hostPath, String content) throws IOException {
        File file = new File(StubServer.work(), "data/" + hostPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static void clear(File file) {
        file.delete();
    }

    /**
     * The page's own transaction authentication (its XMLHttpRequest to its server, form fields as
     * the page sends them); the server's JSON answer.
     */
    public static org.json.JSONObject pageTransAuth(String form) throws Exception {
        java.net.HttpURLConnection http = (java.net.HttpURLConnection)
                new java.net.URL("https://kouza.www.bank.example/App/nc/request/trans_auth").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder()
                .encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_KEY".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = http.getInputStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
