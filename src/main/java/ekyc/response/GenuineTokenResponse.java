/*
 * Gson model for the genuine token reply. Both fields start as empty strings, so a key missing
 * from the JSON reads back as "" rather than null.
 */
package ekyc.response;

public class GenuineTokenResponse {
    
    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode = "";

    @com.google.gson.annotations.SerializedName("genuine_token")
    private String genuineToken = "";

    public String getGenuineToken() {
        return this.genuineToken;
    }

    public String getResultCode() {
        return this.resultCode;
    }
}
