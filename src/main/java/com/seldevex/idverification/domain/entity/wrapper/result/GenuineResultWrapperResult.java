/*
 * Holds the outcome of an ID card genuineness check through plain setters and getters: OCR output,
 * contradiction-check flags, genuineness scores, a cropped card image and their status values.
 * validate does not read these fields. It checks a raw OCR response against the options that were
 * requested, in a fixed order: OCR, contradiction, genuineness, then image output. It returns the
 * first failing code between E251 and E266, or SUCCESS. Statuses are strings, and "3" is the value
 * that triggers the detail checks in each area.
 */
package com.seldevex.idverification.domain.entity.wrapper.result;

import androidx.annotation.Keep;

import ekyc.response.OcrResultResponse;
import app.verification.core.param.check.ResultCode;

import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.domain.value.common.ContradictionType;
import com.seldevex.idverification.domain.value.common.GenuineResultStatus;
import com.seldevex.idverification.domain.value.common.GenuineType;
import com.seldevex.idverification.domain.value.common.ImageReturnType;
import com.seldevex.idverification.domain.value.common.OcrType;
import com.seldevex.idverification.utils.RangeCheckUtil;

import java.util.Arrays;
import java.util.List;

@Keep
public class GenuineResultWrapperResult {
    /**
     * The getter and setter hand over this array reference directly, so callers share the same
     * bytes.
     */
    private byte[] genuineCroppedImage;
    private GenuineResultStatus plainCardStatus;
    private GenuineResultStatus maskCardStatus;
    private GenuineResultStatus ocrStatus;
    private String ocrInfo;
    private GenuineResultStatus contradictionStatus;
    /**
     * These five flags share names with the results validate checks under contradiction status
     * "3". The response holds those results as one-character strings, while here they are
     * booleans.
     */
    private boolean expiration;
    private boolean birthdayCheck;
    private boolean pscAddress;
    private boolean issueDate;
    private boolean licenseNumberCheck;
    private GenuineResultStatus genuineStatus;
    /**
     * The three logic strings share names with the score entries that validate accepts at length 0
     * or 1.
     */
    private String genuineLogic1;
    private String genuineLogic2;
    private String genuineLogic3;
    private String messageDigest;

    public GenuineResultStatus getContradictionStatus() {
        return contradictionStatus;
    }

    public byte[] getGenuineCroppedImage() {
        return genuineCroppedImage;
    }

    public String getGenuineLogic1() {
        return genuineLogic1;
    }

    public String getGenuineLogic2() {
        return genuineLogic2;
    }

    public String getGenuineLogic3() {
        return genuineLogic3;
    }

    public GenuineResultStatus getGenuineStatus() {
        return genuineStatus;
    }

    public GenuineResultStatus getMaskCardStatus() {
        return maskCardStatus;
    }

    public String getMessageDigest() {
        return messageDigest;
    }

    public String getOcrInfo() {
        return ocrInfo;
    }

    public GenuineResultStatus getOcrStatus() {
        return ocrStatus;
    }

    public GenuineResultStatus getPlainCardStatus() {
        return plainCardStatus;
    }

    public boolean isBirthdayCheck() {
        return birthdayCheck;
    }

    public boolean isExpiration() {
        return expiration;
    }

    public boolean isIssueDate() {
        return issueDate;
    }

    public boolean isLicenseNumberCheck() {
        return licenseNumberCheck;
    }

    public boolean isPscAddress() {
        return pscAddress;
    }

    public void setBirthdayCheck(boolean birthdayCheck) {
        this.birthdayCheck = birthdayCheck;
    }

    public void setContradictionStatus(GenuineResultStatus contradictionStatus) {
        this.contradictionStatus = contradictionStatus;
    }

    public void setExpiration(boolean expiration) {
        this.expiration = expiration;
    }

    public void setGenuineCroppedImage(byte[] genuineCroppedImage) {
        this.genuineCroppedImage = genuineCroppedImage;
    }

    public void setGenuineLogic1(String genuineLogic1) {
        this.genuineLogic1 = genuineLogic1;
    }

    public void setGenuineLogic2(String genuineLogic2) {
        this.genuineLogic2 = genuineLogic2;
    }

    public void setGenuineLogic3(String genuineLogic3) {
        this.genuineLogic3 = genuineLogic3;
    }

    public void setGenuineStatus(GenuineResultStatus genuineStatus) {
        this.genuineStatus = genuineStatus;
    }

    public void setIssueDate(boolean issueDate) {
        this.issueDate = issueDate;
    }

    public void setLicenseNumberCheck(boolean licenseNumberCheck) {
        this.licenseNumberCheck = licenseNumberCheck;
    }

    public void setMaskCardStatus(GenuineResultStatus maskCardStatus) {
        this.maskCardStatus = maskCardStatus;
    }

    public void setMessageDigest(String messageDigest) {
        this.messageDigest = messageDigest;
    }

    public void setOcrInfo(String ocrInfo) {
        this.ocrInfo = ocrInfo;
    }

    public void setOcrStatus(GenuineResultStatus ocrStatus) {
        this.ocrStatus = ocrStatus;
    }

    public void setPlainCardStatus(GenuineResultStatus plainCardStatus) {
        this.plainCardStatus = plainCardStatus;
    }

    public void setPscAddress(boolean pscAddress) {
        this.pscAddress = pscAddress;
    }

