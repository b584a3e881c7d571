/*
 * Gson model for the OCR reply. It holds a result code, OCR status and text, several check and
 * status fields, a nested genuine score object, a cropped image string and a message digest. Every
 * field starts with a default: an empty string for text fields and a fresh GenuineScore for the
 * nested object. A key absent from the JSON therefore leaves a non-null value, while a key sent as
 * an explicit JSON null sets the field to null. All values stay strings, and parsing them is up to
 * the callers.
 */
package ekyc.response;

public class OcrResultResponse {

    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode = "";

    @com.google.gson.annotations.SerializedName("ocr_status")
    private String ocrStatus = "";

    @com.google.gson.annotations.SerializedName("ocr_info")
    private String ocrInfo = "";

    @com.google.gson.annotations.SerializedName("contradiction_status")
    private String contradictionStatus = "";

    @com.google.gson.annotations.SerializedName("license_number_check")
    private String licenseNumberCheck = "";

    @com.google.gson.annotations.SerializedName("birthday_check")
    private String birthdayCheck = "";

    @com.google.gson.annotations.SerializedName("psc_address")
    private String pscAddress = "";

    @com.google.gson.annotations.SerializedName("expiration")
    private String expiration = "";

    @com.google.gson.annotations.SerializedName("issue_date")
    private String issueDate = "";

    @com.google.gson.annotations.SerializedName("genuine_status")
    private String genuineStatus = "";

    /**
     * Gson replaces this instance when genuine_score is present. Otherwise this default remains,
     * and its three getters return empty strings.
     */
    @com.google.gson.annotations.SerializedName("genuine_score")
    private GenuineScore genuineScore = new GenuineScore();

    /**
     * Maps the nested genuine_score object. It is a non-static inner class, so each instance
     * belongs to an enclosing OcrResultResponse.
     */
    public class GenuineScore {

        @com.google.gson.annotations.SerializedName("genuine_logic1")
        private String genuineLogic1 = "";

        @com.google.gson.annotations.SerializedName("genuine_logic2")
        private String genuineLogic2 = "";

        @com.google.gson.annotations.SerializedName("genuine_logic3")
        private String genuineLogic3 = "";

        public String getGenuineLogic1() {
            return this.genuineLogic1;
        }

        public String getGenuineLogic2() {
            return this.genuineLogic2;
        }

        public String getGenuineLogic3() {
            return this.genuineLogic3;
        }
    }

    /**
     * These fields come after the nested class in source order. That has no effect on parsing,
     * because Gson matches each field by its SerializedName key.
     */
    @com.google.gson.annotations.SerializedName("plain_card_status")
    private String plainCardStatus = "";

    @com.google.gson.annotations.SerializedName("mask_card_status")
    private String maskCardStatus = "";

    /**
     * Held as a single string like the other fields; this class does no decoding of the image.
     */
    @com.google.gson.annotations.SerializedName("genuine_cropped_image")
    private String genuineCroppedImage = "";

    @com.google.gson.annotations.SerializedName("message_digest")
    private String messageDigest = "";
    
    public String getBirthdayCheck() {
        return this.birthdayCheck;
    }

    public String getContradictionStatus() {
        return this.contradictionStatus;
    }

    public String getExpiration() {
        return this.expiration;
    }

    public String getGenuineCroppedImage() {
        return this.genuineCroppedImage;
    }

    public GenuineScore getGenuineScore() {
        return this.genuineScore;
    }

    public String getGenuineStatus() {
        return this.genuineStatus;
    }

    public String getIssueDate() {
        return this.issueDate;
    }

    public String getLicenseNumberCheck() {
        return this.licenseNumberCheck;
    }

    public String getMaskCardStatus() {
        return this.maskCardStatus;
    }

    public String getMessageDigest() {
        return this.messageDigest;
    }

    public String getOcrInfo() {
        return this.ocrInfo;
    }

    public String getOcrStatus() {
        return this.ocrStatus;
    }

    public String getPlainCardStatus() {
        return this.plainCardStatus;
    }

    public String getPscAddress() {
        return this.pscAddress;
    }

    public String getResultCode() {
        return this.resultCode;
    }
}
