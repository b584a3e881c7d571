/*
 * Gson model for a transaction reply with a result code, transaction id and message digest. No
 * defaults are set, so any absent key reads back as null.
 */
package ekyc.response;

public class TransactionResponse {

    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode;

    @com.google.gson.annotations.SerializedName("transaction_id")
    private String transactionId;

    @com.google.gson.annotations.SerializedName("message_digest")
    private String messageDigest;
    
    public String getMessageDigest() {
        return this.messageDigest;
    }

    public String getResultCode() {
        return this.resultCode;
    }

    public String getTransactionId() {
        return this.transactionId;
    }
}
