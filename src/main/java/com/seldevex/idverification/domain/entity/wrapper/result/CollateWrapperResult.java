/*
 * Carries a score and a message digest from a collation step and validates both into a result
 * code. The score can be set as an int or parsed from text. validate checks the score range first
 * and the digest length second, and returns at the first failure.
 */
package com.seldevex.idverification.domain.entity.wrapper.result;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.annotation.Keep;

import app.verification.result.ErrorCode;
import app.verification.error.ApiException;
import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.utils.RangeCheckUtil;

import java.math.BigDecimal;

@Keep
public class CollateWrapperResult {

    private int score;
    private String messageDigest;

    public String getMessageDigest() {
        return messageDigest;
    }

    public int getScore() {
        return score;
    }

    public void setMessageDigest(String messageDigest) {
        this.messageDigest = messageDigest;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScore(String score) throws ApiException {
        try {
            // BigDecimal accepts decimal text and intValue truncates it, so "87.9" becomes 87. Any
            // parse failure, including null text, is rethrown as an ApiException that carries the
            // raw string.
            this.score = new BigDecimal(score).intValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0601_251, e, score);
        }
    }

    public ResultCode validate() {
        try {
            // An out-of-range score is turned into an exception, so both a bad value and any
            // failure inside the check end in E251.
            if (RangeCheckUtil.isOutOfRange(score, 0,
                    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t)) {
                throw new Exception();
            }
        } catch (Exception e) {
            return ResultCode.E251;
        }
        // E252 needs both mismatch checks to be true, so a digest of length 0 or length 344
        // passes.
        if (RangeCheckUtil.isLengthMismatch(messageDigest, 0) && RangeCheckUtil.isLengthMismatch(messageDigest, 344)) {
            return ResultCode.E252;
        }
        return ResultCode.SUCCESS;
    }

}
