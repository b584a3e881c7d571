/*
 * Bundles the options for a live check: check type, image format, timeout, session token,
 * compression quality, guide position and size as fractions, a reflection-detection switch and a
 * nested guide color setting. Defaults apply until setters change them, and no setter checks
 * ranges. clone is shallow, so the copy shares the LiveCheckGuideViewSetting object with the
 * original, and a color changed through either shows in both.
 */
package com.seldevex.idverification.domain.entity.detection.param;

import androidx.annotation.Keep;

import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.domain.value.common.LiveCheckType;

/**
 * Parameters required for various detections
 */
@Keep
public class LiveCheckParam implements Cloneable {
    /**
     * Live check type
     */
    private LiveCheckType liveCheckType;
    /**
     * Image format for detection
     */
    private ImageFormatType imageFormatType;
    /**
     * Timeout Milli Second
     */
    private int timeoutMilliSec = 60 * 1000;
    /**
     * sessionToken
     */
    private String sessionToken;
    /**
     * Setting mainly about Layout
     */
    private LiveCheckGuideViewSetting liveCheckGuideViewSetting = new LiveCheckGuideViewSetting();
    /**
     * Image compression quality setting
     */
    private int compressionQuality = 85;

    /**
     * Guide Offset X (0.0 Left - 1.0 Right)
     */
    private double guideOffsetX = 0.5;

    /**
     * Guide Offset Y (0.0 Top - 1.0 Bottom)
     */
    private double guideOffsetY = 0.5;

    /**
     * Guide Size (0.0 smallest - 1.0 largest)
     */
    private double guideSizeRatio = 0.8;

    /**
     * Enable/Disable reflection detection function
     */
    private boolean isDetectReflection = false;

    /**
     * Defaults to 85, the same default as DetectionParam.
     */
    public int getCompressionQuality() {
        return compressionQuality;
    }
    public double getGuideOffsetX() {
        return guideOffsetX;
    }
    public double getGuideOffsetY() {
        return guideOffsetY;
    }
    public double getGuideSizeRatio() {
        return guideSizeRatio;
    }
    public ImageFormatType getImageFormatType() {
        return imageFormatType;
    }
    /**
     * Defaults to false, so reflection detection stays off until enabled.
     */
    public boolean getIsDetectReflection() {
        return isDetectReflection;
    }
    public LiveCheckGuideViewSetting getLiveCheckGuideViewSetting() {
        return liveCheckGuideViewSetting;
    }
    /**
     * Null until set, as are the image format type and session token.
     */
    public LiveCheckType getLiveCheckType() {
        return liveCheckType;
    }
    public String getSessionToken() {
        return sessionToken;
    }
    /**
     * Default 60 * 1000 = 60000 ms, that is 60 seconds.
     */
    public int getTimeoutMilliSec() {
        return timeoutMilliSec;
    }
    public void setCompressionQuality(int compressionQuality) {
        this.compressionQuality = compressionQuality;
    }
    public void setGuideOffsetX(double guideOffsetX) {
        this.guideOffsetX = guideOffsetX;
    }
    public void setGuideOffsetY(double guideOffsetY) {
        this.guideOffsetY = guideOffsetY;
    }
    public void setGuideSizeRatio(double guideSizeRatio) {
        this.guideSizeRatio = guideSizeRatio;
    }
    public void setImageFormatType(ImageFormatType imageFormatType) {
        this.imageFormatType = imageFormatType;
    }
    public void setIsDetectReflection(boolean isDetectReflection) {
        this.isDetectReflection = isDetectReflection;
    }
    /**
     * Replaces the shared color object; passing null makes the getter return null.
     */
    public void setLiveCheckGuideViewSetting(LiveCheckGuideViewSetting liveCheckGuideViewSetting) {
        this.liveCheckGuideViewSetting = liveCheckGuideViewSetting;
    }
    public void setLiveCheckType(LiveCheckType liveCheckType) {
        this.liveCheckType = liveCheckType;
    }
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
    public void setTimeoutMilliSec(int timeoutMillSec) {
        this.timeoutMilliSec = timeoutMillSec;
    }
    @Override
    public LiveCheckParam clone() {
        try {
            // Cannot fail while the class implements Cloneable, and the field values are copied
            // directly.
            return (LiveCheckParam) super.clone();
        } catch (CloneNotSupportedException e) {
            //Never be here
            return new LiveCheckParam();
        }
    }

}
