/*
 * Carries only the session token for a collate request; validate() applies the token length check
 * from RangeCheckUtil and reports a failure as E202, otherwise SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import androidx.annotation.Keep;

import com.seldevex.idverification.utils.RangeCheckUtil;

@Keep
public class CollateWrapperParam {

    /**
     * Has no initializer, so the token stays null until setSessionToken is called.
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
            return ResultCode.E202;
        }
        return ResultCode.SUCCESS;
    }
}
