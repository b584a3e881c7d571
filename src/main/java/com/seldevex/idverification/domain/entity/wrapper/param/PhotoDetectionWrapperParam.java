/*
 * Gathers the data for one detected card photo: session token, direction, file size, image data
 * and format, the crop, face, edge and inner rectangles, size ratios, angles, card type and
 * optional rectangle options. validate() checks them in a fixed order and returns the first
 * failing ResultCode or SUCCESS. It also rewrites fields the direction does not use: THICKNESS
 * zeroes the crop, edge and inner rectangles, non-FRONT directions clear the face, and
 * non-THICKNESS directions zero the thickness values. Getters called after validate therefore see
 * these rewritten values.
 */
package com.seldevex.idverification.domain.entity.wrapper.param;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.utils.RangeCheckUtil;

import java.math.BigDecimal;

public class PhotoDetectionWrapperParam {

    private String sessionToken;

    private IdPhotoDirectionType directionType;

    /**
     * A long, which lets validate's upper bound of 9999999999 exceed the int range.
     */
    private long fileSize;

    private String imageData;

    private ImageFormatType imageFormat;

    /**
     * The three ratios are boxed Doubles. validate converts each with BigDecimal.valueOf, so each
     * must be set before validate reaches it, or unboxing a null throws NullPointerException.
     */
    private Double ratioWidth;

    private Double ratioHeight;

    private Double ratioArea;

    /**
     * Whole degrees; validate compares it as a BigDecimal against 0.00 to 360.00.
     */
    private int angle;

    /**
     * Edge and inner bounds are checked only for non-THICKNESS directions and reset to 0
     * otherwise.
     */
    private int edgeLeft;

    private int edgeTop;

    private int edgeRight;

    private int edgeBottom;

    private int innerLeft;

    private int innerTop;

    private int innerRight;

    private int innerBottom;

    /**
     * thicknessAngle and thicknessRatio apply only to THICKNESS photos; validate zeroes them for
     * every other direction.
     */
    private int thicknessAngle;

    private Double thicknessRatio;

    /**
     * Crop bounds are checked for non-THICKNESS directions and zeroed for THICKNESS.
     */
    private int cropLeft;

    private int cropTop;

    private int cropRight;

    private int cropBottom;

    private CardType cardType;

    /**
     * The face name and rectangle are required only when the direction is FRONT, and cleared
     * otherwise.
     */
    private String faceName;

    private int faceLeft;

    private int faceTop;

    private int faceRight;

    private int faceBottom;

    /**
     * Optional: a null value skips the last group of checks.
     */
    private RectangleGenuineOptions rectangleGenuineOptions;

    public int getInnerLeft() {
        return innerLeft;
    }

    public int getInnerTop() {
        return innerTop;
    }

    public int getEdgeRight() {
        return edgeRight;
    }

