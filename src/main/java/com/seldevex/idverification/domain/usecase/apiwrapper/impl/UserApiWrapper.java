/*
 * Submits a face match request. It validates the parameter, builds a request from the stored user
 * ID, the parameter's session token and document type code, and any genuineness options, then
 * sends it through the query-functions handler. The anonymous ApiCallback maps each outcome to a
 * logged ErrorCode and a callback notification. Each call to errorReporter.cancelRequest includes
 * the session token. A successful reply gives onSuccess a null result. Validation warnings, the
 * non-timeout network error and F_AP0603_401 from the handler are logged and returned but not
 * passed to cancelRequest.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.RectangleGenuineWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultPlaceholder;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.network.api.ApiCallback;
import ekyc.callback.QueryFunctionsHandler;
import ekyc.callback.impl.QueryFunctionsHandlerImpl;
import app.network.api.model.FaceCheckRequest;
import ekyc.response.QueryFunctionsResponse;
import app.verification.core.param.check.ResultCode;
import app.verification.api.CancelApi;
import app.verification.api.FaceMatchApi;
import app.verification.result.ErrorCode;
import app.verification.error.ApiException;

public class UserApiWrapper implements FaceMatchApi {

    private UserIdStorage storage = new EncryptedDataStore();

    private QueryFunctionsHandler remoteService = new QueryFunctionsHandlerImpl();

    private CancelApi errorReporter = new ErrorLogReporterImpl();

    @Override
    public void submitFaceMatch(RectangleGenuineWrapperParam context, ApiWrapperCallback<ResultPlaceholder> callback) {
        // Validation
        ResultCode resultCode = context.validate();
        if (resultCode != ResultCode.SUCCESS) {
            ErrorCode errorCode = mapStatusToCode(resultCode);
            SdkErrorLogger.logError(errorCode);
            // Only the fallback E_AP0603_999 is reported to cancelRequest. E200 to E205 become
            // W_AP0603 warnings that reach only the logger and the caller; for example, E204 gives
            // W_AP0603_204.
            if (errorCode.equals(ErrorCode.E_AP0603_999)) {
                errorReporter.cancelRequest(
                    new ErrorInfo(context.getSessionToken(), errorCode, new String[0], new Exception())
                );
            }
            callback.onError(errorCode.getMessage());
            return;
        }

        FaceCheckRequest request;
        try {
            request = buildUserRequest(context);
        } catch (ApiException ex) {
            SdkErrorLogger.logError(ex.getCode());
            // buildUserRequest throws ApiException only when reading the user ID, so the detail
            // here is fixed to "UserID" rather than taken from the exception.
            errorReporter.cancelRequest(
                new ErrorInfo(context.getSessionToken(), ex.getCode(), new String[]{"UserID"}, ex.getRootCause())
            );
            callback.onError(ex.getCode().getMessage());
            return;
        }

        remoteService.handle(request, new ApiCallback() {
            @Override
            public void onHttpError(int status, Exception e) {
                ErrorCode errorCode = ErrorCode.E_AP0603_303;
                // The status goes into the formatted message and, as a string, into the log and
                // the report; the session token comes from the request built above.
                callback.onError(errorCode.formatMessage(String.valueOf(status)));
                SdkErrorLogger.logErrorMessage(errorCode, String.valueOf(status));
                errorReporter.cancelRequest(
                    new ErrorInfo(request.getSessionToken(), errorCode, String.valueOf(status), e)
                );
            }

            @Override
            public void onError(ErrorCode errorCode, Exception e) {
                // A generic error is reported under this API's own code
                if (errorCode == ErrorCode.ERROR) {
                    errorCode = ErrorCode.E_AP0603_900;
                }
                callback.onError(errorCode.getMessage());
                SdkErrorLogger.logError(errorCode);
                // F_AP0603_401 from the handler is still logged and returned to the caller but is
                // not passed to cancelRequest.
                if (errorCode != ErrorCode.F_AP0603_401) {
                    errorReporter.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, e));
                }
            }

            @Override
            public void onSuccess(String data) {
                // notified is set before each callback call, so an exception thrown by the
                // callback does not lead to a second, E_AP0603_999 notification.
                boolean notified = false;
                try {
                    QueryFunctionsResponse response = new Gson().fromJson(data, QueryFunctionsResponse.class);
                    // Any result code other than "100" goes to onFailure with the raw code. If the
                    // parsed response or its result code is null, this line throws and the catch
                    // reports E_AP0603_999.
                    if (!response.getResultCode().equals("100")) {
                        ErrorCode errorCode = ErrorCode.E_AP0603_301;
                        SdkErrorLogger.logError(errorCode);
                        errorReporter.cancelRequest(
                            new ErrorInfo(
                                request.getSessionToken(), errorCode, new String[]{response.getResultCode()}, null)
                        );
                        notified = true;
                        callback.onFailure(response.getResultCode());
                        return;
                    }

                    notified = true;
                    // Only the result code is read from the response, so success passes null as
                    // the result.
                    callback.onSuccess(null);
                } catch (Exception ex) {
                    if (notified) {
                        return;
                    }
                    ErrorCode errorCode = ErrorCode.E_AP0603_999;
                    SdkErrorLogger.logError(errorCode);
                    errorReporter.cancelRequest(
                        new ErrorInfo(request.getSessionToken(), errorCode, new String[0], ex));
                    callback.onError(errorCode.getMessage());
                }
            }

            @Override
            public void onNetworkError(boolean isTimeout, Exception e) {
                ErrorCode errorCode;
                // Only timeouts are reported, as E_AP0603_302. Other network failures give the
                // warning W_AP0603_300, which is only logged and returned to the caller.
                if (isTimeout) {
                    errorCode = ErrorCode.E_AP0603_302;
                    callback.onError(errorCode.getMessage());
                    errorReporter.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, e));
                } else {
                    errorCode = ErrorCode.W_AP0603_300;
                    callback.onError(errorCode.getMessage());
                }

                SdkErrorLogger.logError(errorCode);
            }
        });
    }

    /**
     * The user ID read is the only step that can throw ApiException, with the code F_AP0603_400.
     */
    private FaceCheckRequest buildUserRequest(RectangleGenuineWrapperParam context) throws ApiException {
        FaceCheckRequest request = new FaceCheckRequest();

        String userId;
        try {
            userId = storage.getUserId2();
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0603_400, ex, "UserID");
        }

        request.setSessionToken(context.getSessionToken());
        request.setAppUserId(userId);
        request.setFuncId(context.getDocumentType().getCode());
        // setExtensions is called only when genuineness options are given. Each option is copied
        // by its id, and the image return type supplies both the cutout and the masked values.
        if (context.getRectangleGenuineOptions() != null) {
            FaceCheckRequest.FaceExtensions extensions = new FaceCheckRequest.FaceExtensions();
            FaceCheckRequest.FaceCheckResult result = new FaceCheckRequest.FaceCheckResult();
            // The extensions and result objects are attached first and then filled through the
            // getters, so all five values land on the result object set here.
            request.setExtensions(extensions);
            request.getExtensions().setGenuineApi(result);
            request.getExtensions().getGenuineApi().setGenuine(
                context.getRectangleGenuineOptions().getGenuineType().getId()
            );
            request.getExtensions().getGenuineApi().setOcr(
                context.getRectangleGenuineOptions().getOcrType().getId()
            );
            request.getExtensions().getGenuineApi().setContradict(
                context.getRectangleGenuineOptions().getContradictionType().getId()
            );
            request.getExtensions().getGenuineApi().setCutoutImage(
                context.getRectangleGenuineOptions().getImageReturnType().getCutout()
            );
            request.getExtensions().getGenuineApi().setMaskedImage(
                context.getRectangleGenuineOptions().getImageReturnType().getMasked()
            );
        }

        return request;
    }

    /**
     * Each of E200 to E205 maps to the W_AP0603 code with the same number, so E203 gives
     * W_AP0603_203. Anything else falls to E_AP0603_999, the only validation code that
     * submitFaceMatch reports.
     */
    private ErrorCode mapStatusToCode(ResultCode status) {
        ErrorCode errorCode;
        switch (status) {
            case E200:
                errorCode = ErrorCode.W_AP0603_200;
                break;
            case E201:
                errorCode = ErrorCode.W_AP0603_201;
                break;
            case E202:
                errorCode = ErrorCode.W_AP0603_202;
                break;
            case E203:
                errorCode = ErrorCode.W_AP0603_203;
                break;
            case E204:
                errorCode = ErrorCode.W_AP0603_204;
                break;
            case E205:
                errorCode = ErrorCode.W_AP0603_205;
                break;
            default:
                errorCode = ErrorCode.E_AP0603_999;
                break;
        }
        return errorCode;
    }
}
