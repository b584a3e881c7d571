/*
 * Holds a session token and user id and turns them into a two-key JSON body with Gson under their
 * @SerializedName keys. Only the session token can be read back after it is set.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SessionTokenRequest {

    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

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

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

}
