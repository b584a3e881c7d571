package jp.co.solsanex.mynumber.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;

import app.camera.preview.PreviewCallback;
import app.mynumber.fragments.CameraFragment;
import app.ocr.CardImages;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubcamera.StandInCamera;

/**
 * The My Number screens as a user reaches and drives them. The step pages run no script here: a test follows the
 * mynumber:// links the pages make and reads the javascript: calls the app makes. The camera screens run on the
 * camera stand-in's cameras (stubcamera.StandInCamera), without its shadows: CameraFragment loads the OCR library,
 * which the JVM takes into one class loader only, so these tests share the OCR tests' sandbox (the default config).
 */
final class MyNumberScreens {

    /** The My Number card's front (the OCR definition's fields) and the number its back's QR code holds. */
    static final Map<String, String> FRONT = Map.of("Name", "山田　太郎", "Address", "東京都千代田区丸の内1-1",
            "BirthDate", "昭和55年1月15日生", "Gender", "男", "Limitation", "2030年1月15日まで有効");
    static final String NUMBER = "123456789018";

    /** 山田 太郎's cash card at branch 101 (stubs/server/data/auth.example/mynumber/accounts.json). */
    static final String CASH_CARD = query("BRANCH_NUMBER", "101", "ACCOUNT_NUMBER", "1234567", "PIN_CODE", "1234",
            "KANA_SEI", "ヤマダ", "KANA_MEI", "タロウ", "BIRTHDAY_YYYY", "1980", "BIRTHDAY_MM", "01", "BIRTHDAY_DD", "15");

    private MyNumberScreens() {
    }

    /** The URLs the step pages' WebView has loaded: the pages and the javascript: calls. */
    private static final List<String> loaded = new ArrayList<>();

