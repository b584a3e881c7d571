/*
 * Holds a session token, image data as a string and its format. validate() returns E201 for a
 * token failing the length check, E202 for missing data, E203 for a missing format, or SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.utils.RangeCheckUtil;

public class ImageWrapperParam {

    private String sessionToken;

    /**
     * Kept as a String; validate only looks at whether it is null or empty.
     */
    private String imageData;

    private ImageFormatType imageFormat;

    public String getImageData() {
        return imageData;
    }

    public void setImageFormat(ImageFormatType imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public ImageFormatType getImageFormat() {
        return imageFormat;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ResultCode validate() {

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E201;
        }

        // Null and empty data are both rejected, but no length limit or content check follows, so
        // any non-empty string passes.
        if (imageData == null || imageData.equals("")) {
            return ResultCode.E202;
        }

        if (this.imageFormat == null) {
            return ResultCode.E203;
        }

        return ResultCode.SUCCESS;
    }

}
