package com.seldevex.idverification.callbacks;

import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.value.common.LiveCheckStatus;
import com.seldevex.idverification.domain.value.common.ProgressType;

/**
 * Progress and result of a live check.
 */
public interface LiveCheckCallback {

    /**
     * A frame did not pass the check. Returning false stops the live check.
     */
    boolean onDetectionFailure(LiveCheckStatus status);

    /**
     * A frame passed the check.
     */
    void onDetectionSuccess();

    /**
     * Show (ON) or hide (OFF) the progress indicator.
     */
    void onProgress(ProgressType progressType);

    /**
     * The live check finished and its image was sent.
     */
    void onSuccess(ResultEntity result);

    /**
     * The live check stopped; code is the SDK error code string.
     */
    void onError(String code);
}
