package jp.co.talnotix.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OCR library's My Number check, made and called as the My Number camera screen does. */
// in the app's sandbox: the JVM loads a native library into one class loader only
@RunWith(RobolectricTestRunner.class)
public class IdreadTest {

    @Test
    public void checkDigitAcceptsValidNumbersAndRefusesWrongOnes() {
        idread ocrReader = new idread("");
        assertEquals(0, ocrReader.checkMyNumber("123456789018"));
        // remainder 1 (and 0): the check digit is 0
        assertEquals(0, ocrReader.checkMyNumber("123456789000"));
        assertEquals(0, ocrReader.checkMyNumber("123456789050"));
        assertNotEquals(0, ocrReader.checkMyNumber("123456789012"));
        assertNotEquals(0, ocrReader.checkMyNumber("123456789001"));
        assertNotEquals(0, ocrReader.checkMyNumber("12345678901"));
    }
}
