package jp.co.solsanex.openaccount.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.document.model.DocumentSession;
import app.model.ResultValue;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

/**
 * Drives the account-opening screens (first half of the flow) from TopActivity's button, as a user
 * would: taps, typing, spinner choices and dialog answers on the real screens.
 */
public final class OpenAccountScreens {

    /** The running OpenAccountActivity. */
    static ActivityController<OpenAccountActivity> flow;

    private OpenAccountScreens() {
    }

    /** Top → MainActivity (home). */
    public static MainActivity home() throws Exception {
        Activity top = AppStart.launch();
        top.findViewById(R.id.btnOpenAccount).performClick();
        MainActivity main = (MainActivity) AppStart.start(started(top, MainActivity.class));
        idle();
        return main;
    }

    /** Home → the open-account button (confirming the first-time guidance) → OpenAccountActivity. */
    public static OpenAccountActivity open() throws Exception {
        MainActivity main = home();
        click(main, R.id.btnOpenAccount);
        Dialog guidance = dialog(main, "CustomDialogFragment");
        if (guidance != null) {
            guidance.findViewById(R.id.btnDilOk).performClick();
            idle();
        }
        flow = Robolectric.buildActivity(OpenAccountActivity.class, started(main, OpenAccountActivity.class)).setup();
        return flow.get();
    }

    /** The general application up to the document choice: type, then every consent. */
    public static OpenAccountActivity general() throws Exception {
        OpenAccountActivity a = open();
        click(a, R.id.btnOpAccountSelectGeneral);
        agree(a);
        return a;
    }

    /** The workplace application: type, then the login with this workplace ID (the reply is awaited). */
    public static OpenAccountActivity work(String user, String password) throws Exception {
        OpenAccountActivity a = open();
        click(a, R.id.btnOpAccountSelectWork);
        type(a, R.id.edtWorkId, user);
        type(a, R.id.edtWorkPass, password);
        Fragment login = screen(a);
        click(a, R.id.btnLogin);
        AppStart.await(() -> screen(a) != login || ((TextView) a.findViewById(R.id.txtErrMsg)).length() > 0);
        return a;
    }

    /** Ticks every check box the consent screen shows, chooses Japan and agrees. */
    public static void agree(OpenAccountActivity a) {
        tick(screen(a).getView(), a);
        click(a, R.id.region_japan);
        click(a, R.id.btnConsentAgree);
    }

