/*
 * Builds fixed OCR service settings for two card kinds. Each static method builds a new
 * ServiceConfig from literal values on every call, so callers get separate instances and nothing
 * is cached or shared. The two methods pass identical arguments except the final label string.
 */
package jp.co.solsanex.common.ocr;

import android.content.Context;

import app.model.ServiceConfig;

public class MyNumberOcrConfigs {
    public static ServiceConfig getMyNumberPersonalCardConfig(Context context) {
        // Uses twelve arguments: the same ten kinds of values as OcrConfigs.getBasicConfig, with 1
        // instead of 0 as the integer option, plus a fifth endpoint and a trailing label string.
        ServiceConfig myNumberPersonalCardConfig = new ServiceConfig(
                "YOUR_COMPANY_ID",
                "YOUR_API_KEY",
                "1",
                "0",
                1,
                "99999999",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getRecognition",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getNameKana",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getPostCode",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getAddressDivide",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getDefinition2",
                "MyNumberPersonalCard"
        );

        return myNumberPersonalCardConfig;
    }

    public static ServiceConfig getMyNumberInfoCardConfig(Context context) {
        // Differs from the personal card config only in its last argument, so a change to any
        // shared value has to be made in both methods.
        ServiceConfig myNumberInfoCardConfig = new ServiceConfig(
                "YOUR_COMPANY_ID",
                "YOUR_API_KEY",
                "1",
                "0",
                1,
                "99999999",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getRecognition",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getNameKana",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getPostCode",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getAddressDivide",
                "https://dataentry.eiplaza.com/ExpCloud/ExpIdRead/getDefinition2",
                "MyNumberInfoCard"
        );

        return myNumberInfoCardConfig;
    }
}
