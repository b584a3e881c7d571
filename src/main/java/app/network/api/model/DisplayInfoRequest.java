/*
 * Holds display and photo-direction details plus the session token and user id, and serializes
 * them to JSON with Gson. Keys come from @SerializedName, e.g. dispWidth becomes "disp_width".
 * Fields are set one by one and read back only through getSessionToken; unset fields stay null and
 * are left out of the output.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class DisplayInfoRequest {

    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("id_photo_direction")
    private String idPhotoDirection;

    /**
     * Width and height are Strings, so they go out as JSON strings, e.g. "1080" rather than the
     * number 1080.
     */
    @SerializedName("disp_width")
    private String dispWidth;

    @SerializedName("disp_height")
    private String dispHeight;

    @SerializedName("disp_orientation")
    private String dispOrientation;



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

    public void setDispHeight(String dispHeight) {
        this.dispHeight = dispHeight;
    }

    public void setDispOrientation(String dispOrientation) {
        this.dispOrientation = dispOrientation;
    }

    public void setDispWidth(String dispWidth) {
        this.dispWidth = dispWidth;
    }

    public void setIdPhotoDirection(String idPhotoDirection) {
        this.idPhotoDirection = idPhotoDirection;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
