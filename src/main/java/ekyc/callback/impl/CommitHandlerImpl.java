/*
 * Sends a SessionInfoRequest to the commit endpoint. The address is built first, then the JSON
 * body, and then the request and the caller's callback go to RequestExecutor.
 */
package ekyc.callback.impl;

import com.seldevex.idverification.utils.ApiUtil;
import app.network.api.ApiCallback;
import app.network.api.ApiRequest;
import app.network.api.RequestExecutor;
import app.network.api.model.SessionInfoRequest;
import app.verification.result.ErrorCode;
import ekyc.callback.CommitHandler;

public class CommitHandlerImpl implements CommitHandler {

    @Override
    public void handle(SessionInfoRequest sessionInfoRequest, final ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        try {
            apiRequest.url = ApiUtil.replaceUrl("https://ekyc-sdk.example/{CUSTOMER_ID}/{API_VERSION}/commit");
        } catch (Exception e) {
            // A failure while building the address reaches the callback as F_AP0609_401. The early
            // return keeps an incomplete request from being executed.
            apiCallback.onError(ErrorCode.F_AP0609_401, e);
            return;
        }
        apiRequest.body = sessionInfoRequest.toJson();
        apiRequest.callback = apiCallback;
        RequestExecutor.execute(apiRequest);
    }
}
