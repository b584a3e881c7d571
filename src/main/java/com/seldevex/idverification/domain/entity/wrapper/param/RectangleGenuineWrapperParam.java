/*
 * Holds a session token, a DetectionMode stored as documentType, and optional
 * RectangleGenuineOptions for a rectangle genuineness request. validate() checks the token, then
 * the mode, then the options, returning E200 to E205 for the first failure, or SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.domain.value.common.DetectionMode;
import com.seldevex.idverification.utils.RangeCheckUtil;

public class RectangleGenuineWrapperParam {

    private String sessionToken;

    private DetectionMode documentType;

    /**
     * May stay null, because validate treats the options as optional.
     */
    private RectangleGenuineOptions rectangleGenuineOptions;

    public DetectionMode getDocumentType() {
        return documentType;
    }

    public void setRectangleGenuineOptions(RectangleGenuineOptions rectangleGenuineOptions) {
        this.rectangleGenuineOptions = rectangleGenuineOptions;
    }

    public void setDocumentType(DetectionMode documentType) {
        this.documentType = documentType;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public RectangleGenuineOptions getRectangleGenuineOptions() {
        return rectangleGenuineOptions;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ResultCode validate() {

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E200;
        }

        if (this.documentType == null) {
            return ResultCode.E201;
        }

        // When the options are null, the four option checks are skipped, so a valid token and a
        // set documentType are enough for SUCCESS. When present, all four option fields must be
        // non-null; for example, a missing OCR type returns E203.
        if (this.rectangleGenuineOptions != null) {
            if (this.rectangleGenuineOptions.getGenuineType() == null) {
                return ResultCode.E202;
            }
            if (this.rectangleGenuineOptions.getOcrType() == null) {
                return ResultCode.E203;
            }
            if (this.rectangleGenuineOptions.getContradictionType() == null) {
                return ResultCode.E204;
            }
            if (this.rectangleGenuineOptions.getImageReturnType() == null) {
                return ResultCode.E205;
            }
        }

        return ResultCode.SUCCESS;
    }
}
