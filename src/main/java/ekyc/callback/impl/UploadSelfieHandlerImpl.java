/*
 * Uploads a FaceImageRequest to the selfie upload endpoint. The address is built first, then the
 * JSON body, and the request carrying the caller's callback goes to RequestExecutor.
 */
package ekyc.callback.impl;

import com.seldevex.idverification.utils.ApiUtil;
import app.network.api.ApiCallback;
import app.network.api.ApiRequest;
import app.network.api.RequestExecutor;
import app.network.api.model.FaceImageRequest;
import app.verification.result.ErrorCode;
import ekyc.callback.UploadSelfieHandler;

public class UploadSelfieHandlerImpl implements UploadSelfieHandler {

    @Override
    public void handle(FaceImageRequest faceImageRequest, ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        try {
            apiRequest.url = ApiUtil.replaceUrl("https://ekyc-sdk.example/{CUSTOMER_ID}/{API_VERSION}/upload/selfie");
        } catch (Exception e) {
            // An exception while building the address reaches the callback as F_AP0605_401. The
            // early return keeps an incomplete request from being executed.
            apiCallback.onError(ErrorCode.F_AP0605_401, e);
            return;
        }
        apiRequest.body = faceImageRequest.toJson();
        apiRequest.callback = apiCallback;
        RequestExecutor.execute(apiRequest);
    }
}
