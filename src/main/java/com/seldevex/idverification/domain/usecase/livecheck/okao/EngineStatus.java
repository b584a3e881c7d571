package com.seldevex.idverification.domain.usecase.livecheck.okao;

/**
 * State of the face engine after one frame; StatusMapper turns it into a LiveCheckStatus.
 */
public enum EngineStatus {
    NONE,
    NO_FACE,
    INVALID_EYE_ACCURACY,
    INVALID_PARTS_ACCURACY,
    INVALID_HIGH,
    INVALID_LOW,
    INVALID_RIGHT,
    INVALID_LEFT,
    SHOOTING,
}
