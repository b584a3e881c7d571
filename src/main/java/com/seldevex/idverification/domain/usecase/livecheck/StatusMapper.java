/*
 * Converts the engine's result code into the matching liveness status. Values without a case fall
 * to STAND_BY.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

import com.seldevex.idverification.domain.usecase.livecheck.okao.EngineStatus;
import com.seldevex.idverification.domain.value.common.LiveCheckStatus;

class StatusMapper {
    LiveCheckStatus map(EngineStatus resultCode) {
        // A null code throws NullPointerException, as switching on a null enum does.
        switch(resultCode) {
            case NO_FACE:
                return(LiveCheckStatus.NO_FACE);
            case INVALID_LOW:
                return(LiveCheckStatus.INVALID_PITCH_LOW);
            case INVALID_HIGH:
                return(LiveCheckStatus.INVALID_PITCH_HIGH);
            case INVALID_LEFT:
                return(LiveCheckStatus.INVALID_YAW_LEFT);
            case INVALID_RIGHT:
                return(LiveCheckStatus.INVALID_YAW_RIGHT);
            case INVALID_EYE_ACCURACY:
                return(LiveCheckStatus.INVALID_EYE_ACCURACY);
            case INVALID_PARTS_ACCURACY:
                return(LiveCheckStatus.INVALID_PARTS_ACCURACY);
            case SHOOTING:
                return(LiveCheckStatus.SHOOTING);
            default:
                return(LiveCheckStatus.STAND_BY);
        }
    }
}
