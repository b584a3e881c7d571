/*
 * Mutable holder for one detection result: a token string, the original image and two trimmed
 * images as byte arrays, the OCR map, guide corner points and an orientation. Getters and setters
 * pass the same array, map and Point references through without copying, so a caller that edits a
 * returned array changes this entity too.
 */
package com.seldevex.idverification.domain.entity.detection;

import android.graphics.Point;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class ResultEntity {
    /**
     * genuineToken
     */
    private String genuineToken;
    /**
     * originalImage
     */
    private byte[] originalImage;
    /**
     * guideTrimImage
     * カードガイド枠でトリミングされた画像
     */
    private byte[] guideTrimImage;
    /**
     * cardSizeTrimImage
     * カードサイズでトリミングされた画像
     */
    private byte[] cardSizeTrimImage;
    /**
     * ocrResults
     */
    private Map<String, String> ocrResults;
    /**
     * guidePoint
     * 四角保証の頂点座標
     */
    private Point[] guidePoint;
    /**
     * imageOrientation
     * 写真の回転角
     */
    private int imageOrientation;

    /**
     * The array and map fields stay null until set; getters return null, not empty values.
     */
    public byte[] getCardSizeTrimImage() {
        return cardSizeTrimImage;
    }
    public String getGenuineToken() {
        return genuineToken;
    }
    public Point[] getGuidePoint() {
        return guidePoint;
    }
    public byte[] getGuideTrimImage() {
        return guideTrimImage;
    }
    /**
     * Reads 0 when never set, the int default.
     */
    public int getImageOrientation() {
        return imageOrientation;
    }
    public Map<String, String> getOcrResults() {
        return ocrResults;
    }
    public byte[] getOriginalImage() {
        return originalImage;
    }
    public void setCardSizeTrimImage(byte[] cardSizeTrimImage) {
        this.cardSizeTrimImage = cardSizeTrimImage;
    }
    public void setGenuineToken(String genuineToken) {
        this.genuineToken = genuineToken;
    }
    /**
     * Keeps the caller's array itself, so later edits to its Point objects show here.
     */
    public void setGuidePoint(Point[] location) {
        guidePoint = location;
    }
    public void setGuideTrimImage(byte[] guideTrimImage) {
        this.guideTrimImage = guideTrimImage;
    }
    public void setImageOrientation(int imageOrientation) {
        this.imageOrientation = imageOrientation;
    }
    public void setOcrResults(Map<String, String> ocrResults) {
        this.ocrResults = ocrResults;
    }
    public void setOriginalImage(byte[] originalImage) {
        this.originalImage = originalImage;
    }
}
