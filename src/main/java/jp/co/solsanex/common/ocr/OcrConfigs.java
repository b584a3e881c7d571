/*
 * Supplies the basic OCR ServiceConfig, built fresh from literal values on each call.
 */
package jp.co.solsanex.common.ocr;

import android.content.Context;

import app.model.ServiceConfig;

public class OcrConfigs {
    public static ServiceConfig getBasicConfig(Context context) {
        // Uses the ten-argument constructor. Compared with the MyNumberOcrConfigs builders, it
        // passes 0 instead of 1 as the integer option and has neither the fifth endpoint nor the
        // trailing label.
        ServiceConfig basicConfig = new ServiceConfig(
                "YOUR_COMPANY_ID",
                "YOUR_API_KEY",
                "1",
                "0",
                0,
                "99999999",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getRecognition",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getNameKana",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getPostCode",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getAddressDivide"
        );

        return basicConfig;
    }
}
