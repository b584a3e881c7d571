/*
 * Holds two tokens, two integer timeouts and a RectangleGenuineOptions for a genuine-result call.
 * validate() checks them in declaration order and then the four option fields, returning E200
 * through E207 for the first failing item, or SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import androidx.annotation.Keep;

import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.utils.RangeCheckUtil;

@Keep
public class GenuineResultWrapperParam {

    private String sessionToken;
    private String genuineToken;
    /**
     * The int fields default to 0 when never set, and validate tests that default like any other
     * value.
     */
    private int pollingTimeout;
    private int timeoutLimit;
    private RectangleGenuineOptions rectangleGenuineOptions;

    public String getSessionToken() {
        return sessionToken;
    }

    public String getGenuineToken() {
        return genuineToken;
    }

    public int getPollingTimeout() {
        return this.pollingTimeout;
    }

    public int getTimeoutLimit() {
        return timeoutLimit;
    }

    public void setGenuineToken(String genuineToken) {
        this.genuineToken = genuineToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setPollingTimeout(int pollingTimeout) {
        this.pollingTimeout = pollingTimeout;
    }

    public void setTimeoutLimit(int timeoutLimit) {
        this.timeoutLimit = timeoutLimit;
    }

    public RectangleGenuineOptions getRectangleGenuineOptions() {
        return rectangleGenuineOptions;
    }

    public void setRectangleGenuineOptions(RectangleGenuineOptions rectangleGenuineOptions) {
        this.rectangleGenuineOptions = rectangleGenuineOptions;
    }

    public ResultCode validate() {

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E200;
        }

        // The genuine token is held to the same length constant as the session token.
        if (RangeCheckUtil.isLengthMismatch(this.genuineToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E201;
        }

        // The polling timeout must fall within 0 to 300 as RangeCheckUtil judges it. The timeout
        // limit below uses an imported upper bound instead of a literal.
        if (RangeCheckUtil.isOutOfRange(this.pollingTimeout, 0, 300)) {
            return ResultCode.E202;
        }

        if (RangeCheckUtil.isOutOfRange(this.timeoutLimit, 0,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M)) {
            return ResultCode.E203;
        }

        // The options object must be set before validate is called, because its getters are read
        // here without a null test on the object itself. Each null getter result maps to its own
        // code, from E204 to E207.
        if (this.rectangleGenuineOptions.getGenuineType() == null) {
            return ResultCode.E204;
        }

        if (this.rectangleGenuineOptions.getOcrType() == null) {
            return ResultCode.E205;
        }

        if (this.rectangleGenuineOptions.getContradictionType() == null) {
            return ResultCode.E206;
        }

        if (this.rectangleGenuineOptions.getImageReturnType() == null) {
            return ResultCode.E207;
        }

        return ResultCode.SUCCESS;
    }
}
