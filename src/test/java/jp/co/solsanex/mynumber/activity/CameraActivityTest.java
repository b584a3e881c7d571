package jp.co.solsanex.mynumber.activity;

import static jp.co.solsanex.mynumber.activity.MyNumberScreens.dialog;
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

import java.util.Map;

import app.mynumber.fragments.CameraFragment;
import app.mynumber.fragments.ShotPreviewFragment;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.openaccount.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The card photos (the camera screen as InitialActivity starts it): read by OCR, previewed and confirmed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void start() throws Exception {
        AppStart.launch();
    }

    /** InitialActivity's intent: frontType 1 front / 2 back, mPhotoType 1 My Number card / 2 notification card. */
    private static CameraActivity camera(int frontType, int photoType) {
        return MyNumberScreens.camera(new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("frontType", frontType).putExtra("mPhotoType", photoType));
    }

    private static Object screen(CameraActivity camera) {
        return camera.getSupportFragmentManager().findFragmentById(R.id.lytFragment);
    }

    /** The preview shows the number read; Next stays off until the box is ticked. */
    private static void numberConfirmedByTheBox(CameraActivity camera) {
        assertEquals("1234 5678 9018", ((TextView) camera.findViewById(R.id.txtMyNumber)).getText().toString());
        assertFalse(camera.findViewById(R.id.btnHeadNext).isEnabled());
        camera.findViewById(R.id.lytCheckBox).performClick();
        assertTrue(camera.findViewById(R.id.btnHeadNext).isEnabled());
        camera.findViewById(R.id.btnHeadNext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
    }

    @Test
    public void frontIsReadByOcrIntoTheSessionAndConfirmed() throws Exception {
        CameraActivity camera = camera(1, 1);
        shoot(camera, "mynumber_card_front.jpg");
        Map<String, String> read = BaseActivity2.getSession().getAttributes();
        assertTrue(screen(camera) instanceof ShotPreviewFragment);
        assertEquals("東京都", read.get("addr1"));
        assertEquals("1000005", read.get("zipcode"));
        assertEquals("昭和55年1月15日　", read.get("birth"));
        assertTrue(read.get("name"), read.get("name").startsWith("山田　"));
        assertNotNull(BaseActivity2.getSession().getFrontImage());
        camera.findViewById(R.id.btnHeadNext).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());

        // The notification card's front holds the number: read with the card, confirmed by the box.
        camera = camera(1, 2);
        shoot(camera, "notification_card_front.jpg");
        read = BaseActivity2.getSession().getAttributes();
        assertEquals("123456789018", read.get("number"));
        assertEquals("東京都", read.get("addr1"));
        numberConfirmedByTheBox(camera);
    }

    @Test
    public void backNumberIsReadAndConfirmedByTheBox() throws Exception {
        CameraActivity camera = camera(2, 1);
        shoot(camera, "mynumber_card_back.jpg");
        assertEquals("123456789018", BaseActivity2.getSession().getAttributes().get("number"));
        assertNotNull(BaseActivity2.getSession().getBackImage());
        numberConfirmedByTheBox(camera);
    }
}
