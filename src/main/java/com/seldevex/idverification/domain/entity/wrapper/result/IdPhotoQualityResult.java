/*
 * Holds quality measurements of an ID photo, parsed from text by its setters: size, brightness,
 * sharpness, contrast, two rotation angles and glare. It validates them into a result code. Each
 * setter parses through BigDecimal and wraps a parse failure in an ApiException with its own error
 * code, so unreadable text fails at set time. validate checks the stored values in a fixed order
 * and returns the first failing code, E251 to E257. rotationY and glare are checked only for the
 * THICKNESS direction.
 */
package com.seldevex.idverification.domain.entity.wrapper.result;

import app.verification.result.ErrorCode;
import app.verification.error.ApiException;
import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.utils.RangeCheckUtil;

import java.math.BigDecimal;

public class IdPhotoQualityResult {
    private long imageSize;
    /**
     * Boxed Doubles stay null until set. validate passes them into new BigDecimal, which unboxes
     * them, so for brightness, sharpness and contrast a null ends in that field's catch and its
     * error code.
     */
    private Double brightness;
    private Double sharpness;
    private Double contrast;
    /**
     * Rotations are stored as whole degrees, because the setters truncate the parsed text.
     */
    private int rotationX;
    private int rotationY;
    private Double glare;

    public int getRotationY() {
        return rotationY;
    }

    public ResultCode validate(final IdPhotoDirectionType idPhotoDirectionType) {
        // The ratio bounds serve brightness, sharpness, contrast and glare. The degree bounds
        // below serve both rotations.
        final BigDecimal min = new BigDecimal("0.00");
        final BigDecimal max = new BigDecimal("1.00");
        final BigDecimal minDegree = new BigDecimal("0.00");
        final BigDecimal maxDegree = new BigDecimal("360.00");
        try {
//画像サイズ=0～9999999999
            if (RangeCheckUtil.isOutOfRange(imageSize, 0L, 9999999999L)) {
                // Throwing routes an out-of-range size into the same E251 as any failure inside
                // the check.
                throw new Exception();
            }
        } catch (Exception e) {
            return ResultCode.E251;
        }
        try {
//明度= 0.00～1.00
            if (RangeCheckUtil.isOutOfRange(new BigDecimal(brightness), min, max)) {
                // An out-of-range brightness and an unset, null brightness both end here as E252.
                throw new Exception();
            }
        } catch (Exception e) {
            return ResultCode.E252;
        }
        try {
//鮮明度= 0.00～1.00
            if (RangeCheckUtil.isOutOfRange(new BigDecimal(sharpness), min, max)) {
                throw new Exception();
            }
        } catch (Exception e) {
            return ResultCode.E253;
        }
        try {
//コントラスト= 0.00～1.00
            if (RangeCheckUtil.isOutOfRange(new BigDecimal(contrast), min, max)) {
                throw new Exception();
            }
        } catch (Exception e) {
            return ResultCode.E254;
        }
        try {
//縦ロール値= 0.00～360.00
            if (RangeCheckUtil.isOutOfRange(new BigDecimal(rotationX), minDegree, maxDegree)) {
                // rotationX is already an int, so a setter input of "359.9" is checked as 359.
                throw new Exception();
            }
        } catch (Exception e) {
            return ResultCode.E255;
        }
        // For any other direction, validate returns SUCCESS once rotationX has passed, without
        // looking at rotationY or glare.
        if (idPhotoDirectionType == IdPhotoDirectionType.THICKNESS) {
            try {
//横ロール値= 0.00～360.00
                if (RangeCheckUtil.isOutOfRange(new BigDecimal(rotationY), minDegree, maxDegree)) {
                    throw new Exception();
                }
            } catch (Exception e) {
                return ResultCode.E256;
            }
//最大反射光=0.00～1.00
            if (RangeCheckUtil.isOutOfRange(new BigDecimal(glare), min, max)) {
                return ResultCode.E257;
            }
        }
        return ResultCode.SUCCESS;
    }

    public void setRotationY(String rotationY) throws ApiException {
        try {
            // intValue truncates toward zero and does not fail on values outside int range, so
            // only null or unparsable text reaches the ApiException.
            this.rotationY = new BigDecimal(rotationY).intValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_256, e, rotationY);
        }
    }

    public int getRotationX() {
        return rotationX;
    }

    public void setRotationX(String rotationX) throws ApiException {
        try {
            this.rotationX = new BigDecimal(rotationX).intValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_255, e, rotationX);
        }
    }

    public Double getBrightness() {
        return brightness;
    }

    public void setBrightness(String brightness) throws ApiException {
        try {
            // doubleValue may round the decimal text, and text too large for a double becomes
            // infinity instead of an error. The range check then rejects it with E252.
            this.brightness = new BigDecimal(brightness).doubleValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_252, e, brightness);
        }
    }

    public Double getGlare() {
        return glare;
    }

    public void setGlare(String glare) throws ApiException {
        try {
            this.glare = new BigDecimal(glare).doubleValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_257, e, glare);
        }
    }

    public Double getContrast() {
        return contrast;
    }

    public void setContrast(String contrast) throws ApiException {
        try {
            this.contrast = new BigDecimal(contrast).doubleValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_254, e, contrast);
        }
    }

    public Double getSharpness() {
        return sharpness;
    }

    public void setSharpness(String sharpness) throws ApiException {
        try {
            this.sharpness = new BigDecimal(sharpness).doubleValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_253, e, sharpness);
        }
    }

    public long getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) throws ApiException {
        try {
            // longValue truncates, so "123.9" becomes 123. The long is needed because validate's
            // 9999999999 ceiling exceeds int range.
            this.imageSize = new BigDecimal(imageSize).longValue();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.E_AP0602_251, e, imageSize);
        }
    }
}
