package com.seldevex.idverification.domain.entity.detection.param;

import androidx.annotation.Keep;

import com.seldevex.idverification.domain.value.common.ContradictionType;
import com.seldevex.idverification.domain.value.common.GenuineType;
import com.seldevex.idverification.domain.value.common.ImageReturnType;
import com.seldevex.idverification.domain.value.common.OcrType;

/**
 * Every option starts as OFF or NONE. DetectionParam leaves its own reference to this class null
 * until one is set.
 */
@Keep
public class RectangleGenuineOptions implements Cloneable {
    /**
     * Genuine Type
     */
    private GenuineType genuineType = GenuineType.OFF;
    /**
     * Ocr Type
     */
    private OcrType ocrType = OcrType.OFF;
    /**
     * Contradiction Type
     */
    private ContradictionType contradictionType = ContradictionType.OFF;
    /**
     * Image Return Type
     */
    private ImageReturnType imageReturnType = ImageReturnType.NONE;

    /**
     * @return Contradiction Type
     */
    public ContradictionType getContradictionType() {
        return contradictionType;
    }
    /**
     * @return Genuine Type
     */
    public GenuineType getGenuineType() {
        return genuineType;
    }
    /**
     * @return Image Return Type
     */
    public ImageReturnType getImageReturnType() {
        return imageReturnType;
    }
    /**
     * @return Ocr Type
     */
    public OcrType getOcrType() {
        return ocrType;
    }
    /**
     * @param contradiction Contradiction Type
     */
    public void setContradictionType(ContradictionType contradiction) {
        // Setters take the given value without a null check, replacing the OFF or NONE default.
        contradictionType = contradiction;
    }
    /**
     * @param genuine Genuine Type
     */
    public void setGenuineType(GenuineType genuine) {
        genuineType = genuine;
    }
    /**
     * @param imageReturn Image Return Type
     */
    public void setImageReturnType(ImageReturnType imageReturn) {
        imageReturnType = imageReturn;
    }
    /**
     * @param ocr Ocr Type
     */
    public void setOcrType(OcrType ocr) {
        ocrType = ocr;
    }

}
