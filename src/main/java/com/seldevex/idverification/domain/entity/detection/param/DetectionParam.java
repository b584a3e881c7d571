/*
 * Bundles the inputs for a detection run: image format, mask type, card type, capture direction,
 * card Bitmap, session token, compression quality and three nested settings objects. Callers fill
 * it through setters, and clone gives a shallow copy. The copy shares the Bitmap and the nested
 * settings objects with the original, so adjusting a field inside the shared
 * RectangleGuideViewSetting through one copy also shows in the other.
 */
package com.seldevex.idverification.domain.entity.detection.param;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.domain.value.common.MaskType;

/**
 * Parameters required for various detections
 */
@Keep
public class DetectionParam implements Cloneable {
    /**
     * Image format for detection
     */
    private ImageFormatType imageFormatType;
    /**
     * Mask type
     */
    private MaskType maskType;
    /**
     * ID card type
     */
    private CardType cardType;
    /**
     * Capture type
     */
    private IdPhotoDirectionType idPhotoDirectionType;
    /**
     * card image
     */
    private Bitmap cardImage;
    /**
     * sessionToken
     */
    private String sessionToken;
    /**
     * additional setting for RectangleDetection
     */
    private RectangleGenuineOptions rectangleGenuineOptions = null;
    /**
     * Setting mainly about Layout
     */
    private RectangleGuideViewSetting rectangleGuideViewSetting = new RectangleGuideViewSetting();
    /**
     * Advanced settings(thresholds)
     */
    private RectangleAdvancedSetting mRectangleAdvancedSetting = new RectangleAdvancedSetting();

    /**
     * Image compression quality setting
     */
    private int compressionQuality = 85;

    public Bitmap getCardImage() {
        return cardImage;
    }
    public CardType getCardType() {
        return cardType;
    }
    /**
     * Defaults to 85; the setter accepts any int without a range check.
     */
    public int getCompressionQuality() {
        return compressionQuality;
    }
    public ImageFormatType getImageFormatType() {
        return imageFormatType;
    }
    public MaskType getMaskType() {
        return maskType;
    }
    /**
     * Null unless set, unlike the guide and advanced settings, which each instance creates with
     * their defaults.
     */
    public RectangleGenuineOptions getRectangleGenuineOptions() {
        return rectangleGenuineOptions;
    }
    /**
     * Returns the held instance, not a copy, so callers can adjust the guide settings in place.
     */
    public RectangleGuideViewSetting getRectangleGuideViewSetting() {
        return rectangleGuideViewSetting;
    }
    public String getSessionToken() {
        return sessionToken;
    }
    public void setCardImage(Bitmap cardImage) {
        this.cardImage = cardImage;
    }
    /**
     * Replaces the whole object; passing null makes getRectangleAdvancedSetting return null.
     */
    public void setRectangleAdvancedSetting(RectangleAdvancedSetting mRectangleAdvancedSetting) {
        this.mRectangleAdvancedSetting = mRectangleAdvancedSetting;
    }
    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }
    public void setCompressionQuality(int compressionQuality) {
        this.compressionQuality = compressionQuality;
    }
    public void setImageFormatType(ImageFormatType imageFormatType) {
        this.imageFormatType = imageFormatType;
    }
    public void setMaskType(MaskType maskType) {
        this.maskType = maskType;
    }
    public void setRectangleGenuineOptions(RectangleGenuineOptions rectangleGenuineOptions) {
        this.rectangleGenuineOptions = rectangleGenuineOptions;
    }
    public void setRectangleGuideViewSetting(RectangleGuideViewSetting rectangleGuideViewSetting) {
        this.rectangleGuideViewSetting = rectangleGuideViewSetting;
    }
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
    public RectangleAdvancedSetting getRectangleAdvancedSetting() {
        return mRectangleAdvancedSetting;
    }
    public IdPhotoDirectionType getIdPhotoDirectionType() {
        return idPhotoDirectionType;
    }

    public void setIdPhotoDirectionType(IdPhotoDirectionType idPhotoDirectionType) {
        this.idPhotoDirectionType = idPhotoDirectionType;
    }
    @Override
    public DetectionParam clone() {
        try {
            // super.clone copies every field at once, including enums and compressionQuality, so
            // fields added later are copied with no change here.
            return (DetectionParam) super.clone();
        } catch (CloneNotSupportedException e) {
            // Only reachable if the class stopped implementing Cloneable; rethrowing unchecked
            // keeps callers free of a try block.
            throw new RuntimeException("パラメータの複製に失敗しました。");
        }
    }

}
