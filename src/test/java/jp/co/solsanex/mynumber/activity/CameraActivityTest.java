/*
 * Tests the card-photo screen under Robolectric. Each test builds CameraActivity from an intent
 * that picks the card's side and type, then hands it a photo through MyNumberScreens.shoot. That
 * call waits until the shutter is on, passes the bytes to the fragment's picture callback, and
 * returns once a message or the preview shows. The checks then read the session through
 * BaseActivity2.getSession(), the fragment shown in lytFragment, the alert's message and the
 * activity's result code.
 */
package jp.co.solsanex.mynumber.activity;

import static jp.co.solsanex.mynumber.activity.MyNumberScreens.dialog;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.screen;
import static jp.co.solsanex.mynumber.activity.MyNumberScreens.shoot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.mynumber.fragments.CameraFragment;
import app.mynumber.fragments.ShotPreviewFragment;
import app.ocr.CardImages;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/** The card photos (the camera screen as InitialActivity starts it): read by OCR, previewed and confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode decodes any bytes into a bitmap
public class CameraActivityTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so each test starts after the app's launch.
        AppStart.launch();
    }

    /** InitialActivity's intent: frontType 1 front / 2 back, mPhotoType 1 My Number card / 2 notification card. */
    private static CameraActivity camera(int frontType, int photoType) throws Exception {
        // MyNumberScreens.camera grants the camera permission and builds the activity through
        // setup(), so it is resumed when returned; camera(2, 1) is the back of a My Number card.
        return MyNumberScreens.camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("frontType", frontType).putExtra("mPhotoType", photoType));
    }

    /** The preview shows the number read; Next stays off until the box is ticked. */
    private static void numberConfirmedByTheBox(CameraActivity camera) {
        // NUMBER "123456789018" is shown in groups of four digits.
        assertEquals("1234 5678 9018", ((TextView) camera.findViewById(R.id.txtMyNumber)).getText().toString());
        assertFalse(camera.findViewById(R.id.btnHeadNext).isEnabled());
        // The click goes to the layout around the box, not to the box itself.
        camera.findViewById(R.id.lytCheckBox).performClick();
        assertTrue(camera.findViewById(R.id.btnHeadNext).isEnabled());
        camera.findViewById(R.id.btnHeadNext).performClick();
        // RESULT_OK is what InitialActivity receives when the photo is confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void frontIsPhotographedReadAndConfirmed() throws Exception {
        CameraActivity camera = camera(1, 1);
        // The shutter turns on once the camera's preview runs.
        assertFalse(camera.findViewById(R.id.btnShooting).isEnabled());
        // shoot fails its assertion if the shutter has not turned on within the wait.
        shoot(camera, CardImages.card("MyNumberPersonalCard", MyNumberScreens.FRONT));
        assertTrue(screen(camera) instanceof ShotPreviewFragment);
        java.util.Map<String, String> read = BaseActivity2.getSession().getAttributes();
        // The card's "昭和55年1月15日生" is kept with its last character turned into a full-width space,
        // and its address "東京都千代田区丸の内1-1" is split into addr1 and addr2, with the hyphen becoming
        // "ー"; the zip code comes as seven digits, though the card's text holds none.
        assertEquals("山田　太郎", read.get("name"));
        assertEquals("昭和55年1月15日　", read.get("birth"));
        assertEquals("1000005", read.get("zipcode"));
        assertEquals("東京都", read.get("addr1"));
        assertEquals("千代田区丸の内1ー1", read.get("addr2"));
        assertNotNull(BaseActivity2.getSession().getFrontImage());
        // The front's preview needs no box ticked: Next works at once.
        camera.findViewById(R.id.btnHeadNext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void backNumberIsReadAndConfirmedByTheBox() throws Exception {
        CameraActivity camera = camera(2, 1);
        shoot(camera, CardImages.qr(MyNumberScreens.NUMBER));
        assertEquals(MyNumberScreens.NUMBER, BaseActivity2.getSession().getAttributes().get("number"));
        assertNotNull(BaseActivity2.getSession().getBackImage());
        numberConfirmedByTheBox(camera);
    }

    @Test
    public void backNumberWithAWrongCheckDigitIsRefused() throws Exception {
        CameraActivity camera = camera(2, 1);
        // Differs from NUMBER only in its last digit.
        shoot(camera, CardImages.qr("123456789012"));
        assertEquals(camera.getString(R.string.my_cmn_dlg_ocr_read_err_msg), dialog());
        assertTrue(screen(camera) instanceof CameraFragment);
        // Nothing read from a refused photo reaches the session.
        assertNull(BaseActivity2.getSession().getAttributes().get("number"));
        // the camera is ready for another photo
        MyNumberScreens.await(() -> camera.findViewById(R.id.btnShooting).isEnabled());
        assertTrue(camera.findViewById(R.id.btnShooting).isEnabled());
    }

    @Test
    public void aPhotoThatCannotBeDecodedIsRefused() throws Exception {
        CameraActivity camera = camera(2, 1);
        // Three bytes are no JPEG; the NATIVE graphics mode makes their decoding fail.
        shoot(camera, new byte[]{1, 2, 3});
        // This is a different message from the OCR read error's, and the camera screen stays.
        assertEquals(camera.getString(R.string.high_err_sm), dialog());
        assertTrue(screen(camera) instanceof CameraFragment);
    }
}
