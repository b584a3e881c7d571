package com.seldevex.idverification.domain.value.common;

import androidx.annotation.Keep;

/**
 * State of the live check in one frame.
 */
@Keep
public enum LiveCheckStatus {
    NO_FACE,
    STAND_BY,
    SHOOTING,
    REFLECTION,
    INVALID_PITCH_LOW,
    INVALID_PITCH_HIGH,
    INVALID_YAW_LEFT,
    INVALID_YAW_RIGHT,
    INVALID_EYE_ACCURACY,
    INVALID_PARTS_ACCURACY,
    SUCCESS,
}
