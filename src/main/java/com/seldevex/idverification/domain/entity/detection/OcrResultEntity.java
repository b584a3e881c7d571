/*
 * Carries one OCR step's output: a card-size trimmed Bitmap, the OCR results as a string-to-string
 * map, and a continuable flag. Setters store the given references, so the map and Bitmap stay
 * shared with the caller.
 */
package com.seldevex.idverification.domain.entity.detection;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class OcrResultEntity {
    /**
     * cardSizeTrimImage
     */
    private Bitmap cardSizeTrimImage = null;
    /**
     * ocrResults
     */
    private Map<String, String> ocrResults;

    public Bitmap getCardSizeTrimImage() {
        return cardSizeTrimImage;
    }

    public Map<String, String> getOcrResults() {
        return ocrResults;
    }

    /**
     * Starts true, so a result counts as continuable until setContinuable(false) is called.
     */
    private boolean isContinuable = true;

    public boolean isContinuable() {
        return isContinuable;
    }
    public void setCardSizeTrimImage(Bitmap cardSizeTrimImage) {
        this.cardSizeTrimImage = cardSizeTrimImage;
    }
    public void setContinuable(boolean continuable) {
        isContinuable = continuable;
    }
    public void setOcrResults(Map<String, String> ocrResults) {
        this.ocrResults = ocrResults;
    }
}
