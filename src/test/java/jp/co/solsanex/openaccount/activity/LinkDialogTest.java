/*
 * Checks that tapping the top link on the account-opening home screen first shows a confirm
 * dialog, that its negative button starts nothing and that its positive button starts a view
 * intent for the notes page. tapLink sends the touch, idles the main looper and fetches the dialog
 * by its fragment tag, and the test calls it once for each button.
 */
package jp.co.solsanex.openaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.account.form.SharedPrefs;

import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An outside link (here the account-opening home's notes link) opens in the browser only after its confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class LinkDialogTest {

    @Test
    public void linkOpensInBrowserOnlyAfterOk() throws Exception {
        // The flag is written before launch, so the home screen is reached without the terms
        // screen getting in the way.
        SharedPrefs.putBooleanPref(RuntimeEnvironment.getApplication(), "termAndPrivacyFlg", false); // terms accepted before
        BaseActivity home = (BaseActivity) AppStart.click(AppStart.launchAndLoad(), R.id.btnOpenAccount);

        AlertDialog dialog = tapLink(home);
        // The dialog's message view must hold the shared link message, so the same dialog can
        // serve any outside link.
        assertEquals(home.getString(R.string.cmn_link_msg), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the negative button nothing is started, so a null here shows that the browser
        // opens only after OK.
        assertNull(shadowOf(home).getNextStartedActivity());

        tapLink(home).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.bank.example/sp/app/kouza/attention.html", browser.getDataString());
    }

    private static AlertDialog tapLink(BaseActivity home) {
        // A single ACTION_UP event at (0,0) with zero times is sent instead of performClick, so
        // the text view's own touch handling opens the dialog; the idle lets the dialog fragment
        // commit before it is looked up by its tag.
        home.findViewById(R.id.txtTopLink).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SingleDialogFragment")).getDialog();
    }
}
