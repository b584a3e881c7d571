/*
 * Builds the largest JSON request body here: identity and session fields, the main image and an
 * OCR image with their trim values, frame settings, four named corner points, and an optional
 * nested result object. Every field has its own setter, and toJson serializes the whole object
 * with Gson using the @SerializedName keys. The nesting mirrors FaceCheckRequest, from extensions
 * to genuine_api to an ImageCheckResult. Apart from extensions, every value is a String, numbers
 * included, and fields left unset are omitted from the output.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ImageUploadRequest {

    /**
     *トークン
     */
    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("id_photo_direction")
    private String idPhotoDirection;

    @SerializedName("id_type")
    private String idType;

    /**
     * The sequence value is a String, so it is written as given, e.g. "1", and nothing here checks
     * that it is a number or in order.
     */
    @SerializedName("photo_info_seq")
    private String photoInfoSeq;

    @SerializedName("image_data")
    private String imageData;

    /**
     * The four trim values have separate keys and are not grouped into a nested object; nothing
     * here checks that they are numeric or fit each other.
     */
    @SerializedName("trim_width")
    private String trimWidth;

    @SerializedName("trim_height")
    private String trimHeight;

    @SerializedName("trim_x")
    private String trimX;

    @SerializedName("trim_y")
    private String trimY;

    /**
     * The OCR image has its own image data and its own four trim values, independent of the main
     * image fields above; setting one group does not fill the other.
     */
    @SerializedName("ocr_image_data")
    private String ocrImageData;

    @SerializedName("ocr_trim_width")
    private String ocrTrimWidth;

    @SerializedName("ocr_trim_height")
    private String ocrTrimHeight;

    @SerializedName("ocr_trim_x")
    private String ocrTrimX;

    @SerializedName("ocr_trim_y")
    private String ocrTrimY;

    @SerializedName("image_format")
    private String imageFormat;

    /**
     * The six frame values are stored and sent as strings; a caller passing a number must convert
     * it first, e.g. 0.5 becomes "0.5".
     */
    @SerializedName("frame_size_ratio")
    private String frameSizeRatio;

    @SerializedName("frame_y_offset")
    private String frameYOffset;

    @SerializedName("frame_x_offset")
    private String frameXOffset;

    @SerializedName("frame_orientation")
    private String frameOrientation;

    @SerializedName("frame_angle")
    private String frameAngle;

    @SerializedName("frame_variable_range")
    private String frameVariableRange;

    /**
     * Four corners are each stored as a separate x and y String, giving eight flat keys such as
     * left_top_x and right_bottom_y instead of point objects.
     */
    @SerializedName("left_top_x")
    private String leftTopX;

    @SerializedName("left_top_y")
    private String leftTopY;

    @SerializedName("right_top_x")
    private String rightTopX;

    @SerializedName("right_top_y")
    private String rightTopY;

    @SerializedName("right_bottom_x")
    private String rightBottomX;

    @SerializedName("right_bottom_y")
    private String rightBottomY;

    @SerializedName("left_bottom_x")
    private String leftBottomX;

    @SerializedName("left_bottom_y")
    private String leftBottomY;

    /**
     * The one non-String field; when it is null, Gson omits the whole "extensions" key.
     */
    @SerializedName("extensions")
    private ImageExtensions extensions;

    public void setRightBottomY(String rightBottomY) {
        this.rightBottomY = rightBottomY;
    }

    public void setRightTopX(String rightTopX) {
        this.rightTopX = rightTopX;
    }

    public void setRightTopY(String rightTopY) {
        this.rightTopY = rightTopY;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Returns this same object rather than a copy, so changes made through it appear in the next
     * toJson call.
     */
    public ImageExtensions getExtensions() {
        return extensions;
    }

    public void setExtensions(ImageExtensions extensions) {
        this.extensions = extensions;
    }

    public void setTrimHeight(String trimHeight) {
        this.trimHeight = trimHeight;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setTrimWidth(String trimWidth) {
        this.trimWidth = trimWidth;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setTrimX(String trimX) {
        this.trimX = trimX;
    }

    public void setTrimY(String trimY) {
        this.trimY = trimY;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setFrameAngle(String frameAngle) {
        this.frameAngle = frameAngle;
    }

    public void setFrameOrientation(String frameOrientation) {
        this.frameOrientation = frameOrientation;
    }

    public void setFrameSizeRatio(String frameSizeRatio) {
        this.frameSizeRatio = frameSizeRatio;
    }

    public void setFrameVariableRange(String frameVariableRange) {
        this.frameVariableRange = frameVariableRange;
    }

    public void setFrameXOffset(String frameXOffset) {
        this.frameXOffset = frameXOffset;
    }

    public void setFrameYOffset(String frameYOffset) {
        this.frameYOffset = frameYOffset;
    }

    public void setIdPhotoDirection(String idPhotoDirection) {
        this.idPhotoDirection = idPhotoDirection;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setLeftBottomX(String leftBottomX) {
        this.leftBottomX = leftBottomX;
    }

    public void setLeftBottomY(String leftBottomY) {
        this.leftBottomY = leftBottomY;
    }

    public void setLeftTopX(String leftTopX) {
        this.leftTopX = leftTopX;
    }

    public void setLeftTopY(String leftTopY) {
        this.leftTopY = leftTopY;
    }

    public void setOcrImageData(String ocrImageData) {
        this.ocrImageData = ocrImageData;
    }

    public void setOcrTrimHeight(String ocrTrimHeight) {
        this.ocrTrimHeight = ocrTrimHeight;
    }

    public void setOcrTrimWidth(String ocrTrimWidth) {
        this.ocrTrimWidth = ocrTrimWidth;
    }

    public void setOcrTrimX(String ocrTrimX) {
        this.ocrTrimX = ocrTrimX;
    }

    public void setOcrTrimY(String ocrTrimY) {
        this.ocrTrimY = ocrTrimY;
    }

    public void setPhotoInfoSeq(String photoInfoSeq) {
        this.photoInfoSeq = photoInfoSeq;
    }

    public void setRightBottomX(String rightBottomX) {
        this.rightBottomX = rightBottomX;
    }

    /**
     * Only a wrapper that puts an ImageCheckResult under the "genuine_api" key inside
     * "extensions".
     */
    public static class ImageExtensions {

        @SerializedName("genuine_api")
        private ImageCheckResult genuineApi;

        public ImageCheckResult getGenuineApi() {
            return genuineApi;
        }

        public void setGenuineApi(ImageCheckResult genuineApi) {
            this.genuineApi = genuineApi;
        }
    }

    /**
     * Has the same keys as FaceCheckRequest.FaceCheckResult but is a separate class, so an
     * instance of one cannot be passed where the other is expected.
     */
    public static class ImageCheckResult {

        @SerializedName("ocr")
        private String ocr;

        @SerializedName("genuine")
        private String genuine;

        @SerializedName("cutout_image")
        private String cutoutImage;

        @SerializedName("masked_image")
        private String maskedImage;

        @SerializedName("contradict")
        private String contradict;

        public void setContradict(String contradict) {
            this.contradict = contradict;
        }

        public void setCutoutImage(String cutoutImage) {
            this.cutoutImage = cutoutImage;
        }

        public void setGenuine(String genuine) {
            this.genuine = genuine;
        }

        public void setMaskedImage(String maskedImage) {
            this.maskedImage = maskedImage;
        }

        public void setOcr(String ocr) {
            this.ocr = ocr;
        }
    }
}
