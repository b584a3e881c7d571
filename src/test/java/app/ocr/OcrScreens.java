package app.ocr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.callbacks.OcrExecutionCallback;
import com.seldevex.idverification.domain.value.common.CardType;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.account.form.EncryptedImageStore;
import app.camera.preview.PreviewCallback;
import app.document.model.DocumentSession;
import app.mynumber.fragments.ShotPreviewFragment;
import app.openaccount.fragment.OcrCameraFragment;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.mynumber.activity.CameraActivity;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;

/** The screens that start the OCR tasks, handed a photo as their camera would hand it. */
public final class OcrScreens {

    private OcrScreens() {
    }

    /**
     * The My Number camera screen (CameraActivity with the extras the program gives it) once it has
     * handled the photo: the preview screen it then shows, or else after two minutes.
     */
    public static CameraActivity myNumberCamera(int frontType, int photoType, byte[] photo) throws Exception {
        AppStart.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("frontType", frontType).putExtra("mPhotoType", photoType);
        CameraActivity camera = (CameraActivity) onDisplay(intent);
        Fragment screen = camera.getSupportFragmentManager().findFragmentById(R.id.lytFragment);
        ((PreviewCallback) field(screen, "cameraListener")).onPictureTaken(photo);
        await(() -> camera.getSupportFragmentManager().findFragmentById(R.id.lytFragment) instanceof ShotPreviewFragment);
        return camera;
    }

    /**
     * The account opening's card camera (OcrCameraFragment, front) for the card type, handed the
     * card image as the eKYC SDK's OCR callback; returns the session it writes to once it holds a
     * city (or after two minutes).
     */
    public static DocumentSession accountCamera(CardType cardType, byte[] photo) throws Exception {
        AppStart.launch();
        DocumentSession.clearInstance();
        DocumentSession.getInstance().setCardType(cardType);
        // what the earlier screens of the flow leave: the apply type, the image key and folder
        DocumentSession.getInstance().putFormValue("conf_applyType", "entry_new");
        BaseActivity activity = (BaseActivity) onDisplay(new Intent(RuntimeEnvironment.getApplication(), OCRCameraActivity.class));
        EncryptedImageStore.ensureEncryptionKey(activity);
        FileStorage.ensureTsphDir(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Fragment screen = OcrCameraFragment.newInstance(1);
        activity.showFragment(screen, true);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap card = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        ((OcrExecutionCallback) field(screen, "ocrCallback")).onOcrExecute(card);
        await(() -> BaseActivity.getSession().getCheck("city") != null);
        return BaseActivity.getSession();
    }

    /** Lets the program run until the condition holds, two minutes at most (each field is read by tesseract). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 12 && !condition.getAsBoolean(); i++) {
            AppStart.await(condition);
        }
    }

    /** Starts the activity on a display, as on a device (the camera screens read its size). */
    private static android.app.Activity onDisplay(Intent intent) throws Exception {
        System.setProperty("robolectric.createActivityContexts", "true");
        try {
            return AppStart.start(intent);
        } finally {
            System.clearProperty("robolectric.createActivityContexts");
        }
    }

    /** The screen's own field (the callbacks it hands to the camera). */
    private static Object field(Object screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }
}
