/*
 * Detection modes, each with a string code, chosen from a photo direction or a live-check type by
 * the two static factories.
 */
package com.seldevex.idverification.domain.value.common;

public enum DetectionMode {
    RECTANGLE_2D("2-1"),
    RECTANGLE_3D("2-4"),
    LIVE_CHECK("1-1"),
    ;

    private final String code;

    DetectionMode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * FRONT and BACK both give RECTANGLE_2D and THICKNESS gives RECTANGLE_3D; null comes back only
     * for a direction without a case, and a null argument throws NullPointerException at the
     * switch.
     */
    public static DetectionMode fromPhotoDirection(IdPhotoDirectionType direction) {
        switch (direction) {
            case FRONT: return DetectionMode.RECTANGLE_2D;
            case BACK: return DetectionMode.RECTANGLE_2D;
            case THICKNESS: return DetectionMode.RECTANGLE_3D;
        }
        return null;
    }

    /**
     * BLINK gives LIVE_CHECK; any constant added without a case here yields null.
     */
    public static DetectionMode fromLiveCheck(LiveCheckType liveCheck) {
        switch (liveCheck) {
            case BLINK: return DetectionMode.LIVE_CHECK;
        }
        return null;
    }
}
