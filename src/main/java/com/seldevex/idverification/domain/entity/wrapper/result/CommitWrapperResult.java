/*
 * Holds the user ID, transaction ID and message digest of a commit step and validates two of them
 * into a result code. It checks the transaction ID length before the digest length and returns at
 * the first failure.
 */
package com.seldevex.idverification.domain.entity.wrapper.result;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.annotation.Keep;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.utils.RangeCheckUtil;

@Keep
public class CommitWrapperResult {

    private String userID;
    private String transactionID;
    private String messageDigest;

    public String getMessageDigest() {
        return messageDigest;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getUserID() {
        return userID;
    }

    public void setMessageDigest(String messageDigest) {
        this.messageDigest = messageDigest;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public ResultCode validate() {
        // The transaction ID uses the same length constant that CodeValidator applies to its three
        // strings.
        if (RangeCheckUtil.isLengthMismatch(transactionID,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E251;
        }
        // Both mismatches must hold for E252, so a digest of length 0 or 344 is accepted and any
        // other length fails.
        if (RangeCheckUtil.isLengthMismatch(messageDigest, 0) && RangeCheckUtil.isLengthMismatch(messageDigest, 344)) {
            return ResultCode.E252;
        }
        return ResultCode.SUCCESS;
    }

}
