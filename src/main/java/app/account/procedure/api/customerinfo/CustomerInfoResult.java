package app.account.procedure.api.customerinfo;

import app.api.ApiResponse;

/**
 * Customer info check outcome: "OK" or "NG", empty when the response omits it.
 */
public class CustomerInfoResult implements ApiResponse {
    public String result = "";
}
