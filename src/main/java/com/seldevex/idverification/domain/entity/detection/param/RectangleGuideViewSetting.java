/*
 * Holds the rectangle guide view's colors as public packed ARGB ints, plus an image alpha and a
 * contour line width. The constructor fills all of them, and callers may overwrite any field
 * directly.
 */
package com.seldevex.idverification.domain.entity.detection.param;

import android.graphics.Color;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.annotation.Keep;

@Keep
public class RectangleGuideViewSetting implements Cloneable {
    /**
     * Back Ground color
     */
    public int backGroundColor;
    /** Guide color */
    public int guideColor;
    /** Picture color */
    public int pictureColor;
    /** Contour color */
    public int contourColor;
    /** Under Line Ok color */
    public int underLineOkColor;
    /** Under Line Ng color */
    public int underLineNgColor;
    /** Default Image Alpha */
    public int defaultImageAlpha;
    /** Contour Line */
    public float contourLine;

    public RectangleGuideViewSetting() {
        // The value read here is reused as the background alpha and as the red and green parts of
        // the picture color.
        int p = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p;
        backGroundColor = Color.argb(p, 0, 0, 0);
        // All-zero ARGB, so the guide color starts fully transparent.
        guideColor = Color.argb(0, 0, 0, 0);
        pictureColor = Color.argb(255, p, p, 255);
        // Alpha 192 of 255 makes the contour red about three-quarters opaque.
        contourColor = Color.argb(192, 255, 0, 0);
        underLineOkColor = Color.argb(255, 0, 255, 0);
        underLineNgColor = Color.argb(255, 255, 0, 0);
        defaultImageAlpha = 180;
        contourLine = 12f;
    }
}
