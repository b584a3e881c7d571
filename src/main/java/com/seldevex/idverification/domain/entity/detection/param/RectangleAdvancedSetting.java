package com.seldevex.idverification.domain.entity.detection.param;

import androidx.annotation.Keep;

/**
 * Default thresholds in public fields. Nothing here checks their ranges, so callers write them
 * directly.
 */
@Keep
public class RectangleAdvancedSetting implements Cloneable {
    /**
     * 2D Card Area Threshold
     */
    public double cardAreaThreshold2d = 0.80;
    /**
     * 3D Card Area Threshold
     */
    public double cardAreaThreshold3d = 0.80;
    /**
     * Angle Threshold
     */
    public double angleThreshold = 3;
    /**
     * Under Threshold
     */
    public double underThreshold = 0.20;
    /**
     * Left Threshold
     */
    public double leftThreshold = 0.08;
    /**
     * Right Threshold
     */
    public double rightThreshold = 0.08;
}
