package jp.co.solsanex.changeprocedure.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;
import java.util.function.Predicate;

import jp.co.dalsanor.page_3a.activity.WebApp;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.robolectric.shadows.ShadowActivity;

import stubcamera.StandInCamera;

/**
 * Takes the document photos of the change procedure through the app's own screens and camera
 * classes, with the stand-in camera (stubs/server/java/stubcamera) seeing the document
 * stubs/server/data/camera/document.jpg held in the screen's guide.
 */
public final class Photos {

    private static final File DOCUMENT = new File("stubs/server/data/camera/document.jpg");

    private Photos() {
    }

    /** The page's prod.take-doc link for the type: the camera guide it opens. */
    public static Activity takeDoc(WebApp app, String type) throws Exception {
        StandInCamera.install(app.activity, false);
        shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.link("app://prod.take-doc?type=" + type + "&c_mode=1");
        return AppStart.start(shadowOf(app.activity).peekNextStartedActivityForResult().intent);
    }

    /** M01 from the page's link: the My Number card's front, then its back, each through CameraActivity; the guide's result back to the page. */
    public static void myNumberCard(WebApp app) throws Exception {
        Activity guide = takeDoc(app, "M01");
        press(guide, R.id.btn_next);
        press(guide, R.id.btn_capture);
        Activity front = camera(guide);
        picture(front);
        back(guide, front);
        press(guide, R.id.next_btn);
        Activity back = camera(guide);
        picture(back);
        back(guide, back);
        back(app.activity, guide);
    }

    /** Presses a button of the screen and lets the main looper run. */
    public static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera activity the screen started for a result. */
    public static Activity camera(Activity from) throws Exception {
        return AppStart.start(shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** Hands the activity's result back to the one that started it. */
    public static void back(Activity from, Activity started) {
        ShadowActivity.IntentForResult intent = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(intent.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shoots a picture on the camera screen shown now, until taken holds (the next screen is up). */
    public static void shoot(Activity camera, Predicate<Activity> taken) throws InterruptedException {
        AppStart.await(() -> preview(camera.getWindow().getDecorView()) != null);
        TextureView preview = preview(camera.getWindow().getDecorView());
        StandInCamera.look(inGuide(preview, camera.findViewById(R.id.imgCameraFrame)));
        if (!preview.isAvailable()) {
            StandInCamera.attach(preview);
        }
        View shutter = camera.findViewById(R.id.btnShooting);
        AppStart.await(shutter::isEnabled);
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppStart.await(() -> taken.test(camera));
    }

    /** Shoots a document on the capture screen and accepts its preview. */
    public static void picture(Activity camera) throws InterruptedException {
        shoot(camera, a -> a.findViewById(R.id.imgShotPreview) != null);
        press(camera, R.id.btnHeadNext);
    }

    /**
     * The document as the user holds it: filling the guide frame over the preview, which shows the
     * camera's view stretched over it, on a dark table.
     */
    private static StandInCamera.Scene inGuide(View preview, View guide) {
        int[][] document = new int[1][];
        int[] size = new int[2];
        StandInCamera.load(DOCUMENT, document, size);
        return (index, w, h) -> {
            int[] view = new int[2];
            int[] frame = new int[2];
            preview.getLocationInWindow(view);
            guide.getLocationInWindow(frame);
            int left = (frame[0] - view[0]) * w / preview.getWidth();
            int top = (frame[1] - view[1]) * h / preview.getHeight();
            int width = guide.getWidth() * w / preview.getWidth();
            int height = guide.getHeight() * h / preview.getHeight();
            int[] held = StandInCamera.scale(document[0], size[0], size[1], width, height);
            int[] seen = new int[w * h];
            Arrays.fill(seen, 0xff3a3c40);
            for (int y = 0; y < height; y++) {
                System.arraycopy(held, y * width, seen, (top + y) * w + left, width);
            }
            return seen;
        };
    }

    /** Whether a picture (its pixels by x and y) shows the document: a quarter down its middle is the card's blue band. */
    public static boolean showsTheDocument(IntBinaryOperator pixel, int width, int height) {
        int argb = pixel.applyAsInt(width / 2, height / 4);
        return (argb & 0xff) - (argb >> 16 & 0xff) > 80;
    }

    /** The camera preview view on the screen. */
    private static TextureView preview(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = preview(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
