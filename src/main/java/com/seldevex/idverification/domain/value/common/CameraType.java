/*
 * Maps the two camera sides to the camera2 LENS_FACING constants; @Keep keeps the names through
 * code shrinking.
 */
package com.seldevex.idverification.domain.value.common;

import android.hardware.camera2.CameraMetadata;

import androidx.annotation.Keep;

@Keep
public enum  CameraType {
    FRONT,
    BACK;

    public int getLensFacing() {
        switch (this) {
            case FRONT:
                return CameraMetadata.LENS_FACING_FRONT;
            case BACK:
                return CameraMetadata.LENS_FACING_BACK;
        }
        // Not reached for FRONT or BACK; required because the compiler does not treat the enum
        // switch as covering every path.
        throw new IllegalStateException("Unknown enum type.");
    }
}
