/*
 * Runnable posted on the controller's background thread that finishes a session by passing the
 * callback's ResultEntity, with its token already set, to notifySuccess.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

class GenuineTokenDispatcher implements java.lang.Runnable {
    final com.seldevex.idverification.domain.usecase.rectangle.GenuineTokenCallback callback;

    GenuineTokenDispatcher(com.seldevex.idverification.domain.usecase.rectangle.GenuineTokenCallback genuineTokenCallback) {
        this.callback = genuineTokenCallback;
    }

    @Override
    public void run() {
        this.callback.controller.notifySuccess(this.callback.entity);
    }
}
