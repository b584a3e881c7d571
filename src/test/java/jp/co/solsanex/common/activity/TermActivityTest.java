/*
 * Checks the terms flow: on the first start, top opens TermActivity; agreeing stores the flag and
 * finishes it; a second start then opens nothing.
 */
package jp.co.solsanex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import app.account.form.SharedPrefs;

import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermActivityTest {

    @Test
    public void acceptedTermsAreStoredAndNotShownAgain() throws Exception {
        Activity top = AppStart.launchAndLoad();
        // With no stored flag, the first launch starts TermActivity from top.
        Intent terms = shadowOf(top).getNextStartedActivity();
        assertEquals(TermActivity.class.getName(), terms.getComponent().getClassName());

        Activity term = AppStart.start(terms);
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) term.findViewById(R.id.webview)).getLastLoadedUrl());
        // The shadow only records the URL, so opening the asset proves terms.html exists.
        term.getAssets().open("terms.html").close();
        term.findViewById(R.id.btnAgree).performClick();
        assertTrue(term.isFinishing());
        // The flag reads true until set; agreeing stores false.
        assertFalse(SharedPrefs.getBooleanDefaultTrue(term, "termAndPrivacyFlg"));

        // The stored false flag stops top from starting the terms again.
        assertNull(shadowOf(AppStart.launchAndLoad()).getNextStartedActivity());
    }
}
