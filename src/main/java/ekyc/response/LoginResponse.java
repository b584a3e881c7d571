/*
 * Gson model for the login reply, carrying a result code, user id, session token and an SDK key
 * string. No field has an initializer, so an absent key comes back as null from its getter.
 */
package ekyc.response;

public class LoginResponse {

    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode;

    @com.google.gson.annotations.SerializedName("app_user_id")
    private String appUserId;

    @com.google.gson.annotations.SerializedName("session_token")
    private String sessionToken;

    @com.google.gson.annotations.SerializedName("sdk_aes_key")
    private String sdkAesKey;
    
    public String getAppUserId() {
        return this.appUserId;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getSdkAesKey() {
        return this.sdkAesKey;
    }

    public String getSessionToken() {
        return this.sessionToken;
    }
}
