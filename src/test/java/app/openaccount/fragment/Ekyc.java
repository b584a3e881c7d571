package app.openaccount.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.detection.OcrResultEntity;
import com.seldevex.idverification.domain.entity.wrapper.param.ImageWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.RectangleGenuineWrapperParam;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.IdVerificationApiWrapper2;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.UserApiWrapper;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;
import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.domain.value.common.DetectionMode;
import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.utils.AesCipherUtil;
import com.seldevex.idverification.utils.FileUtil;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.account.form.EncryptedImageStore;
import app.document.model.DocumentSession;
import app.livecheck.ViewIds;
import app.openaccount.dialog.SimpleDialogFragment;
import app.state.AppReset;
import app.verification.config.ApiKeys;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraGuideActivity;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.common.verification.VerificationKitManager;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;
import stubserver.EkycService;
import stubcamera.StandInCamera;

/**
 * Shared steps of the identity-check tests: the program started up to the screens that open the
 * face and card cameras, what a licensed install holds after its login (the login itself is
 * refused: the app is built with placeholder keys), the cards as a user holds them in the screen's
 * guide, and what the screens and the eKYC service show.
 */
public final class Ekyc {

    public static final String USER = "u".repeat(60) + "0001";
    public static final String TOKEN = "t".repeat(60) + "0001";
    public static final String AES_KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

    private Ekyc() {
    }

    /** A picture the stand-in camera shows. */
    public static File picture(String name) {
        return new File("stubs/server/data/camera", name);
    }

