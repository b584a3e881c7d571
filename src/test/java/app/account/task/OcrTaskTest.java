package app.account.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ocr.CardImages;
import app.ocr.OcrScreens;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.mynumber.activity.CameraActivity;

/** The QR code on the My Number card's back read by OcrTask, started by the My Number camera screen. */
@RunWith(RobolectricTestRunner.class)
public class OcrTaskTest {

    @Test
    public void myNumberCameraPutsTheNumberInTheSessionAndShowsIt() throws Exception {
        CameraActivity camera = OcrScreens.myNumberCamera(2, 1, CardImages.qr("111111111118"));
        assertEquals("111111111118", BaseActivity2.getSession().getAttributes().get("number"));
        assertTrue(AppStart.texts(camera).contains("1111 1111 1118"));
    }
}
