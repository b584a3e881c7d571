/*
 * Holds a code string and checks it, together with the current input and the next expected input,
 * against one shared length limit, returning the result code of the first string that fails or
 * SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.result;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.utils.RangeCheckUtil;

public class CodeValidator {

    private String code = "";

    public ResultCode validate(String previousInput, String currentInput, String nextExpected) {
        // All three checks use this one limit, so changing the constant changes every check
        // together.
        final int maxLength = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g;
        if (RangeCheckUtil.isLengthMismatch(currentInput, maxLength)) {
            return ResultCode.E251;
        }
        // This is the stored field, which starts as an empty string rather than null until setCode
        // replaces it.
        if (RangeCheckUtil.isLengthMismatch(code, maxLength)) {
            return ResultCode.E252;
        }
        if (RangeCheckUtil.isLengthMismatch(nextExpected, maxLength)) {
            return ResultCode.E253;
        }
        return ResultCode.SUCCESS;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