    /** Starts the program up to its top screen, its settings loaded (the terms of use it opens on its own left aside). */
    public static Activity top() throws Exception {
        Activity top = AppStart.launchAndLoad();
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the terms of use
        }
        return top;
    }

    /**
     * Starts the program and opens the change procedure's camera guide for a procedure (E01, E02,
     * ME01, ME02), with what its web screen and its home screen put in place first.
     */
    public static Activity cameraGuide(String procedure, CardType cardType) throws Exception {
        Activity top = top();
        AppReset state = BaseActivity.getState();
        state.setTitle(procedure);
        state.setSessionKey("0");
        DocumentSession.getInstance().setCardType(cardType);
        Activity guide = AppStart.start(new Intent(top, CameraGuideActivity.class));
        home((BaseActivity) guide);
        return guide;
    }

    /** The camera guide's next button, which opens the face camera; the camera permission granted or not. */
    public static Activity faceCamera(String procedure, CardType cardType, boolean cameraGranted) throws Exception {
        Activity guide = cameraGuide(procedure, cardType);
        if (cameraGranted) {
            grantCamera();
        }
        guide.findViewById(R.id.next_btn).performClick();
        return next(guide);
    }

    /**
     * The card camera as the face camera opens it once the live check has passed: logged in, the
     * selfie with the service, the camera granted. The front's OCR (another part) is stood in for:
     * it hands the card crop back as a successful read does.
     */
    public static Activity cardCamera(String procedure, CardType cardType, List<Bitmap> ocrInput) throws Exception {
        Activity guide = cameraGuide(procedure, cardType);
        loggedIn();
        selfieSent(picture("face_open.png"));
        grantCamera();
        Activity ocr = AppStart.start(new Intent(guide, OCRCameraActivity.class));
        ((FragmentActivity) ocr).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                        if (f instanceof OcrCameraFragment) {
                            ((OcrCameraFragment) f).ocrCallback = card -> {
                                ocrInput.add(card.copy(Bitmap.Config.ARGB_8888, false));
                                OcrResultEntity read = new OcrResultEntity();
                                read.setCardSizeTrimImage(card.copy(Bitmap.Config.ARGB_8888, true));
                                read.setOcrResults(new HashMap<>());
                                new Handler(Looper.getMainLooper()).post(
                                        () -> VerificationKitManager.getInstance().resumeOcrExecution(read));
                            };
                        }
                    }
                }, false);
        return ocr;
    }

    /**
     * The selfie a live check sends (the face picture as the live check crops it: the middle
     * square of a 540x960 frame, a quarter higher each way), through the SDK's own calls.
     */
    public static void selfieSent(File face) throws Exception {
        Bitmap frame;
        try (InputStream in = new FileInputStream(face)) {
            frame = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), 540, 960, true);
        }
        Bitmap crop = Bitmap.createBitmap(frame, 54, 156, 432, 648);
        String image = AesCipherUtil.encryptToString(AesCipherUtil.hexToBytes(AES_KEY),
                AesCipherUtil.hexToBytes(ApiKeys.keyOne), FileUtil.compressJpeg(crop, 85));
        List<Object> done = new ArrayList<>();
        RectangleGenuineWrapperParam live = new RectangleGenuineWrapperParam();
        live.setDocumentType(DetectionMode.LIVE_CHECK);
        live.setSessionToken(TOKEN);
        new UserApiWrapper().submitFaceMatch(live, recorder(done));
        AppStart.await(() -> !done.isEmpty());
        ImageWrapperParam selfie = new ImageWrapperParam();
        selfie.setSessionToken(TOKEN);
        selfie.setImageData(image);
        selfie.setImageFormat(ImageFormatType.JPEG);
        new IdVerificationApiWrapper2().submitResult(selfie, recorder(done));
        AppStart.await(() -> done.size() == 2);
        if (!kept("selfie.jpg").isFile()) {
            throw new IllegalStateException("selfie not sent: " + done);
        }
    }

    /** A callback that keeps what it hears. */
    public static <T> ApiWrapperCallback<T> recorder(List<Object> heard) {
        return new ApiWrapperCallback<T>() {
            @Override
            public void onSuccess(T result) {
                heard.add(result == null ? "success" : result);
            }

            @Override
            public void onError(String code) {
                heard.add("error " + code);
            }

            @Override
            public void onFailure(String code) {
                heard.add("failure " + code);
            }
        };
    }

    /**
     * The card as the user holds it: the picture inside the guide the screen shows, a little
     * within its lines, on a dark table.
     */
    public static StandInCamera.Scene cardInGuide(Activity activity, File picture) {
        return cardInGuide(activity, picture, 0.94);
    }

    /** The card held at the given size of the guide. */
    public static StandInCamera.Scene cardInGuide(Activity activity, File picture, double scale) {
        int[][] card = new int[1][];
        int[] size = new int[2];
        StandInCamera.load(picture, card, size);
        return (index, w, h) -> {
            int[] frame = new int[w * h];
            Arrays.fill(frame, 0xff3a3c40);
            View view = activity.findViewById(ViewIds.guideView);
            android.graphics.Point[] guide = view == null ? null : ReflectionHelpers.getField(view, "guidePoints");
            if (guide == null) {
                return frame;
            }
            Point[] corners = new Point[4];
            for (int i = 0; i < 4; i++) {
                corners[i] = new Point(guide[i].x, guide[i].y);
            }
            Point[] held = PointGeometry.fitPointsToSize(new PointQuad(corners),
                    new IntSize(view.getWidth(), view.getHeight()), new IntSize(w, h), false).getPoints();
            double cx = (held[0].x + held[1].x + held[2].x + held[3].x) / 4;
            double cy = (held[0].y + held[1].y + held[2].y + held[3].y) / 4;
            for (Point p : held) {
                p.x = cx + (p.x - cx) * scale;
                p.y = cy + (p.y - cy) * scale;
            }
            Mat source = mat(card[0], size[0], size[1]);
            Mat target = mat(frame, w, h);
            Mat transform = Imgproc.getPerspectiveTransform(new MatOfPoint2f(new Point(0, 0), new Point(size[0], 0),
                    new Point(size[0], size[1]), new Point(0, size[1])), new MatOfPoint2f(held));
            Imgproc.warpPerspective(source, target, transform, target.size(), Imgproc.INTER_LINEAR, Core.BORDER_TRANSPARENT);
            byte[] bytes = new byte[w * h * 4];
            target.get(0, 0, bytes);
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (bytes[4 * i] & 0xff) << 24 | (bytes[4 * i + 1] & 0xff) << 16
                        | (bytes[4 * i + 2] & 0xff) << 8 | bytes[4 * i + 3] & 0xff;
            }
            return frame;
        };
    }

    /** ARGB pixels as a 4-channel Mat (A, R, G, B). */
    private static Mat mat(int[] argb, int w, int h) {
        byte[] bytes = new byte[argb.length * 4];
        for (int i = 0; i < argb.length; i++) {
            for (int c = 0; c < 4; c++) {
                bytes[4 * i + c] = (byte) (argb[i] >> (24 - 8 * c));
            }
        }
        Mat mat = new Mat(h, w, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
        return mat;
    }

    /** The image folder and key that a flow's home screen makes. */
    public static void home(jp.co.solsanex.openaccount.activity.BaseActivity activity) {
        FileStorage.ensureTsphDir(activity);
        EncryptedImageStore.ensureEncryptionKey(activity);
    }

    /** What a licensed install holds after login, and the session the eKYC service opened for it. */
    public static void loggedIn() throws Exception {
        ApiKeys.keyOne = "000102030405060708090a0b0c0d0e0f";
        ApiKeys.keyThree = "0123456789abcdef";
        EncryptedDataStore store = new EncryptedDataStore();
        store.setDeviceId("robolectric-device");
        store.setUserId(USER);
        store.setCryptoKey(AES_KEY);
        store.setCustomerId("YOUR_APP_ID");
        VerificationKitManager.getInstance().setSessionToken(TOKEN);
        EkycService.registerUser(USER, TOKEN, AES_KEY, ApiKeys.keyOne);
    }

    public static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the program (the screen drawn, the camera streaming) until the condition holds, 20 s at most. */
    public static boolean await(Activity activity, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2 && !condition.getAsBoolean(); i++) {
            AppStart.await(() -> {
                StandInCamera.present(activity.getWindow().getDecorView());
                return condition.getAsBoolean();
            });
        }
        return condition.getAsBoolean();
    }

    /** Presses OK on the dialog the screen shows. */
    public static void ok(Activity activity) {
        SimpleDialogFragment d = (SimpleDialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("SingleDialogFragment");
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the dialog the screen shows, or null. */
    public static String dialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Object d = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SingleDialogFragment");
        return d == null ? null : ((SimpleDialogFragment) d).getArguments().getString("message");
    }

    /** A file the eKYC service kept for the user. */
    public static File kept(String name) {
        return new File(EkycService.userDir(USER), name);
    }

    /** The fragment the activity shows in its fragment area. */
    public static Fragment shown(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.lytFragment);
    }

    /** The next screen the activity opens (system dialogs, such as the permission request, left out), or null. */
    public static Activity next(Activity activity) throws Exception {
        Intent[] found = new Intent[1];
        await(activity, () -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = intent.getComponent() != null ? intent : null;
            }
            return found[0] != null;
        });
        return found[0] == null ? null : AppStart.start(found[0]);
    }
}
