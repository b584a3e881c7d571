/*
 * Holds a session token, photo direction, image rotation, and pixel width and height for an ID
 * photo request. validate() checks them in that order and returns the first failing code (E202,
 * then E204 through E207) or SUCCESS.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageRotation;
import com.seldevex.idverification.utils.RangeCheckUtil;

public class IdPhotoWrapperParam {

    private String sessionToken;

    private IdPhotoDirectionType directionType;

   /**
    * Despite its name, this holds an ImageRotation, and validate only requires it to be non-null.
    */
   private ImageRotation photoInfo;

    /**
     * Width and height default to 0 and must each lie within 0 to 99999 as
     * RangeCheckUtil.isOutOfRange judges it.
     */
    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public void setDirectionType(IdPhotoDirectionType directionType) {
        this.directionType = directionType;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setPhotoInfo(ImageRotation photoInfo) {
        this.photoInfo = photoInfo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public ImageRotation getPhotoInfo() {
        return photoInfo;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public IdPhotoDirectionType getDirectionType() {
        return directionType;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ResultCode validate() {

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E202;
        }

        // Direction and rotation are checked only for presence; their values are not compared
        // here.
        if (this.directionType == null) {
            return ResultCode.E204;
        }

        if (this.photoInfo == null) {
            return ResultCode.E205;
        }

        if (RangeCheckUtil.isOutOfRange(this.width, 0, 99999)) {
            return ResultCode.E206;
        }

        if (RangeCheckUtil.isOutOfRange(this.height, 0, 99999)) {
            return ResultCode.E207;
        }

        return ResultCode.SUCCESS;
    }

}
