/*
 * Gson model for the guide frame reply. It holds a result code, a photo info sequence and frame
 * geometry values, all kept as strings exactly as received. No field has an initializer, so a key
 * missing from the JSON makes its getter return null. Callers that turn these values into numbers
 * must handle both null and text that cannot be parsed.
 */
package ekyc.response;

public class GuideFrameResponse {

    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode;

    @com.google.gson.annotations.SerializedName("photo_info_seq")
    private String photoInfoSeq;

    @com.google.gson.annotations.SerializedName("frame_size_ratio")
    private String frameSizeRatio;

    @com.google.gson.annotations.SerializedName("frame_y_offset")
    private String frameYOffset;

    @com.google.gson.annotations.SerializedName("frame_x_offset")
    private String frameXOffset;

    @com.google.gson.annotations.SerializedName("frame_orientation")
    private String frameOrientation;

    @com.google.gson.annotations.SerializedName("frame_angle")
    private String frameAngle;

    /**
     * Stored as text like the other frame values; this class applies no range check or conversion.
     */
    @com.google.gson.annotations.SerializedName("frame_variable_range")
    private String frameVariableRange;
    
    public String getFrameAngle() {
        return this.frameAngle;
    }

    public String getFrameOrientation() {
        return this.frameOrientation;
    }

    public String getFrameSizeRatio() {
        return this.frameSizeRatio;
    }

    public String getFrameVariableRange() {
        return this.frameVariableRange;
    }

    public String getFrameXOffset() {
        return this.frameXOffset;
    }

    public String getFrameYOffset() {
        return this.frameYOffset;
    }

    public String getPhotoInfoSeq() {
        return this.photoInfoSeq;
    }

    public String getResultCode() {
        return this.resultCode;
    }
}
