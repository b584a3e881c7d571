/*
 * Starts the program against StubServer and checks how TopActivity reacts to its setting.xml and
 * notice.xml. serve writes an edited copy of a shipped file into StubServer.work(), which the
 * server then serves for the rest of the test; the copies are deleted after each test. Each test
 * looks up dialogs by fragment tag, checks button visibility and stored prefs, and checks whether
 * TermActivity was started next, which happens only when nothing holds the app.
 */
package jp.co.solsanex.common.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import app.state.AppReset;
import app.web.model.Session;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The top screen's start: settings, notices and the version gate from the stand-in server, and exit. */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    /**
     * The shipped files are read from stubs/server/data plus this path, and the variants are
     * written under work()/data plus this path.
     */
    private static final String SETTING = "app.bank.example/App/setting/";

    /**
     * Deleting the variants lets the next test get the shipped files; deleting a file that was
     * never written just returns false.
     */
    @After
    public void removeVariants() {
        new File(StubServer.work(), "data/" + SETTING + "setting.xml").delete();
        new File(StubServer.work(), "data/" + SETTING + "notice.xml").delete();
    }

    @Test
    public void newerServerVersionShowsUpdateDialogThatBlocks() throws Exception {
        // The server's version is raised above the one in the shipped file, so the update gate
        // shows.
        serve("setting.xml", "<AndVer>3.0.1</AndVer>", "<AndVer>3.1.0</AndVer>");
        FragmentActivity top = (FragmentActivity) AppStart.launchAndLoad();

        DialogFragment update = dialog(top, "CustomDialogFragment");
        assertEquals(top.getString(R.string.cmn_dlg_ver_msg), text(update.getDialog(), R.id.txtDlgMsg));
        assertFalse(update.isCancelable());
        // The gate dialog cannot be cancelled, and the terms are not started while it shows.
        assertNull(shadowOf(top).getNextStartedActivity()); // no terms behind the gate

        // OK opens the store page with ACTION_VIEW and finishes the top screen.
        update.getDialog().findViewById(R.id.btnDilOk).performClick();
        Intent store = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://www.bank.example/app/", store.getDataString());
        assertTrue(top.isFinishing());
    }

    @Test
    public void settingsAreStoredAndFlagsHideTheMenuButtons() throws Exception {
        // No notice file: the settings alone. A flag off hides its button unless ignore_ver names this version.
        serve("setting.xml", "<AndM2File>/App/setting/notice.xml</AndM2File>", "<AndM2File></AndM2File>",
                "<AndChgRIBtnFlag ignore_ver=\"3.0.1\">1", "<AndChgRIBtnFlag ignore_ver=\"3.0.0\">0",
                "<AndChgOABtnFlag ignore_ver=\"3.0.1\">1", "<AndChgOABtnFlag>0",
                "<AndChgMNBtnFlag ignore_ver=\"3.0.1\">1", "<AndChgMNBtnFlag ignore_ver=\"3.0.1\">0");
        // Emptying AndM2File means no notice is loaded, so only the setting flags act. The top
        // screen then goes on to the terms.
        FragmentActivity top = (FragmentActivity) AppStart.launchAndLoad();

        assertNotEquals(View.VISIBLE, top.findViewById(R.id.btnOpenAccount).getVisibility());
        assertNotEquals(View.VISIBLE, top.findViewById(R.id.btnChange).getVisibility());
        View apply = top.findViewById(R.id.btnApply);
        assertEquals(View.VISIBLE, apply.getVisibility());
        // Apply's BELOW rule still names btnOpenAccount's id although that button is hidden.
        assertEquals(R.id.btnOpenAccount, ((RelativeLayout.LayoutParams) apply.getLayoutParams()).getRules()[RelativeLayout.BELOW]);

        // The other values in the shipped setting.xml are stored in SharedPrefs under these keys;
        // ocrFailCount is read as a string, with "0" when missing.
        assertEquals("1", SharedPrefs.getStringOrEmpty(top, "oricoCard"));
        assertEquals("/App/setting/debit_campaign.xml", SharedPrefs.getStringOrEmpty(top, "jcbNotifyEvent"));
        assertEquals(60, SharedPrefs.getIntPref(top, "imageMatchScoreLimit"));
        assertEquals("3", SharedPrefs.getStringPref(top, "ocrFailCount", "0"));
        assertEquals(TermActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noticeInsideItsWindowShowsAndHoldsTheApp() throws Exception {
        // A window from a day before now to a day after contains now, so the notice shows with the
        // replaced title and text.
        serve("notice.xml", "<s_time></s_time>", "<s_time>" + time(-1) + "</s_time>",
                "<e_time></e_time>", "<e_time>" + time(1) + "</e_time>",
                "<title></title>", "<title>メンテナンスのお知らせ</title>", "<text></text>", "<text>ただいま停止中です。</text>");
        FragmentActivity top = (FragmentActivity) AppStart.launchAndLoad();

        Dialog notice = dialog(top, "CustomDialogFragment").getDialog();
        assertEquals("メンテナンスのお知らせ", text(notice, R.id.txtDlgTitle));
        assertEquals("ただいま停止中です。", text(notice, R.id.txtDlgMsg));
        // The hidden OK button leaves no way past the notice, and the terms are not started.
        assertNotEquals(View.VISIBLE, notice.findViewById(R.id.btnDilOk).getVisibility());
        assertNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void advanceNoticeShowsInItsWindowAndOkGoesOn() throws Exception {
        // The notice's window has passed; the advance notice's window holds now.
        serve("notice.xml", "<s_time></s_time>", "<s_time>" + time(-2) + "</s_time>",
                "<e_time></e_time>", "<e_time>" + time(-1) + "</e_time>",
                "<title></title>", "<title>過去のお知らせ</title>",
                "<pre_s_time></pre_s_time>", "<pre_s_time>" + time(-1) + "</pre_s_time>",
                "<pre_e_time></pre_e_time>", "<pre_e_time>" + time(1) + "</pre_e_time>",
                "<pre_title></pre_title>", "<pre_title>停止予定のお知らせ</pre_title>");
        FragmentActivity top = (FragmentActivity) AppStart.launchAndLoad();

        DialogFragment advance = dialog(top, "CustomDialogFragment");
        assertEquals("停止予定のお知らせ", text(advance.getDialog(), R.id.txtDlgTitle));
        assertNull(shadowOf(top).getNextStartedActivity());

        // After idle, OK has removed the dialog fragment, and the top screen goes on to
        // TermActivity.
        advance.getDialog().findViewById(R.id.btnDilOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(top.getSupportFragmentManager().findFragmentByTag("CustomDialogFragment"));
        assertEquals(TermActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAndOkClearsSessionsAndFinishes() throws Exception {
        FragmentActivity top = (FragmentActivity) AppStart.launchAndLoad();
        // The session instances are captured here so the test can check whether exit replaced
        // them.
        BaseActivity.initSession(); // as a visit to account opening leaves it
        DocumentSession form = DocumentSession.getInstance();
        Session myNumber = Session.getInstance();
        AppReset change = AppReset.getInstance();

        top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) dialog(top, "MessageDialogFragment").getDialog();
        assertEquals(top.getString(R.string.cmn_app_end), text(exit, android.R.id.message));
        // The negative button keeps the app running and leaves the session instances unchanged.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isFinishing());
        assertSame(form, DocumentSession.getInstance());

        top.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) dialog(top, "MessageDialogFragment").getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.isFinishing());
        assertNotSame(form, DocumentSession.getInstance());
        assertNotSame(myNumber, Session.getInstance());
        assertNotSame(change, AppReset.getInstance());
    }

    @Test
    public void loadErrorsShowTheirDialogs() throws Exception {
        // Breaking AndVer's closing tag makes the settings unreadable, which ends in the
        // high_err_rq message.
        serve("setting.xml", "</AndVer>", "</AndVersion>");
        assertEquals(string(R.string.high_err_rq), errorMessage());

        // Pointing the notice at a file the server lacks gives the startup network error instead.
        serve("setting.xml", "<AndM2File>/App/setting/notice.xml</AndM2File>", "<AndM2File>/App/setting/gone.xml</AndM2File>");
        assertEquals(string(R.string.cmn_dlg_startup_network_err_msg), errorMessage());
    }

    /** Starts the program and gives the message of the error dialog it stops at. */
    private static String errorMessage() throws Exception {
        FragmentActivity top = (FragmentActivity) AppStart.launchAndLoad();
        // An error dialog stops the start, so no activity is started next.
        assertNull(shadowOf(top).getNextStartedActivity());
        return text(dialog(top, "MessageDialogFragment").getDialog(), android.R.id.message);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Serves the stand-in's setting file with the given (from, to) replacements, until the test ends. */
    private static void serve(String name, String... replacements) throws Exception {
        // The shipped file is read fresh on each call, so every variant starts from the original
        // rather than from an earlier variant. The replacements must come in pairs, or reading the
        // "to" text runs past the end of the array.
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/data", SETTING, name)), UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            // Failing when the "from" text is missing catches a shipped file that changed;
            // otherwise the replacement would quietly do nothing.
            assertTrue(replacements[i], text.contains(replacements[i]));
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        File variant = new File(StubServer.work(), "data/" + SETTING + name);
        // mkdirs creates the data path under the work directory the first time a variant is
        // written.
        variant.getParentFile().mkdirs();
        Files.write(variant.toPath(), text.getBytes(UTF_8));
    }

    private static String time(int days) {
        // The long literal keeps days times milliseconds from overflowing int; time(-1) is exactly
        // 24 hours before now, formatted in the default time zone.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).format(new Date(new Date().getTime() + days * 86400000L));
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // This returns null when no fragment has the tag, so the caller's getDialog then throws.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
