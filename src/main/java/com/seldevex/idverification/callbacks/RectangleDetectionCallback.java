package com.seldevex.idverification.callbacks;

import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.value.common.DetectionStatus;
import com.seldevex.idverification.domain.value.common.ProgressType;

/**
 * Progress and result of a card detection.
 */
public interface RectangleDetectionCallback {

    /**
     * A frame did not pass the detection. Returning false stops the detection.
     */
    boolean onDetectionFailure(DetectionStatus status);

    /**
     * The card was detected and held steady.
     */
    void onDetectionSuccess();

    /**
     * Show (ON) or hide (OFF) the progress indicator.
     */
    void onProgress(ProgressType progressType);

    /**
     * The card images were taken and sent.
     */
    void onSuccess(ResultEntity result);

    /**
     * The detection stopped; code is the SDK error code string.
     */
    void onError(String code);
}
