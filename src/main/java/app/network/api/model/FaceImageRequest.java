/*
 * Carries one image with its format, session token and user id, and serializes them to JSON with
 * Gson under the @SerializedName keys. Fields are set one at a time before toJson; unset ones are
 * left out of the output.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class FaceImageRequest {

    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("image_format")
    private String imageFormat;

    /**
     * The image goes into the JSON as a String, so binary data has to be turned into text by the
     * caller before it is set.
     */
    @SerializedName("face_image_data")
    private String faceImageData;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setFaceImageData(String faceImageData) {
        this.faceImageData = faceImageData;
    }

    public void setImageFormat(String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