    private static void tick(View view, Activity a) {
        if (view.getId() != View.NO_ID && view.isShown()
                && a.getResources().getResourceEntryName(view.getId()).matches("txtCheck(\\d+|Cash)")) {
            view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tick(((ViewGroup) view).getChildAt(i), a);
            }
        }
    }

    /** Document choice (driver licence) → face guide → the identity check, passed → the read result → Next. */
    public static void identify(OpenAccountActivity a) throws Exception {
        click(a, R.id.driver_license);
        click(a, R.id.next_btn);
        passIdentityCheck(a);
        click(a, R.id.btnNext);
    }

    /** A general application up to the personal-info screen. */
    public static OpenAccountActivity toPersonInfo() throws Exception {
        OpenAccountActivity a = general();
        identify(a);
        return a;
    }

    /** Fills the personal-info screen (Gregorian birth date) and goes on. */
    public static void person(OpenAccountActivity a) {
        type(a, R.id.edtLastName, "山田");
        type(a, R.id.edtFirstName, "太郎");
        type(a, R.id.edtLastNameKana, "ヤマダ");
        type(a, R.id.edtFirstNameKana, "タロウ");
        select(a, R.id.spnBirthNengo, "西暦");
        type(a, R.id.edtBirthYear, "1990");
        type(a, R.id.edtBirthMonth, "4");
        type(a, R.id.edtBirthDay, "1");
        click(a, R.id.txtSexMan);
        click(a, R.id.btnNext);
    }

    /** Fills the address screen without the postal search, with this occupation, and goes on. */
    public static void address(OpenAccountActivity a, String job) {
        type(a, R.id.edtOnDigitZip, "100");
        type(a, R.id.edtUnderDigitZip, "0005");
        select(a, R.id.spnState, "東京都");
        type(a, R.id.edtCity, "千代田区丸の内1-1");
        type(a, R.id.edtCityKana, "チヨダクマルノウチ");
        type(a, R.id.edtTelSuburbsNum, "03");
        type(a, R.id.edtTelCityNum, "1111");
        type(a, R.id.edtTelNum, "2222");
        select(a, R.id.spnJob, job);
        click(a, R.id.btnNext);
    }

    /** Fills the contact and transaction-purpose screen and goes on. */
    public static void contact(OpenAccountActivity a) {
        click(a, R.id.txtContactMobile);
        type(a, R.id.edtDirect, "50");
        tap(a, R.id.lytDpurpose, "生計費決済");
        select(a, R.id.spnFreqUseHigh, "生計費決済");
        select(a, R.id.spnPurposeFrequency, "月1回程度");
        select(a, R.id.spnPurposeAmount, "10万円未満");
        tap(a, R.id.lytDpFundType, "給与");
        click(a, R.id.btnNext);
    }

    /**
     * Stands in for the identity check that FaceGuideFragment starts (FaceCameraActivity, request 2): leaves in
     * the session what a successful driver-licence check leaves (the OCR reads, unticked; the back-side note;
     * the eKYC transaction id) and hands OpenAccountActivity the RESULT_OK that FaceCameraActivity returns.
     */
    public static void passIdentityCheck(OpenAccountActivity activity) throws InterruptedException {
        ShadowActivity.IntentForResult started = startedForResult(activity, FaceCameraActivity.class);
        assertEquals(2, started.requestCode);
        DocumentSession session = BaseActivity.getSession();
        String[][] reads = {{"name", "山田　太郎"}, {"birth", "平成2年4月1日"}, {"driver_license", "123456789012"},
                {"zipcode", "1000005"}, {"state", "東京都"}, {"city", "千代田区丸の内1-1"}};
        for (String[] read : reads) {
            ResultValue value = new ResultValue(read[1]);
            value.setFlag(false);
            session.putCheck(read[0], value);
        }
        ResultValue backNote = new ResultValue("NO");
        backNote.setFlag(false);
        session.putCheck("backDataDisp", backNote);
        session.setLastValue("TRANSACTION0001");
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    /** Starts the activity the flow asked for over it: the flow pauses and stops while it runs. */
    public static ActivityController<? extends Activity> cover(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        flow.pause();
        ActivityController<? extends Activity> other = Robolectric.buildActivity(type, intent).setup();
        flow.stop();
        idle();
        return other;
    }

    /** The activity over the flow has finished: the flow comes back. */
    public static void uncover(ActivityController<? extends Activity> other) {
        other.pause();
        flow.restart().resume();
        other.stop().destroy();
        idle();
    }

    /** The next activity started since the last look, of this class (others started before it are passed over). */
    public static Intent started(Activity activity, Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = {null};
        AppStart.await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = next.getComponent().getClassName().equals(type.getName()) ? next : null;
            }
            return found[0] != null;
        });
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    /** The next activity of this class started for a result (others started before it are passed over). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, Class<? extends Activity> type)
            throws InterruptedException {
        started(activity, type);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (!next.intent.getComponent().getClassName().equals(type.getName())) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        assertNotNull("view " + activity.getResources().getResourceEntryName(id), activity.findViewById(id));
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the row with this text among the rows the screen built in this container. */
    public static void tap(Activity activity, int containerId, String text) {
        ViewGroup rows = activity.findViewById(containerId);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof TextView && text.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + activity.getResources().getResourceEntryName(containerId));
    }

    /** Picks the spinner entry with this label. */
    public static void select(Activity activity, int id, String label) {
        AdapterView<?> spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in " + activity.getResources().getResourceEntryName(id));
    }

    /** The dialog of the dialog fragment shown under this tag, or null. */
    public static Dialog dialog(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE ...) of the alert dialog shown under this tag. */
    public static void answer(FragmentActivity activity, String tag, int which) {
        ((AlertDialog) dialog(activity, tag)).getButton(which).performClick();
        idle();
    }

    /** The fragment shown in the activity's content area. */
    public static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.lytFragment);
    }

    public static DocumentSession session() {
        return BaseActivity.getSession();
    }
}
