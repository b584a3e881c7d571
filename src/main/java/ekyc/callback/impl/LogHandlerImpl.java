/*
 * Sends an ErrorReportRequest to the log endpoint. The address is built from a template, the
 * request is serialized to JSON, and it is dispatched through RequestExecutor with the caller's
 * callback.
 */
package ekyc.callback.impl;

import com.seldevex.idverification.utils.ApiUtil;
import app.network.api.ApiCallback;
import app.network.api.ApiRequest;
import app.network.api.RequestExecutor;
import app.network.api.model.ErrorReportRequest;
import app.verification.result.ErrorCode;
import ekyc.callback.LogHandler;

public class LogHandlerImpl implements LogHandler {

    @Override
    public void handle(ErrorReportRequest errorReportRequest, ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        try {
            apiRequest.url = ApiUtil.replaceUrl("https://ekyc-sdk.example/{CUSTOMER_ID}/{API_VERSION}/log");
        } catch (Exception e) {
            // Unlike the other handlers, a failed address build here is reported with the generic
            // ErrorCode.ERROR, and the method returns without sending anything.
            apiCallback.onError(ErrorCode.ERROR, e);
            return;
        }
        apiRequest.body = errorReportRequest.toJson();
        apiRequest.callback = apiCallback;
        RequestExecutor.execute(apiRequest);
    }
}
