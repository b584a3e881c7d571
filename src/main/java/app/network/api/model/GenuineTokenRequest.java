/*
 * Carries a session token, user id, a token value and a timeout limit, serialized to JSON by Gson
 * under their @SerializedName keys. Callers fill fields with the setters and then call toJson.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class GenuineTokenRequest {
    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("genuine_token")
    private String genuineToken;

    /**
     * An int, unlike the other fields, so it is never left out: if setTimeoutLimit is never
     * called, the JSON holds "timeout_limit":0.
     */
    @SerializedName("timeout_limit")
    private int timeoutLimit;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setTimeoutLimit(int timeoutLimit) {
        this.timeoutLimit = timeoutLimit;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setGenuineToken(String genuineToken) {
        this.genuineToken = genuineToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
