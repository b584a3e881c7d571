/*
 * Sends a captured face image through an upload handler and turns each outcome into one call on
 * the caller's ApiWrapperCallback. submitResult validates the parameter first. It then builds the
 * request with a user id read from encrypted storage and hands it to the network client. That
 * client's callback sorts HTTP, SDK and network errors and the parsed response body into onError,
 * onFailure or onSuccess. Each error path logs through SdkErrorLogger, and most also send an
 * ErrorInfo through cancelRequest on errorLogger.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.ImageWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultMarker;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.verification.core.param.check.ResultCode;
import app.verification.api.CancelApi;
import app.verification.api.ResultApi;
import app.verification.error.ApiException;
import app.network.api.ApiCallback;
import ekyc.callback.UploadSelfieHandler;
import ekyc.callback.impl.UploadSelfieHandlerImpl;
import app.network.api.model.FaceImageRequest;
import ekyc.response.UploadIdResponse;
import app.verification.result.ErrorCode;

public class IdVerificationApiWrapper2 implements ResultApi {

    /**
     * Each wrapper instance creates its own storage, upload handler and error reporter when it is
     * constructed.
     */
    private UserIdStorage storage = new EncryptedDataStore();
    private UploadSelfieHandler networkClient = new UploadSelfieHandlerImpl();
    /**
     * Failures are reported by calling cancelRequest on this reporter with an ErrorInfo built from
     * the session token, the error code and a cause, sometimes with extra strings.
     */
    private CancelApi errorLogger = new ErrorLogReporterImpl();

    /**
     * Any exception from reading the user id becomes an ApiException with F_AP0605_400 and the
     * field name "UserID". submitResult catches it and reports it.
     */
    private FaceImageRequest buildRequest(ImageWrapperParam param) throws ApiException {
        FaceImageRequest request = new FaceImageRequest();
        String appUserId;
        try {
            appUserId = storage.getUserId2();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.F_AP0605_400, e, "UserID");
        }
        request.setSessionToken(param.getSessionToken());
        request.setAppUserId(appUserId);
        request.setFaceImageData(param.getImageData());
        // The format travels as the decimal string of its numeric id.
        request.setImageFormat(String.valueOf(param.getImageFormat().getId()));
        return request;
    }

    /**
     * Only the validation results E201, E202 and E203 get their own warning codes; every other
     * non-success result collapses to E_AP0605_999.
     */
    private ErrorCode mapErrorCode(ResultCode code) {
        switch (code) {
            case E201:
                return ErrorCode.W_AP0605_201;
            case E202:
                return ErrorCode.W_AP0605_202;
            case E203:
                return ErrorCode.W_AP0605_203;
            default:
                return ErrorCode.E_AP0605_999;
        }
    }

    @Override
    public void submitResult(final ImageWrapperParam param,
                               final ApiWrapperCallback<ResultMarker> callback) {
        // Validation must pass before storage or the network is touched; a failure ends the call
        // after one onError.
        ResultCode result = param.validate();
        if (result != ResultCode.SUCCESS) {
            ErrorCode error = mapErrorCode(result);
            SdkErrorLogger.logError(error);
            // Warning codes from validation are only logged locally. Just the unexpected
            // E_AP0605_999 is also reported, with no fields and a new Exception as the cause.
            if (error.equals(ErrorCode.E_AP0605_999)) {
                errorLogger.cancelRequest(new ErrorInfo(param.getSessionToken(), error, new String[]{}, new Exception()));
            }
            callback.onError(error.getMessage());
            return;
        }
        FaceImageRequest request;
        try {
            request = buildRequest(param);
        } catch (ApiException e) {
            SdkErrorLogger.logError(e.getCode());
            // The report names the failing field "UserID" and carries the root cause of the
            // storage failure.
            errorLogger.cancelRequest(new ErrorInfo(param.getSessionToken(), e.getCode(), new String[]{"UserID"}, e.getRootCause()));
            callback.onError(e.getCode().getMessage());
            return;
        }
        // The outcome arrives later through this ApiCallback, whose methods read the session token
        // from request for their reports.
        networkClient.handle(request, new ApiCallback() {
            @Override
            public void onHttpError(int code, Exception cause) {
                ErrorCode error = ErrorCode.E_AP0605_303;
                // The HTTP status is put into the message text, so a status of 500 yields
                // E_AP0605_303 formatted with "500"; the same string goes to the log and the
                // report.
                callback.onError(error.formatMessage(String.valueOf(code)));
                SdkErrorLogger.logErrorMessage(error, String.valueOf(code));
                errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), error, String.valueOf(code), cause));
            }

            @Override
            public void onError(ErrorCode error, Exception cause) {
                // The generic ERROR code is replaced by E_AP0605_900 before it is passed on,
                // logged and reported.
                if (error == ErrorCode.ERROR) {
                    error = ErrorCode.E_AP0605_900;
                }
                callback.onError(error.getMessage());
                SdkErrorLogger.logError(error);
                // F_AP0605_401 is passed to the caller and logged, but not reported through
                // errorLogger.
                if(error!= ErrorCode.F_AP0605_401) {
                    errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), error, cause));
                }
            }

            @Override
            public void onNetworkError(boolean connected, Exception cause) {
                ErrorCode error;
                // A network failure while connected is the error E_AP0605_302 and is reported.
                // With no connection it is the warning W_AP0605_300, which is only logged.
                if (connected) {
                    error = ErrorCode.E_AP0605_302;
                    callback.onError(error.getMessage());
                    errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), error, cause));
                } else {
                    error = ErrorCode.W_AP0605_300;
                    callback.onError(error.getMessage());
                }
                SdkErrorLogger.logError(error);
            }

            @Override
            public void onSuccess(String body) {
                // notified is set just before a callback method runs. If that callback throws, the
                // catch returns instead of sending a second E_AP0605_999 error.
                boolean notified = false;
                try {
                    // A body that Gson cannot parse, a null or empty body that parses to null, or
                    // a response without a result code all throw here or just below, and end in
                    // the E_AP0605_999 branch.
                    UploadIdResponse response = new Gson().fromJson(body, UploadIdResponse.class);
                    String resultCode = response.getResultCode();
                    // Only the result code "100" counts as success, and onSuccess receives null.
                    if (resultCode.equals("100")) {
                        notified = true;
                        callback.onSuccess(null);
                    } else {
                        // Any other code, for example "101", is logged and reported as
                        // E_AP0605_301 with the code as its field, and the raw code goes to
                        // onFailure.
                        ErrorCode error = ErrorCode.E_AP0605_301;
                        SdkErrorLogger.logError(error);
                        errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), error, new String[]{resultCode}, null));
                        notified = true;
                        callback.onFailure(response.getResultCode());
                    }
                } catch (Exception e) {
                    if (notified) {
                        return;
                    }
                    ErrorCode error = ErrorCode.E_AP0605_999;
                    SdkErrorLogger.logError(error);
                    errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), error, new String[]{}, e));
                    callback.onError(error.getMessage());
                }
            }
        });
    }

}
