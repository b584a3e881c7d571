/*
 * Carries only the session token for a commit request; validate() applies the same token length
 * check as CollateWrapperParam but reports a failure as E201, otherwise SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import androidx.annotation.Keep;

import com.seldevex.idverification.utils.RangeCheckUtil;

@Keep
public class CommitWrapperParam {

    /**
     * Stays null until setSessionToken runs; validate passes it to RangeCheckUtil as it is.
     */
    private String sessionToken;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public ResultCode validate() {

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E201;
        }

        return ResultCode.SUCCESS;
    }
}
