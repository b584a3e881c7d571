/*
 * A Robolectric test that walks the home screen's guidance web view and then its procedure button.
 * Each step is checked through the shadow WebView's last loaded URL or through the intent the home
 * activity started. Load errors and link taps are simulated by calling the web view client
 * directly with hand-built requests.
 */
package app.camera.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Map;

import jp.co.dalsanor.page_3a.activity.SimpleSAWebViewActivity;
import jp.co.dalsanor.page_3a.activity.WebApp;
import jp.co.solsanex.openaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeHomeTest {

    /** TopActivity's change button → home (button text from setting.xml) → the guidance page under account.bank.example. */
    @Test
    public void homeShowsTheGuidancePageAndStartsTheProcedure() throws Exception {
        Activity home = WebApp.home();
        assertEquals("各種変更手続きを始める", ((Button) home.findViewById(R.id.btnChangeProcedure)).getText().toString());

        home.findViewById(R.id.btnGuidance).performClick();
        // Runs whatever the click posted to the main looper, so the URL read next reflects the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        WebView guide = home.findViewById(R.id.guidance_webview);
        assertEquals("https://account.bank.example/App/guide/id06.html", shadowOf(guide).getLastLoadedUrl());
        // a page that fails to load gives way to the bundled fallback page
        shadowOf(guide).getWebViewClient().onReceivedHttpError(guide, request("https://account.bank.example/App/guide/id06.html"), null);
        assertEquals("file:///android_asset/convert.html", shadowOf(guide).getLastLoadedUrl());
        // the page's reload link loads the guide again
        shadowOf(guide).getWebViewClient().shouldOverrideUrlLoading(guide, request("app://base.lr?"));
        assertEquals("https://account.bank.example/App/guide/id06.html", shadowOf(guide).getLastLoadedUrl());

        home.onBackPressed();
        // Advances the main looper by 600 ms, running tasks the back press scheduled within that
        // time, before the procedure button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        home.findViewById(R.id.btnChangeProcedure).performClick();
        // Takes the next unconsumed intent the home activity started and compares only its
        // component's class name.
        assertEquals(SimpleSAWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a minimal WebResourceRequest for the URL: a main-frame GET with a gesture, no
     * redirect and null headers. This is all the client callbacks above receive.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
