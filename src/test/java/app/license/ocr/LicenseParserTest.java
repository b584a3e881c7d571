/*
 * Draws a driver licence photo from field texts, feeds it to the account opening's card camera and
 * checks the values the document session ends up holding. Some expected values differ from the
 * drawn text, so they also cover how the reader reshapes what it reads.
 */
package app.license.ocr;

import static org.junit.Assert.assertEquals;

import com.seldevex.idverification.domain.value.common.CardType;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.document.model.DocumentSession;
import app.ocr.CardImages;
import app.ocr.OcrScreens;

/** The driver licence front read by LicenseParser, started by the account opening's card camera. */
@RunWith(RobolectricTestRunner.class)
public class LicenseParserTest {

    @Test
    public void accountOpeningCameraPutsTheLicenceInTheSession() throws Exception {
        byte[] photo = CardImages.card("DriverLicense", Map.of("Name", "山田　太郎", "BirthDate", "昭和60年1月2日生",
                "Address", "東京都新宿区西新宿2-8-1", "Issue", "令和2年4月1日", "Limitation", "眼鏡等",
                "LicenseCode", "第123456789012号", "Commission", "東京都公安委員会"));
        DocumentSession read = OcrScreens.accountCamera(CardType.DRIVER_LICENSE, photo);
        assertEquals("山田　太郎", read.getCheck("name").getValue());
        // Drawn as 昭和60年1月2日生; the trailing 生 is not in the stored value.
        assertEquals("昭和60年1月2日", read.getCheck("birth").getValue());
        assertEquals("第123456789012号", read.getCheck("driver_license").getValue());
        // No postal code is among the drawn texts, so the program produces this value from what it
        // read.
        assertEquals("1600023", read.getCheck("zipcode").getValue());
        assertEquals("東京都", read.getCheck("state").getValue());
        // The prefecture goes to state and is dropped here, and the drawn hyphens come back as ー.
        assertEquals("新宿区西新宿2ー8ー1", read.getCheck("city").getValue());
    }
}
