/*
 * Holds the two colors of the live-check guide view as public packed ARGB ints that callers may
 * overwrite: an opaque white background and an opaque circle color with red 85 and green 220.
 */
package com.seldevex.idverification.domain.entity.detection.param;

import android.graphics.Color;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.annotation.Keep;

@Keep
public class LiveCheckGuideViewSetting {
    public int backgroundColor = Color.argb(255, 255, 255, 255);
    public int circleColor = Color.argb(255, 85, 220, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B);
}
