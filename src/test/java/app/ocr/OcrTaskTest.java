package app.ocr;

import static org.junit.Assert.assertEquals;

import com.seldevex.idverification.domain.value.common.CardType;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.document.model.DocumentSession;

/** The My Number card front read by OcrTask through the stand-in library and OCR server, from the account-opening card camera. */
@RunWith(RobolectricTestRunner.class)
public class OcrTaskTest {

    private static final Map<String, String> FRONT = Map.of("Name", "山田　太郎", "Address", "東京都新宿区西新宿2-8-1",
            "BirthDate", "昭和60年1月2日生", "Gender", "男", "Limitation", "2030年1月2日まで有効");

    @Test
    public void accountOpeningCameraPutsTheCardInTheSession() throws Exception {
        DocumentSession read = OcrScreens.accountCamera(CardType.MY_NUMBER_CARD, CardImages.card("MyNumberPersonalCard", FRONT));
        assertEquals("山田　太郎", read.getCheck("name").getValue());
        assertEquals("昭和60年1月2日　", read.getCheck("birth").getValue());
        assertEquals("男", read.getCheck("gender").getValue());
        assertEquals("1600023", read.getCheck("zipcode").getValue());
        assertEquals("東京都", read.getCheck("state").getValue());
        assertEquals("新宿区西新宿2ー8ー1", read.getCheck("city").getValue());
    }
}
