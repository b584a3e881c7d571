/*
 * Sends a GenuineTokenRequest to the genuine result endpoint. The address is built from a
 * template, the request is serialized to JSON, and the result is dispatched through
 * RequestExecutor with the caller's callback attached.
 */
package ekyc.callback.impl;

import com.seldevex.idverification.utils.ApiUtil;
import app.network.api.ApiCallback;
import app.network.api.ApiRequest;
import app.network.api.RequestExecutor;
import app.network.api.model.GenuineTokenRequest;
import app.verification.result.ErrorCode;
import ekyc.callback.GenuineResultHandler;

public class GenuineResultHandlerImpl implements GenuineResultHandler {

    @Override
    public void handle(GenuineTokenRequest genuineTokenRequest, ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        try {
            apiRequest.url = ApiUtil.replaceUrl("https://ekyc-sdk.example/{CUSTOMER_ID}/{API_VERSION}/genuine/genuine_result");
        } catch (Exception e) {
            // An exception while building the address goes to the callback as F_AP0610_401. The
            // return stops the request from being built or sent.
            apiCallback.onError(ErrorCode.F_AP0610_401, e);
            return;
        }
        apiRequest.body = genuineTokenRequest.toJson();
        apiRequest.callback = apiCallback;
        RequestExecutor.execute(apiRequest);
    }
}