    /**
     * Follows the WebView as a device shows it: each URL it loads is kept and its load finishes (onPageFinished
     * reaches the app's WebViewClient); the first page has loaded already.
     */
    private static void watch(InitialActivity initial) {
        WebView web = web(initial);
        WebViewClient app = shadowOf(web).getWebViewClient();
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loaded.add(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                app.onPageFinished(view, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return app.shouldOverrideUrlLoading(view, url);
            }
        });
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        loaded.clear();
        loaded.add(shadowOf(web).getLastLoadedUrl());
        app.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
    }

    /** TopActivity's My Number button, then the home screen's button (and the first-time guidance dialog's OK). */
    static InitialActivity open(int homeButton) throws Exception {
        Activity home = AppStart.click(AppStart.launchAndLoad(), R.id.btnApply);
        idle();
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(homeButton).performClick();
        idle();
        Dialog guidance = ShadowDialog.getLatestDialog();
        if (guidance != before && guidance.isShowing()) {
            guidance.findViewById(R.id.btnDilOk).performClick();
        }
        InitialActivity initial = (InitialActivity) AppStart.start(shadowOf(home).getNextStartedActivity());
        watch(initial);
        return initial;
    }

    /** From the home screen through the cash-card authentication to the notes (ID_5_4). */
    static InitialActivity authenticated() throws Exception {
        InitialActivity initial = open(R.id.btnMyNumber);
        link(initial, "mynumber://cash_card_auth");
        link(initial, "mynumber://input_cash_card_auth?" + CASH_CARD);
        AppStart.await(() -> page().equals("ID_5_4"));
        return initial;
    }

    /**
     * Authenticated, the My Number card chosen, the extra the photo-notes page passes, both sides photographed
     * and their previews confirmed: the OCR data check (ID_5_14).
     */
    static InitialActivity photographed(String notes) throws Exception {
        InitialActivity initial = authenticated();
        link(initial, "mynumber://agree_accept");
        link(initial, "mynumber://select_mynumber_card");
        link(initial, "mynumber://photo_guidance_next");
        link(initial, "mynumber://photo_caution_next");
        link(initial, "mynumber://photo_shooting_front" + notes);
        photograph(initial, CardImages.card("MyNumberPersonalCard", FRONT), false);
        link(initial, "mynumber://photo_shooting_back");
        photograph(initial, CardImages.qr(NUMBER), true);
        return initial;
    }

    /** The customer info page's fields as 山田 太郎 completes them. */
    static final String CUSTOMER = query("FNAME", "山田", "LNAME", "太郎", "BIRTH_YYYY", "1980", "BIRTH_MM", "1",
            "BIRTH_DD", "15", "ZIP1", "100", "ZIP2", "0005", "ADDR1", "13", "ADDR2", "千代田区丸の内1-1", "TEL_1", "03",
            "TEL_2", "1234", "TEL_3", "5678", "EMAIL", "taro@example.com", "EMAIL_CONFIRM", "taro@example.com");

    /** Photographed, every OCR value taken, the customer info completed: the confirmation (ID_5_16). */
    static InitialActivity confirmed() throws Exception {
        InitialActivity initial = photographed("");
        link(initial, "mynumber://photo_confirm_next?" + query("OCR_USE_NAME", "on", "OCR_USE_BIRTHDAY", "on",
                "OCR_USE_ZIP", "on", "OCR_USE_ADDR1", "on", "OCR_USE_ADDR2", "on"));
        link(initial, "mynumber://input_data_next?" + CUSTOMER);
        return initial;
    }

    /** The camera InitialActivity started: the photo taken, read, previewed and confirmed (the box ticked if asked). */
    static void photograph(InitialActivity initial, byte[] image, boolean tick) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(initial).getNextStartedActivityForResult();
        CameraActivity camera = camera(started.intent);
        shoot(camera, image);
        if (tick) {
            camera.findViewById(R.id.lytCheckBox).performClick();
        }
        camera.findViewById(R.id.btnHeadNext).performClick();
        shadowOf(initial).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }

    /** Starts the camera screen with the camera allowed; an activity has its display, as on a device. */
    static CameraActivity camera(Intent intent) throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        if (cameras.getCameraIdList().length == 0) {
            StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
    }

    /**
     * Once the camera runs, the camera screen gets the card photo (JPEG) as the camera hands it over
     * (PreviewCallback.onPictureTaken), here on the main thread: on a device it comes on the camera's thread, where the
     * reading then shows its progress dialog, and Robolectric's window manager can't take windows from two threads at
     * once. Waits until the reading has ended on the preview or a message.
     */
    static void shoot(CameraActivity camera, byte[] photo) throws Exception {
        assertTrue("the camera's preview runs", cameraOn(camera));
        Field field = CameraFragment.class.getDeclaredField("cameraListener");
        field.setAccessible(true);
        ((PreviewCallback) field.get(screen(camera))).onPictureTaken(photo);
        await(() -> dialog() != null || !(screen(camera) instanceof CameraFragment));
    }

    /** Waits until the camera's preview runs: the screen turns its shutter on. */
    private static boolean cameraOn(CameraActivity camera) throws Exception {
        View shutter = camera.findViewById(R.id.btnShooting);
        return await(() -> {
            StandInCamera.present(camera.getWindow().getDecorView());
            return shutter.isEnabled();
        });
    }

    static Fragment screen(CameraActivity camera) {
        return camera.getSupportFragmentManager().findFragmentById(R.id.lytFragment);
    }

    /** Lets the main looper and its clock run while the camera and background work go on, until the condition holds (10 s at most). */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** KEY=value&... URL-encoded as the page's Common.send makes it. */
    static String query(String... keysAndValues) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(encode(keysAndValues[i + 1]));
        }
        return out.toString();
    }

    /** A value as the app passes it to the page's script (URL-encoded, spaces as %20). */
    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static WebView web(Activity activity) {
        return activity.findViewById(R.id.webAccount);
    }

    /** Follows a link of the page shown (mynumber://... as the page's link or Common.send would). */
    static void link(Activity activity, String url) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        WebView web = web(activity);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
    }

    /** The page shown now, e.g. "ID_5_2". */
    static String page() {
        String page = "";
        for (String url : loaded) {
            if (url.startsWith("file:")) {
                page = url.substring(url.lastIndexOf('/') + 1).replace(".html", "");
            }
        }
        return page;
    }

    /** The javascript: calls made since the page shown was loaded. */
    static List<String> scripts() {
        List<String> out = new ArrayList<>();
        for (String url : loaded) {
            if (url.startsWith("file:")) {
                out.clear();
            } else {
                out.add(url);
            }
        }
        return out;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog showing (not a progress dialog), or null. */
    static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses the positive button of the alert dialog showing. */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
