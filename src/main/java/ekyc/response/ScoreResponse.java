/*
 * Gson model for a score reply with a result code, score and message digest. The score stays a
 * string, and absent keys read as null.
 */
package ekyc.response;

public class ScoreResponse {

    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode;

    @com.google.gson.annotations.SerializedName("score")
    private String score;

    @com.google.gson.annotations.SerializedName("message_digest")
    private String messageDigest;
    
    public String getMessageDigest() {
        return this.messageDigest;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getScore() {
        return this.score;
    }
}
