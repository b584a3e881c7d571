/*
 * Sends a DeviceInfoRequest to the login endpoint. The address comes from a template plus the
 * caller's urlParam, the body is the request's JSON, and RequestExecutor dispatches it with the
 * caller's callback.
 */
package ekyc.callback.impl;

import com.seldevex.idverification.utils.ApiUtil;
import app.network.api.ApiCallback;
import app.network.api.ApiRequest;
import app.network.api.RequestExecutor;
import app.network.api.model.DeviceInfoRequest;
import ekyc.callback.LoginHandler;

public class LoginHandlerImpl implements LoginHandler {

    @Override
    public void handle(DeviceInfoRequest deviceInfoRequest, String urlParam, ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        // urlParam goes to the two-argument replaceUrl. No catch surrounds this call, so an
        // exception from it reaches the caller instead of apiCallback.
        apiRequest.url = ApiUtil.replaceUrl("https://ekyc-sdk.example/{CUSTOMER_ID}/{API_VERSION}/login", urlParam);
        apiRequest.body = deviceInfoRequest.toJson();
        apiRequest.callback = apiCallback;
        RequestExecutor.execute(apiRequest);
    }
}
