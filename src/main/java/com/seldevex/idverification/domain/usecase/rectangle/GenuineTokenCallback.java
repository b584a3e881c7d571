/*
 * Receives the outcome of the final submission. On success it stores the token in the ResultEntity
 * and hands completion to the controller's background thread through GenuineTokenDispatcher. On
 * error it ends the session with the server's own code, unlogged, and on failure with the
 * E_AP0201_510 or E_AP0204_510 code.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import app.verification.result.ErrorCode;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.detection.ResultEntity;

class GenuineTokenCallback implements ApiWrapperCallback<String> {
    final DetectionController controller;
    final ResultEntity entity;

    GenuineTokenCallback(DetectionController detectionController, ResultEntity resultEntity) {
        this.controller = detectionController;
        this.entity = resultEntity;
    }

    @Override
    public void onSuccess(String str) {
        this.entity.setGenuineToken(str);
        this.controller.backgroundHandler.post(new GenuineTokenDispatcher(this));
    }

    @Override
    public void onError(String str) {
        this.controller.handleError(str, str, false);
    }

    @Override
    public void onFailure(String str) {
        this.controller.handleError(ErrorCode.E_AP0201_510.getCodeString(), ErrorCode.E_AP0204_510.getCodeString(), true);
    }
}
