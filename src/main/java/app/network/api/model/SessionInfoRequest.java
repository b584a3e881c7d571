/*
 * Pairs a user id with a session token and serializes them to JSON with Gson under their
 * @SerializedName keys. Unlike most request classes here, both fields have getters as well as
 * setters.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class SessionInfoRequest {

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("session_token")
    private String sessionToken;

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Builds a new Gson on each call; the output has at most the two keys, and a null field is
     * left out.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
