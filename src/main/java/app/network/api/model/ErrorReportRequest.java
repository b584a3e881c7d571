/*
 * Builds the JSON body for an error report: session and user ids, a function id and error code, a
 * stack trace, operation info, five access info values and an operation date. Every field is a
 * String set through its own setter, and toJson serializes the object with Gson using the
 * @SerializedName keys. The class has no getters, so once filled it is only ever read by toJson;
 * null fields are omitted from the output.
 */
package app.network.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ErrorReportRequest {
    @SerializedName("session_token")
    private String sessionToken;

    @SerializedName("app_user_id")
    private String appUserId;

    @SerializedName("func_id")
    private String funcId;

    @SerializedName("err_code")
    private String errCode;

    /**
     * The trace is sent as a single JSON string; Gson escapes the line breaks and quotes inside
     * it.
     */
    @SerializedName("stack_trace")
    private String stackTrace;

    @SerializedName("oper_info")
    private String operInfo;

    /**
     * The five access info values are separate fields with their own keys, access_info_1 to
     * access_info_5, not a JSON array; any left unset is simply absent.
     */
    @SerializedName("access_info_1")
    private String accessInfo1;

    @SerializedName("access_info_2")
    private String accessInfo2;

    @SerializedName("access_info_3")
    private String accessInfo3;

    @SerializedName("access_info_4")
    private String accessInfo4;

    @SerializedName("access_info_5")
    private String accessInfo5;

    /**
     * Kept as a String, so the date is written in whatever format the caller passes and nothing
     * here checks it.
     */
    @SerializedName("app_oper_date")
    private String appOperDate;



    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setAccessInfo1(String accessInfo1) {
        this.accessInfo1 = accessInfo1;
    }

    public void setAccessInfo2(String accessInfo2) {
        this.accessInfo2 = accessInfo2;
    }

    public void setAccessInfo3(String accessInfo3) {
        this.accessInfo3 = accessInfo3;
    }

    public void setAccessInfo4(String accessInfo4) {
        this.accessInfo4 = accessInfo4;
    }

    public void setAccessInfo5(String accessInfo5) {
        this.accessInfo5 = accessInfo5;
    }

    public void setAppOperDate(String appOperDate) {
        this.appOperDate = appOperDate;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public void setOperInfo(String operInfo) {
        this.operInfo = operInfo;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
