package jp.co.dalsanor.page_3a.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import app.web.WebViewException;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.common.activity.SplashActivity;
import jp.co.solsanex.common.activity.TopActivity;
import jp.co.solsanex.openaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeWebAppTest {

    /**
     * A page on the allowed host, used as the url argument of the page-opening commands.
     */
    private static final String NOTES = "https://kouza.www.bank.example/App/nc/info/notes.html";

    /** The web app is loaded with its Basic auth, handshakes through checkNative(), and the page's base.* and prod.go-* links act. */
    @Test
    public void hostsTheBankPageAndFollowsItsCommands() throws Exception {
        WebApp app = WebApp.open();
        // The load of the page must carry this Basic Authorization header.
        assertEquals("Basic WU9VUl9DTElFTlRfSUQ6WU9VUl9DTElFTlRfS0VZ", app.web().getLastAdditionalHttpHeaders().get("Authorization"));
        // native.js as the last load shows the bridge script went in after the page finished.
        assertTrue(app.web().getLastLoadedUrl().contains("js/native.js"));
        // The progress bar is hidden once the handshake has answered.
        assertEquals(View.GONE, app.activity.findViewById(R.id.simpleWebViewPrg).getVisibility());

        app.link("app://base.nw?url=" + NOTES);
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(NOTES, intent.getStringExtra("n_web_view_fp_url"));
        // Robolectric records the intent without starting it, so the test starts the new screen
        // itself.
        SimpleNormalWebViewActivity normal = (SimpleNormalWebViewActivity) AppStart.start(intent);
        AppStart.await(() -> shadowOf((WebView) normal.findViewById(R.id.nWebView)).getLastLoadedUrl() != null);
        assertEquals(NOTES, shadowOf((WebView) normal.findViewById(R.id.nWebView)).getLastLoadedUrl());

        app.link("app://base.lp?url=" + NOTES);
        AppStart.await(() -> app.activity.findFragment("WebViewDialogFragment") != null);
        assertNotNull(app.activity.findFragment("WebViewDialogFragment"));

        app.link("app://base.lb?url=" + NOTES);
        intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(NOTES, intent.getDataString());

        // base.post keeps a value; base.get then hands the asked keys to app_show as one JSON
        // string, its inner quotes escaped.
        app.link("app://base.post?memo=kept-by-the-app");
        app.link("app://base.get/app_show?keys=memo");
        assertEquals("javascript:app_show(\"{\\\"memo\\\":\\\"kept-by-the-app\\\"}\");", app.web().getLastLoadedUrl());

        app.link("app://prod.go-home");
        intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(TopActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared with equals, so no other flag may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        app.link("app://prod.go-top");
        assertTrue(app.activity.isFinishing());
    }

    /**
     * Pages outside the allowed host, and a page whose checkNative() never answers "OK" (five polls),
     * are replaced by the fallback page; commands outside base./prod. are refused, unknown ones reload.
     */
    @Test
    public void refusesPagesAndCommandsOutsideItsLists() throws Exception {
        WebApp app = WebApp.open();
        // Reporting a finished page from another host makes the app load the local fallback page.
        app.client().onPageFinished(app.view, "https://www.example.com/");
        assertEquals("file:///android_asset/convert.html", app.web().getLastLoadedUrl());
        app.link("app://base.lr");
        // After a reload, five null answers to checkNative() also end on the fallback page.
        app.pageLoaded(null, 5);
        assertEquals("file:///android_asset/convert.html", app.web().getLastLoadedUrl());

        try {
            // An unknown prefix throws WebViewException out of shouldOverrideUrlLoading.
            app.link("app://evil.run?url=https://www.example.com/");
            fail("a command outside the whitelist was followed");
        } catch (WebViewException expected) {
        }
        app.link("app://prod.delete-all?x=1");
        // An unknown prod command reloads the request page, starts nothing and keeps the screen
        // open.
        assertEquals("https://kouza.www.bank.example/App/nc/request/?platformkb=3", app.web().getLastLoadedUrl());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        assertFalse(app.activity.isFinishing());
    }

    /**
     * maintenance.php on opening: "1" shows its message and quits, "9" an error dialog that quits;
     * before an authentication: "1" answers the page with code 2 type 3 and shows the message.
     */
    @Test
    public void maintenanceCheckAnswers() throws Exception {
        File maintenance = WebApp.serve("kouza.www.host.example/api/mhir/maintenance.php",
                "{\"result\":\"1\",\"title\":\"メンテナンス中\",\"message\":\"ただいまメンテナンス中です。\"}");
        try {
            WebApp app = WebApp.open();
            View dialog = ((androidx.fragment.app.DialogFragment) app.activity.findFragment("CustomDialogFragment")).getDialog()
                    .findViewById(R.id.msg);
            assertEquals("ただいまメンテナンス中です。", ((android.widget.TextView) dialog).getText().toString());
            WebApp.ok(app.activity, "CustomDialogFragment");
            assertTrue(app.activity.isFinishing());

            // The same file is overwritten, so each open sees only the latest answer.
            WebApp.serve("kouza.www.host.example/api/mhir/maintenance.php", "{\"result\":\"9\",\"title\":\"\",\"message\":\"\"}");
            app = WebApp.open();
            WebApp.ok(app.activity, "SingleDialogFragment");
            assertTrue(app.activity.isFinishing());

            WebApp.serve("kouza.www.host.example/api/mhir/maintenance.php", "{\"result\":\"0\",\"title\":\"\",\"message\":\"\"}");
            app = WebApp.open();
            // The screen opened normally with "0"; switching to "1" now shows that the check runs
            // again before authentication.
            WebApp.serve("kouza.www.host.example/api/mhir/maintenance.php", "{\"result\":\"1\",\"title\":\"\",\"message\":\"\"}");
            assertEquals("javascript:app_auth_result(\"2\", \"3\", \"\");",
                    app.call("app://prod.auth-info/app_auth_result?authkind=D&customerid=1234567890"));
            assertNotNull(app.activity.findFragment("CustomDialogFragment"));
        } finally {
            WebApp.clear(maintenance);
        }
    }

    /** Opened again without the app's session (the process was restarted): the splash screen starts a new task and this screen closes. */
    @Test
    public void withoutSessionGoesBackToTheSplashScreen() throws Exception {
        StubServer.start();
        // The activity is started directly, skipping the home screen, so no session exists.
        Activity activity = AppStart.start(new Intent(RuntimeEnvironment.getApplication(), SimpleSAWebViewActivity.class));
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(activity.isFinishing());
    }
}
