/*
 * Checks three ways the face camera screen can go. Without a login, starting it shows the
 * initialization error. With the camera granted late and the login data set by hand, a blinking
 * face is sent to the service and the card camera opens. With no front camera, the live-check
 * error is shown and logged with the service, and OK closes the screen. Every test installs
 * StandInCamera first and removes it in tearDown.
 */
package app.openaccount.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.seldevex.idverification.domain.value.common.CardType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.file.Files;

import app.account.form.EncryptedImageStore;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.FaceCameraActivity;
import jp.co.solsanex.openaccount.activity.OCRCameraActivity;
import stubcamera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCameraFragmentTest {

    @After
    public void tearDown() {
        // The camera set-up is static, so it is removed after each test.
        StandInCamera.uninstall();
    }

    @Test
    public void faceScreenShowsTheLicenceRefusal() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        // The camera is granted but Ekyc.loggedIn is never called, so the screen's start-up fails.
        Activity face = Ekyc.faceCamera("E02", CardType.DRIVER_LICENSE, true);
        // The dialog appears only after the screen has run a while, so it is awaited first.
        assertTrue(Ekyc.await(face, () -> Ekyc.dialog(face) != null));
        assertEquals(face.getString(R.string.dlg_initialize_err_msg_system_err), Ekyc.dialog(face));
    }

    @Test
    public void blinkSendsTheFaceAndOpensTheCardCamera() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        // Six frames of the open-eyed face, then three with the eyes closed: the blink the live
        // check waits for.
        StandInCamera.look(StandInCamera.sequence(Ekyc.picture("face_open.png"), 6, Ekyc.picture("face_closed.png"), 3));
        // a first start asks for the camera; once it is granted the licensed login succeeds
        Activity face = Ekyc.faceCamera("E02", CardType.DRIVER_LICENSE, false);
        // With the camera not yet granted, Ekyc.next returns the face camera screen itself.
        assertEquals(FaceCameraActivity.class, face.getClass());
        Ekyc.grantCamera();
        // The login data is set, then the fragment's init callback is fired with the token, as a
        // successful start-up reports it.
        Ekyc.loggedIn();
        ((FaceCameraFragment) Ekyc.shown(face)).initVerificationCallback.onSuccess(Ekyc.TOKEN);

        // The card camera screen opens only after the face has been sent.
        Activity next = Ekyc.next(face);
        assertEquals(OCRCameraActivity.class, next.getClass());
        // A copy of the face is also kept on the device as face.jpg, encrypted with the screen's
        // key.
        assertNotNull(EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(face, "face.jpg"), face));
        // the service has the face cropped from the camera: skin in the middle, background at the edge
        byte[] jpeg = Files.readAllBytes(Ekyc.kept("selfie.jpg").toPath());
        Bitmap selfie = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The centre pixel must have red above 150.
        assertTrue(Color.red(selfie.getPixel(selfie.getWidth() / 2, selfie.getHeight() / 2)) > 150);
        // The pixel at (2, 2) must have red below 100.
        assertTrue(Color.red(selfie.getPixel(2, 2)) < 100);
    }

    @Test
    public void aPhoneWithoutFrontCameraReportsTheErrorAndSaysSo() throws Exception {
        // false here is the phone without a front camera.
        StandInCamera.install(RuntimeEnvironment.getApplication(), false);
        Activity face = Ekyc.faceCamera("E02", CardType.DRIVER_LICENSE, false);
        Ekyc.grantCamera();
        Ekyc.loggedIn();
        ((FaceCameraFragment) Ekyc.shown(face)).initVerificationCallback.onSuccess(Ekyc.TOKEN);

        assertTrue(Ekyc.await(face, () -> Ekyc.dialog(face) != null));
        assertEquals(face.getString(R.string.dlg_livecheck_err_msg_system_err), Ekyc.dialog(face));
        // the SDK reported the camera error to the service's log
        assertTrue(Ekyc.await(face, () -> Ekyc.kept("log.txt").isFile()));
        assertTrue(Files.readString(Ekyc.kept("log.txt").toPath()).contains("\"err_code\":\"F-AP0101-503\""));
        // Pressing OK on the error dialog finishes the screen.
        Ekyc.ok(face);
        assertTrue(face.isFinishing());
    }
}
