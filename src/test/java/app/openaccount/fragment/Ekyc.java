package app.openaccount.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.value.common.CardType;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.camera.CameraDevice;
import app.account.form.EncryptedImageStore;
import app.document.model.DocumentSession;
import app.state.AppReset;
import app.openaccount.dialog.SimpleDialogFragment;
import app.verification.config.ApiKeys;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraGuideActivity;
import jp.co.solsanex.common.verification.VerificationKitManager;
import jp.co.solsanex.openaccount.R;
import stubserver.EkycService;

/**
 * Shared steps of the identity-check tests: the program started up to its top screen, and what a
 * licensed install holds after its login (the login itself is refused: the app is built with
 * placeholder keys).
 */
final class Ekyc {

    static final String USER = "u".repeat(60) + "0001";
    static final String TOKEN = "t".repeat(60) + "0001";
    static final String AES_KEY = "00112233445566778899aabbccddeeff00112233445566778899aabbccddeeff";

    private Ekyc() {
    }

    /**
     * Starts the program and opens the change procedure's camera guide for a procedure (E01, E02,
     * ME01, ME02), with what its web screen puts in place first; then the guide's next button,
     * which opens the face camera. The camera permission is granted or not, as asked.
     */
    static Activity faceCamera(String procedure, CardType cardType, boolean cameraGranted) throws Exception {
        // activities on their display, as on a device (the screens read Activity.getDisplay())
        System.setProperty("robolectric.createActivityContexts", "true");
        Activity top = AppStart.launch();
        // the top screen opens its terms of use once its settings have come: left aside
        nextIntent(top);
        AppReset state = BaseActivity.getState();
        state.setTitle(procedure);
        state.setSessionKey("0");
        DocumentSession.getInstance().setCardType(cardType);
        Activity guide = AppStart.start(new Intent(top, CameraGuideActivity.class));
        // the image key the procedure's home screen makes
        EncryptedImageStore.ensureEncryptionKey((BaseActivity) guide);
        if (cameraGranted) {
            grantCamera();
        }
        guide.findViewById(R.id.next_btn).performClick();
        return next(guide);
    }

    /** What a licensed install holds after login, and the session the eKYC service opened for it. */
    static void loggedIn() throws Exception {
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

    /** Puts back what {@link #faceCamera} changed for the JVM's other tests. */
    static void finish() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Runs the program (the screen drawn, the camera streaming) until the condition holds, 20 s at most. */
    static boolean await(Activity activity, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2 && !condition.getAsBoolean(); i++) {
            AppStart.await(() -> {
                CameraDevice.present(activity.getWindow().getDecorView());
                return condition.getAsBoolean();
            });
        }
        return condition.getAsBoolean();
    }

    /** The message of the dialog the screen shows, or null. */
    static String dialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Object d = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("SingleDialogFragment");
        return d == null ? null : ((SimpleDialogFragment) d).getArguments().getString("message");
    }

    /** A file the eKYC service kept for the user. */
    static File kept(String name) {
        return new File(EkycService.userDir(USER), name);
    }

    /** The next screen the activity opens (system dialogs, such as the permission request, left out), or null. */
    static Activity next(Activity activity) throws Exception {
        Intent intent = nextIntent(activity);
        return intent == null ? null : AppStart.start(intent);
    }

    private static Intent nextIntent(Activity activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(activity, () -> {
            for (Intent intent; found[0] == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                found[0] = intent.getComponent() != null ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
