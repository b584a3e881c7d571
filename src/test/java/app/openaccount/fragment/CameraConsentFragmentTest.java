/*
 * Drives the consent-form camera from the top screen to a kept photo. StandInCamera is installed
 * and shown the consent form picture, the consent screen is opened with the camera already
 * granted, and the next button leads to the camera fragment. A raw touch on the shutter takes the
 * shot, and the preview's next button ends the screen. The test then checks the encrypted photo
 * and the screen's result. The camera set-up lives in static state, so tearDown removes it after
 * every test.
 */
package app.openaccount.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowImageReader;

import app.account.form.EncryptedImageStore;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.ConsentCameraActivity;
import stubcamera.StandInCamera;

/**
 * The shadows route camera sessions and frames through StandInCamera, and native graphics mode
 * gives bitmaps real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class, ShadowImageReader.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraConsentFragmentTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so one test's camera set-up does not carry into the
        // next.
        StandInCamera.uninstall();
    }

    @Test
    public void consentFormPhotoIsKeptAndConfirmed() throws Exception {
        StandInCamera.install(RuntimeEnvironment.getApplication(), true);
        // Every frame the camera delivers shows this one picture.
        StandInCamera.look(StandInCamera.picture(Ekyc.picture("consent_form.png")));
        Activity top = Ekyc.top();
        Ekyc.grantCamera();
        Activity consent = AppStart.start(new Intent(top, ConsentCameraActivity.class));
        // Makes the image folder and encryption key here because this screen is started directly
        // rather than from a flow's home screen.
        Ekyc.home((BaseActivity) consent);
        consent.findViewById(R.id.btnID49Next).performClick();
        // Both conditions are awaited, so the shutter is pressed only once the camera fragment is
        // up and the button is enabled.
        assertTrue(Ekyc.await(consent, () -> Ekyc.shown(consent) instanceof CameraConsentFragment
                && consent.findViewById(R.id.btnShooting).isEnabled()));

        long now = SystemClock.uptimeMillis();
        // The shutter gets a bare ACTION_DOWN at (1, 1) rather than performClick, so a listener
        // that acts on touches sees the press.
        consent.findViewById(R.id.btnShooting).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(Ekyc.await(consent, () -> Ekyc.shown(consent) instanceof ShotPreviewFragment2));
        // The shot is kept as consent.jpg and must decrypt into a bitmap with the screen's key.
        assertNotNull(EncryptedImageStore.loadEncryptedBitmap(FileStorage.getFile(consent, "consent.jpg"), consent));
        consent.findViewById(R.id.btnHeadNext).performClick();
        // Confirming the preview finishes the screen with RESULT_OK.
        assertTrue(consent.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
    }
}
