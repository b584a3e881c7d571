/*
 * Gson model holding only the result code, which defaults to an empty string.
 */
package ekyc.response;

public class QueryFunctionsResponse {

    @com.google.gson.annotations.SerializedName("result_code")
    private String resultCode = "";

    public String getResultCode() {
        return this.resultCode;
    }
}
