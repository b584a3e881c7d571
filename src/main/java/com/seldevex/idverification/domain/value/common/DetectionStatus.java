package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

/**
 * State of the card detection in one frame.
 */
@Keep
public enum DetectionStatus {
    NOT_DETECT,
    OUT_OF_GUIDE,
    TOO_SMALL,
    REFLECTION,
    BOTTOM_POS_NG,
    TOO_FLAT,
    TOO_STEEP,
    SUCCESS,
}
