/*
 * Photographs a notification card on the My Number camera screen, then checks both the number the
 * screen shows and the fields the read leaves in the session's attributes, each reshaped from what
 * the card carries.
 */
package app.ocr.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ocr.CardImages;
import app.ocr.OcrScreens;
import jp.co.solsanex.common.AppStart;
import jp.co.solsanex.mynumber.activity.BaseActivity2;
import jp.co.solsanex.mynumber.activity.CameraActivity;

/** The notification card read by CardReadTask, started by the My Number camera screen. */
@RunWith(RobolectricTestRunner.class)
public class CardReadTaskTest {

    @Test
    public void myNumberCameraPutsTheCardInTheSessionAndShowsTheNumber() throws Exception {
        byte[] photo = CardImages.card("MyNumberInfoCard", Map.of("Number1", "1234", "Number2", "5678", "Number3", "9018",
                "Name", "山田　太郎", "Birth", "昭和60年1月2日生", "Sex", "男", "Issue", "令和2年4月1日",
                "Address", "東京都新宿区西新宿2-8-1"));
        CameraActivity camera = OcrScreens.myNumberCamera(1, 2, photo);
        // On screen the three groups keep a space between them, so 1234, 5678 and 9018 show as
        // 1234 5678 9018.
        assertTrue(AppStart.texts(camera).contains("1234 5678 9018"));
        Map<String, String> read = BaseActivity2.getSession().getAttributes();
        // In the session the same groups are joined with no gap.
        assertEquals("123456789018", read.get("number"));
        assertEquals("山田　太郎", read.get("name"));
        // The trailing 生 of 昭和60年1月2日生 comes back as a full-width space.
        assertEquals("昭和60年1月2日　", read.get("birth"));
        // No postcode is among the card's fields, so 1600023 is filled in by the read from the
        // address.
        assertEquals("1600023", read.get("zipcode"));
        assertEquals("東京都", read.get("addr1"));
        // The address is split after 東京都, and each ASCII hyphen in 2-8-1 becomes ー.
        assertEquals("新宿区西新宿2ー8ー1", read.get("addr2"));
    }
}
