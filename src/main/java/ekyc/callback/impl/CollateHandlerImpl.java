/*
 * Sends a SessionTokenRequest to the collate endpoint. It builds the address from a template with
 * ApiUtil.replaceUrl, serializes the request to JSON, and passes both to RequestExecutor together
 * with the caller's callback.
 */
package ekyc.callback.impl;

import com.seldevex.idverification.utils.ApiUtil;
import app.network.api.ApiCallback;
import app.network.api.ApiRequest;
import app.network.api.RequestExecutor;
import app.network.api.model.SessionTokenRequest;
import app.verification.result.ErrorCode;
import ekyc.callback.CollateHandler;

public class CollateHandlerImpl implements CollateHandler {

    @Override
    public void handle(SessionTokenRequest sessionTokenRequest, final ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        try {
            apiRequest.url = ApiUtil.replaceUrl("https://ekyc-sdk.example/{CUSTOMER_ID}/{API_VERSION}/collate");
        } catch (Exception e) {
            // If building the address throws, the callback gets F_AP0601_401 and the method
            // returns. No body is serialized and nothing is dispatched.
            apiCallback.onError(ErrorCode.F_AP0601_401, e);
            return;
        }
        apiRequest.body = sessionTokenRequest.toJson();
        apiRequest.callback = apiCallback;
        RequestExecutor.execute(apiRequest);
    }
}