    public int getEdgeBottom() {
        return edgeBottom;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public int getCropTop() {
        return cropTop;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setRatioWidth(Double ratioWidth) {
        this.ratioWidth = ratioWidth;
    }

    public void setDirectionType(IdPhotoDirectionType directionType) {
        this.directionType = directionType;
    }

    public void setImageFormat(ImageFormatType imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setRectangleGenuineOptions(RectangleGenuineOptions rectangleGenuineOptions) {
        this.rectangleGenuineOptions = rectangleGenuineOptions;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setThicknessAngle(int thicknessAngle) {
        this.thicknessAngle = thicknessAngle;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getCropLeft() {
        return cropLeft;
    }

    public void setThicknessRatio(Double thicknessRatio) {
        this.thicknessRatio = thicknessRatio;
    }

    public void setFaceName(String faceName) {
        this.faceName = faceName;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getCropRight() {
        return cropRight;
    }

    public void setRatioArea(Double ratioArea) {
        this.ratioArea = ratioArea;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setInnerRight(int innerRight) {
        this.innerRight = innerRight;
    }

    public int getCropBottom() {
        return cropBottom;
    }

    public void setRatioHeight(Double ratioHeight) {
        this.ratioHeight = ratioHeight;
    }

    public void setInnerBottom(int innerBottom) {
        this.innerBottom = innerBottom;
    }

    public void setEdgeLeft(int edgeLeft) {
        this.edgeLeft = edgeLeft;
    }

    public int getThicknessAngle() {
        return thicknessAngle;
    }

    public void setEdgeTop(int edgeTop) {
        this.edgeTop = edgeTop;
    }

    public int getAngle() {
        return angle;
    }

    public void setFaceTop(int faceTop) {
        this.faceTop = faceTop;
    }

    public Double getRatioWidth() {
        return ratioWidth;
    }

    public void setFaceLeft(int faceLeft) {
        this.faceLeft = faceLeft;
    }

    public Double getThicknessRatio() {
        return thicknessRatio;
    }

    public void setFaceRight(int faceRight) {
        this.faceRight = faceRight;
    }

    public Double getRatioArea() {
        return ratioArea;
    }

    public void setFaceBottom(int faceBottom) {
        this.faceBottom = faceBottom;
    }

    public Double getRatioHeight() {
        return ratioHeight;
    }

    public void setInnerLeft(int innerLeft) {
        this.innerLeft = innerLeft;
    }

    public IdPhotoDirectionType getDirectionType() {
        return directionType;
    }

    public void setInnerTop(int innerTop) {
        this.innerTop = innerTop;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setEdgeRight(int edgeRight) {
        this.edgeRight = edgeRight;
    }

    public String getImageData() {
        return imageData;
    }

    public void setEdgeBottom(int edgeBottom) {
        this.edgeBottom = edgeBottom;
    }

    public ImageFormatType getImageFormat() {
        return imageFormat;
    }

    public void setCropTop(int cropTop) {
        this.cropTop = cropTop;
    }

    public int getInnerRight() {
        return innerRight;
    }

    public void setCropLeft(int cropLeft) {
        this.cropLeft = cropLeft;
    }

    public int getInnerBottom() {
        return innerBottom;
    }

    public void setCropRight(int cropRight) {
        this.cropRight = cropRight;
    }

    public int getEdgeLeft() {
        return edgeLeft;
    }

    public void setCropBottom(int cropBottom) {
        this.cropBottom = cropBottom;
    }

    public int getEdgeTop() {
        return edgeTop;
    }

    public String getFaceName() {
        return faceName;
    }

    public int getFaceTop() {
        return faceTop;
    }

    public int getFaceLeft() {
        return faceLeft;
    }

    public int getFaceRight() {
        return faceRight;
    }

    public int getFaceBottom() {
        return faceBottom;
    }

    public long getFileSize() {
        return fileSize;
    }

    public RectangleGenuineOptions getRectangleGenuineOptions() {
        return rectangleGenuineOptions;
    }

    public ResultCode validate() {

        // BigDecimal bounds make the ratio and angle checks decimal comparisons: ratios must lie
        // in 0.00 to 1.00 and angles in 0.00 to 360.00.
        BigDecimal minValue = new BigDecimal("0.00");
        BigDecimal maxValue = new BigDecimal("1.00");
        BigDecimal minAngle = new BigDecimal("0.00");
        BigDecimal maxAngle = new BigDecimal("360.00");

        if (RangeCheckUtil.isLengthMismatch(this.sessionToken,
                MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
            return ResultCode.E200;
        }

        if (directionType == null) {
            return ResultCode.E202;
        }

        if (RangeCheckUtil.isOutOfRange(this.fileSize, 0L, 9999999999L)) {
            return ResultCode.E203;
        }

        if (imageData == null || imageData.equals("")) {
            return ResultCode.E204;
        }

        // Card type is checked fifth but reports E229, so from here on the codes do not follow the
        // check order.
        if (cardType == null) {
            return ResultCode.E229;
        }

        // For THICKNESS the crop rectangle is overwritten with zeros rather than checked, so
        // whatever the caller set is discarded.
        if (directionType == IdPhotoDirectionType.THICKNESS) {
            cropLeft = 0;
            cropTop = 0;
            cropRight = 0;
            cropBottom = 0;
        } else {
            if (RangeCheckUtil.isOutOfRange(cropLeft, 0, 99999)) {
                return ResultCode.E205;
            }

            if (RangeCheckUtil.isOutOfRange(cropTop, 0, 99999)) {
                return ResultCode.E206;
            }

            if (RangeCheckUtil.isOutOfRange(cropRight, 0, 99999)) {
                return ResultCode.E207;
            }

            if (RangeCheckUtil.isOutOfRange(cropBottom, 0, 99999)) {
                return ResultCode.E208;
            }
        }

        // Only FRONT requires a face. An empty or null name returns E209 before any face
        // coordinate is looked at; the four coordinates then map to E225 through E228.
        if (directionType == IdPhotoDirectionType.FRONT) {
            if (faceName == null || faceName.equals("")) {
                return ResultCode.E209;
            } else {
                if (RangeCheckUtil.isOutOfRange(faceLeft, 0, 99999)) {
                    return ResultCode.E225;
                }

                if (RangeCheckUtil.isOutOfRange(faceTop, 0, 99999)) {
                    return ResultCode.E226;
                }

                if (RangeCheckUtil.isOutOfRange(faceRight, 0, 99999)) {
                    return ResultCode.E227;
                }

                if (RangeCheckUtil.isOutOfRange(faceBottom, 0, 99999)) {
                    return ResultCode.E228;
                }
            }
        } else {
            // Every non-FRONT direction, THICKNESS included, clears the face data whatever was
            // set.
            faceName = "";
            faceLeft = 0;
            faceTop = 0;
            faceRight = 0;
            faceBottom = 0;
        }

        // On reaching this point, a THICKNESS photo already has its crop zeroed and its face
        // cleared. A null format returns E210 before the edge and inner fields below are zeroed,
        // so an early return leaves the object only partly rewritten.
        if (this.imageFormat == null) {
            return ResultCode.E210;
        }

        // Each ratio must lie in 0.00 to 1.00; for example, a ratioWidth of 0.85 passes, while 1.2
        // returns E211.
        if (RangeCheckUtil.isOutOfRange(BigDecimal.valueOf(this.ratioWidth), minValue, maxValue)) {
            return ResultCode.E211;
        }

        if (RangeCheckUtil.isOutOfRange(BigDecimal.valueOf(this.ratioHeight), minValue, maxValue)) {
            return ResultCode.E212;
        }

        if (RangeCheckUtil.isOutOfRange(BigDecimal.valueOf(this.ratioArea), minValue, maxValue)) {
            return ResultCode.E213;
        }

        // angle is an int, so it is compared as a whole number; how the boundary value 360 is
        // handled depends on RangeCheckUtil.
        if (RangeCheckUtil.isOutOfRange(BigDecimal.valueOf(this.angle), minAngle, maxAngle)) {
            return ResultCode.E214;
        }

        // Thickness values are validated only for THICKNESS. Other directions get thicknessAngle 0
        // and thicknessRatio 0.0, so getThicknessRatio then returns a non-null value.
        if (directionType == IdPhotoDirectionType.THICKNESS) {
            if (RangeCheckUtil.isOutOfRange(BigDecimal.valueOf(this.thicknessAngle), minAngle, maxAngle)) {
                return ResultCode.E215;
            }
            if (RangeCheckUtil.isOutOfRange(BigDecimal.valueOf(this.thicknessRatio), minValue, maxValue)) {
                return ResultCode.E216;
            }
        } else {
            thicknessAngle = 0;
            thicknessRatio = 0.0;
        }

        // Edge and inner rectangles follow the crop rule: zeroed for THICKNESS, and otherwise
        // checked against 0 to 99999, mapping to E217 through E224 in left, top, right, bottom
        // order.
        if (directionType == IdPhotoDirectionType.THICKNESS) {
            edgeLeft = 0;
            edgeTop = 0;
            edgeRight = 0;
            edgeBottom = 0;
            innerLeft = 0;
            innerTop = 0;
            innerRight = 0;
            innerBottom = 0;

        } else {

            if (RangeCheckUtil.isOutOfRange(edgeLeft, 0, 99999)) {
                return ResultCode.E217;
            }

            if (RangeCheckUtil.isOutOfRange(edgeTop, 0, 99999)) {
                return ResultCode.E218;
            }

            if (RangeCheckUtil.isOutOfRange(edgeRight, 0, 99999)) {
                return ResultCode.E219;
            }

            if (RangeCheckUtil.isOutOfRange(edgeBottom, 0, 99999)) {
                return ResultCode.E220;
            }

            if (RangeCheckUtil.isOutOfRange(innerLeft, 0, 99999)) {
                return ResultCode.E221;
            }

            if (RangeCheckUtil.isOutOfRange(innerTop, 0, 99999)) {
                return ResultCode.E222;
            }

            if (RangeCheckUtil.isOutOfRange(innerRight, 0, 99999)) {
                return ResultCode.E223;
            }

            if (RangeCheckUtil.isOutOfRange(innerBottom, 0, 99999)) {
                return ResultCode.E224;
            }

        }

        // When options are present, all four of their fields must be non-null, mapping to E230
        // through E233; a null options object passes.
        if (rectangleGenuineOptions != null) {

            if (rectangleGenuineOptions.getGenuineType() == null) {
                return ResultCode.E230;
            }

            if (rectangleGenuineOptions.getOcrType() == null) {
                return ResultCode.E231;
            }

            if (rectangleGenuineOptions.getContradictionType() == null) {
                return ResultCode.E232;
            }

            if (rectangleGenuineOptions.getImageReturnType() == null) {
                return ResultCode.E233;
            }
        }

        return ResultCode.SUCCESS;
    }

}
