package jp.co.solsanex.openaccount.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.account.form.EncryptedImageStore;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The account-opening screens as the program reaches them, for the second half of the flow. */
final class Flow2 {

    /** What the personal-details screens leave in the session (general application, office worker, born 1985). */
    private static final String[][] EARLIER_SCREENS = {
        {"conf_applyType", "entry_general"}, {"lname", "山田"}, {"fname", "太郎"}, {"lkananame", "ヤマダ"},
        {"fkananame", "タロウ"}, {"birth_nengo", "S"}, {"birth_yy", "60"}, {"birth_mm", "4"}, {"birth_dd", "1"},
        {"sex", "08001"}, {"zip1", "100"}, {"zip2", "0005"}, {"addr1", "13"}, {"addr2", "千代田区丸の内"},
        {"kaddr2", "チヨダクマルノウチ"}, {"mob1", "090"}, {"mob2", "1234"}, {"mob3", "5678"}, {"job", "10"},
        {"job_detail", "A"}, {"job_cname", "株式会社テスト"}, {"annual_income", "500"}, {"deal_purpose", "A"},
        {"money_transfer", "0"}, {"large_deal", "0"},
    };

    /** The account-opening activity that open() started, to take it to the background and back. */
    static ActivityController<OpenAccountActivity> controller;

    private Flow2() {
    }

    /**
     * The settings file that the top screen reads, with the JCB debit card switches (JCBFlag,
     * JCBCardType) as given, put in place for the stand-in server to serve; the test deletes it after.
     */
    static File settings(String jcbFlag, String jcbCardType) throws Exception {
        String path = "app.bank.example/App/setting/setting.xml";
        String xml = new String(Files.readAllBytes(new File("stubs/server/data/" + path).toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<JCBFlag>[^<]*<", "<JCBFlag>" + jcbFlag + "<")
                .replaceFirst("<JCBCardType>[^<]*<", "<JCBCardType>" + jcbCardType + "<");
        File file = new File(StubServer.work(), "data/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** OpenAccountScreens.open() (top → home → open-account button → the guidance OK), with the master data loaded. */
    static OpenAccountActivity open() throws Exception {
        OpenAccountActivity activity = OpenAccountScreens.open();
        controller = OpenAccountScreens.flow;
        AppStart.await(() -> DocumentSession.getInstance().getCatalog() != null);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the terms screen that the top screen opened on the way
        }
        return activity;
    }

    /**
     * open(), then the session as the earlier screens leave it: the identity check's photos
     * (encrypted as the camera screens keep them), its transaction id and score, and the form values.
     */
    static OpenAccountActivity openAfterEarlierScreens() throws Exception {
        OpenAccountActivity activity = open();
        DocumentSession session = DocumentSession.getInstance();
        for (String[] value : EARLIER_SCREENS) {
            session.putFormValue(value[0], value[1]);
        }
        Bitmap photo = Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff336699);
        for (String name : new String[] {"front.jpg", "back.jpg", "thickness.jpg", "face.jpg"}) {
            EncryptedImageStore.saveEncryptedBitmap(photo, FileStorage.getFile(activity, name), activity);
        }
        session.setLastValue("TX0123456789");
        session.setStep(87);
        return activity;
    }

    /** Shows a screen the way the screen before it does. */
    static void show(OpenAccountActivity activity, Fragment fragment) {
        activity.showFragmentWithTag(fragment, fragment.getClass().getName(), true);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Presses Next and checks that the screen that follows is this one (else fails with the errors shown). */
    static void next(FragmentActivity activity, Class<?> expected) {
        click(activity, R.id.btnNext);
        if (!expected.isInstance(screen(activity))) {
            throw new AssertionError(expected.getSimpleName() + " expected, still on " + screen(activity) + ": " + errors(activity));
        }
    }

    /** Clicks the visible view under the activity whose text is this. */
    static void clickText(Activity activity, String text) {
        clickText(activity, activity.getWindow().getDecorView(), text);
    }

    /** Clicks the visible view under the given one whose text is this. */
    static void clickText(Activity activity, View parent, String text) {
        View view = find(parent, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppStart.texts(activity));
        }
        view.performClick();
        idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks the spinner entry with this label. */
    static void select(Activity activity, int id, String label) {
        Spinner spinner = activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in the spinner");
    }

    /** The current screen of the activity's fragment area. */
    static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.lytFragment);
    }

    /** The error text that the screen shows above its inputs. */
    static String errors(Activity activity) {
        TextView text = activity.findViewById(R.id.txtErrMsg);
        return text == null ? "" : text.getText().toString();
    }

    /** Starts the activity that the account-opening screen opened, with that screen behind it. */
    static Activity child() throws Exception {
        AppStart.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Activity child = AppStart.start(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop();
        return child;
    }

    /** Back from a finished child activity to the account-opening screen. */
    static void back(Activity child) {
        if (!child.isFinishing()) {
            throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        }
        controller.restart().start().resume();
        idle();
    }

    /** Types the PIN into every password field the PIN screen shows. */
    static void pins(Activity activity, String pin) {
        for (int id : new int[] {R.id.edtCashPass, R.id.edtCashPassConfirm, R.id.edtCreditPass, R.id.edtCreditPassConfirm,
                R.id.edtMileagePass, R.id.edtMileagePassConfirm, R.id.edtJcbDebitPass, R.id.edtJcbDebitPassConfirm,
                R.id.edtDirectPass, R.id.edtDirectPassConfirm, R.id.edtOricoPass, R.id.edtOricoPassConfirm,
                R.id.edtJcbDebitFamPass, R.id.edtJcbDebitFamPassConfirm}) {
            if (activity.findViewById(id).isShown()) {
                type(activity, id, pin);
            }
        }
    }

    /** On the branch search's menu: the search by name, for the names that start with this kana. */
    static void searchByName(SearchShopActivity search, String kana) {
        click(search, R.id.btnSearchShopName);
        search.getWindow().getDecorView().findViewWithTag(kana).performClick();
    }

    /** On the branch screen: search by the first kana of the name and pick the branch. */
    static void pickBranch(OpenAccountActivity activity, String kana, String name) throws Exception {
        click(activity, R.id.btnSearchShop);
        SearchShopActivity search = (SearchShopActivity) child();
        searchByName(search, kana);
        AppStart.await(() -> screen(search) instanceof app.openaccount.fragment.ShopSearchResultFragment);
        clickText(search, name);
        back(search);
    }

    /** The device's back key. */
    static void backKey(Activity activity) {
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Ends the account-opening activity as the system does once it is left, with its screens. */
    static void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.destroy();
        }
        controller = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