    public ResultCode validate(RectangleGenuineOptions rectangleGenuineOptions, OcrResultResponse response) {
        // These are the accepted status values "1" to "5". contains compares with equals, so a
        // null status is simply not found and fails any check that requires membership.
        final List<String> includes = Arrays.asList("1", "2", "3", "4", "5");
        // OCR機能利用有無が「する」の場合、OCRの処理ステータスの戻り値が1～4、5である
        if ((rectangleGenuineOptions.getOcrType() == OcrType.ON) && !includes.contains(response.getOcrStatus())) {
            // Reached only when OCR was requested. With OCR off, any status passes this step, even
            // null.
            return ResultCode.E251;
        }
        // OCRの処理ステータスの戻り値が3の場合、OCR情報が存在する
        if ("3".equals(response.getOcrStatus()) && ((response.getOcrInfo() == null) || response.getOcrInfo().equals(""))) {
            // Only the status is tested here, so this applies even when OCR is off. Both a null
            // and an empty info string give E252.
            return ResultCode.E252;
        }
        // 矛盾チェック判定機能利用有無が「する」の場合、矛盾チェックの処理ステータスの戻り値が1～4、5である
        if ((rectangleGenuineOptions.getContradictionType() == ContradictionType.ON) && !includes.contains(response.getContradictionStatus())) {
            // Like E251, this applies only when the contradiction check was requested.
            return ResultCode.E253;
        }
        // 矛盾チェックの処理ステータスの戻り値が3の場合、矛盾チェック判定の各結果を検証する
        if ("3".equals(response.getContradictionStatus())) {
            // Each result must have length 1. They are checked in the order expiration, birthday,
            // address, license number, issue date, so only the first failure is reported; for
            // example, a bad birthday with a bad address yields E255.
            if (RangeCheckUtil.isLengthMismatch(response.getExpiration(), 1)) {
                return ResultCode.E254;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getBirthdayCheck(), 1)) {
                return ResultCode.E255;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getPscAddress(), 1)) {
                return ResultCode.E256;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getLicenseNumberCheck(), 1)) {
                return ResultCode.E257;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getIssueDate(), 1)) {
                return ResultCode.E258;
            }
        }
        // 真贋判定機能利用有無が「する」の場合、真贋判定の処理ステータスの戻り値が1～4、5である
        if ((rectangleGenuineOptions.getGenuineType() == GenuineType.ON) && !includes.contains(response.getGenuineStatus())) {
            // Status membership is enforced only when the genuineness check is on.
            return ResultCode.E259;
        }
        // 真贋判定の処理ステータスの戻り値が3の場合、統計情報要素とメッセージダイジェストを検証する
        if ("3".equals(response.getGenuineStatus())) {
            // getGenuineScore() is used without a null test, so with status "3" a missing score
            // object raises a NullPointerException out of validate. Each logic value passes at
            // length 0 or 1.
            if (RangeCheckUtil.isLengthMismatch(response.getGenuineScore().getGenuineLogic1(), 0) && RangeCheckUtil.isLengthMismatch(response.getGenuineScore().getGenuineLogic1(), 1)) {
                return ResultCode.E260;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getGenuineScore().getGenuineLogic2(), 0) && RangeCheckUtil.isLengthMismatch(response.getGenuineScore().getGenuineLogic2(), 1)) {
                return ResultCode.E261;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getGenuineScore().getGenuineLogic3(), 0) && RangeCheckUtil.isLengthMismatch(response.getGenuineScore().getGenuineLogic3(), 1)) {
                return ResultCode.E262;
            }
            if (RangeCheckUtil.isLengthMismatch(response.getMessageDigest(), 0) && RangeCheckUtil.isLengthMismatch(response.getMessageDigest(), 344)) {
                // The digest is accepted at length 0 or 344, the same rule the other result
                // classes in this package use.
                return ResultCode.E266;
            }
        }
        // ローカル側処理用画像=マスク無しの場合、補正画像出力後のマスク無し画像の戻り値が定められた値と合致する
        if (rectangleGenuineOptions.getImageReturnType() == ImageReturnType.NO_MASK) {
            // The plain image status must be one of "1" to "5" when unmasked images are requested.
            if (!includes.contains(response.getPlainCardStatus())) {
                return ResultCode.E263;
            }
            // 画像出力(マスク無し)のステータスが3の場合、補正画像が存在する
            if (response.getPlainCardStatus().equals("3") && ((response.getGenuineCroppedImage() == null) || response.getGenuineCroppedImage().equals(""))) {
                // Calling equals on the status is safe here because the contains test above
                // already proved it non-null. E265 is shared with the masked branch.
                return ResultCode.E265;
            }
        }
        // ローカル側処理用画像=マスク有りの場合、補正画像出力後のマスク有り画像の戻り値が定められた値と合致する
        if (rectangleGenuineOptions.getImageReturnType() == ImageReturnType.WITH_MASK) {
            // This branch follows the same order as the unmasked one: status membership first,
            // then, for status "3", image presence.
            if (!includes.contains(response.getMaskCardStatus())) {
                return ResultCode.E264;
            }
            // 画像出力(マスク有り)のステータスが3の場合、補正画像が存在する
            if (response.getMaskCardStatus().equals("3") && ((response.getGenuineCroppedImage() == null) || response.getGenuineCroppedImage().equals(""))) {
                return ResultCode.E265;
            }
        }
        // SUCCESS means every enabled check passed. Options that are not ON, and image types other
        // than the two listed, skip their checks.
        return ResultCode.SUCCESS;
    }

}
