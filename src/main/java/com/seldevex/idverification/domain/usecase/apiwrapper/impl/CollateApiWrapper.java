/*
 * Runs one collate call for a session token. It validates the caller's parameter, builds a request
 * from that token and the stored user id, and passes it to the collate handler. Each outcome of
 * the handler's callback is then turned into a call on the caller's ApiWrapperCallback. A
 * validated response goes to onSuccess, a result code other than "100" goes to onFailure with the
 * raw code, and every other problem goes to onError with an ErrorCode message. Most failures are
 * also logged through SdkErrorLogger and sent as ErrorInfo to the errorReporter's cancelRequest.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import androidx.annotation.Keep;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.CollateWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.result.CollateWrapperResult;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.verification.api.ApiMarker;
import app.verification.api.CancelApi;
import app.verification.error.ApiException;
import app.verification.result.ErrorCode;
import app.verification.core.param.check.ResultCode;
import app.network.api.model.SessionTokenRequest;
import ekyc.response.ScoreResponse;
import ekyc.callback.CollateHandler;
import ekyc.callback.impl.CollateHandlerImpl;
import app.network.api.ApiCallback;

import java.util.LinkedList;

public class CollateApiWrapper implements ApiMarker {
    private UserIdStorage userStorage;
    private CollateHandler collateService;
    private CancelApi errorReporter;

    /**
     * The constructor creates all three collaborators itself instead of receiving them, so every
     * instance and every execute call on it uses the same concrete storage, handler and reporter.
     */
    public CollateApiWrapper() {
        this.userStorage = new EncryptedDataStore();
        this.collateService = new CollateHandlerImpl();
        this.errorReporter = new ErrorLogReporterImpl();
    }

    /**
     * Reads the user id before filling in any fields, so a failed lookup yields no partly built
     * request. Any exception from getUserId2 is wrapped as an ApiException with F_AP0601_400 and
     * the detail "UserID", keeping the cause so execute can report the root cause.
     */
    private SessionTokenRequest createCollateRequest(CollateWrapperParam param) throws ApiException {
        SessionTokenRequest request = new SessionTokenRequest();
        String userId;

        // Get user id
        try {
            userId = this.userStorage.getUserId2();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.F_AP0601_400, e, "UserID");
        }

        // Map data
        request.setSessionToken(param.getSessionToken());
        request.setAppUserId(userId);

        return request;
    }

    /**
     * Returns a raw two-element list with the ErrorCode at index 0 and a String detail at index 1;
     * the success handler casts by position, so the order of the adds must not change. Example:
     * E252 gives [E_AP0601_252, the response's message digest].
     */
    private LinkedList resolveCollateError(ResultCode resultCode, ScoreResponse response) {
        LinkedList collateError = new LinkedList();
        String errorDetail;

        switch (resultCode) {
            case E251:
                collateError.add(ErrorCode.E_AP0601_251);
                errorDetail = response.getScore();
                break;
            case E252:
                collateError.add(ErrorCode.E_AP0601_252);
                errorDetail = response.getMessageDigest();
                break;
            // Any other validation code falls back to the generic E_AP0601_999, whose detail is an
            // empty string.
            default:
                collateError.add(ErrorCode.E_AP0601_999);
                errorDetail = "";
        }

        collateError.add(errorDetail);
        return collateError;
    }

    @Keep
    public void execute(CollateWrapperParam param, final ApiWrapperCallback<CollateWrapperResult> callback) {
        final SessionTokenRequest request;
        ErrorInfo errorInfo;

        // Validate
        if (param.validate() != ResultCode.SUCCESS) {
            SdkErrorLogger.logError(ErrorCode.W_AP0601_202);
            callback.onError(ErrorCode.W_AP0601_202.getMessage());
            return;
        }

        // Create request
        try {
            request = createCollateRequest(param);
        } catch (ApiException exception) {
            SdkErrorLogger.logError(exception.getCode());
            // The request was never assigned, so the session token for the report comes straight
            // from the parameter.
            errorInfo = new ErrorInfo(param.getSessionToken(), exception.getCode(),
                    new String[]{exception.getErrorMessage()},
                    exception.getRootCause());
            this.errorReporter.cancelRequest(errorInfo);
            callback.onError(exception.getCode().getMessage());
            return;
        }

        // request is final so the anonymous callback can read its session token in every handler
        // below.
        this.collateService.handle(request, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Set to true just before each caller notification inside the try, so an exception
                // thrown by the caller's own callback is swallowed by the catch instead of causing
                // a second notification as an error.
                boolean notified = false;
                ScoreResponse scoreResponse;
                CollateWrapperResult result;
                ErrorInfo errorInfo;

                try {
                    // If Gson returns null or the result code is null, the next line throws
                    // NullPointerException, which lands in the catch and produces E_AP0601_999.
                    scoreResponse = new Gson().fromJson(response, ScoreResponse.class);
                    result = new CollateWrapperResult();

                    if (scoreResponse.getResultCode().equals("100")) {
                        // Validate and map data
                        try {
                            // setScore can reject the value with an ApiException; its own code is
                            // passed to the caller, and the exception is attached to the report as
                            // its cause.
                            result.setScore(scoreResponse.getScore());
                        } catch (ApiException exception) {
                            ErrorCode errorCode = exception.getCode();
                            SdkErrorLogger.logError(errorCode);
                            errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                                    new String[]{exception.getErrorMessage()},
                                    exception);

                            CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                            notified = true;
                            callback.onError(errorCode.getMessage());
                            return;
                        }

                        result.setMessageDigest(scoreResponse.getMessageDigest());

                        // Validate data integrity
                        ResultCode resultCode = result.validate();

                        // A failed integrity check is translated by resolveCollateError; the raw
                        // response field that caused it is sent as the report detail.
                        if (resultCode != ResultCode.SUCCESS) {
                            LinkedList collateError = CollateApiWrapper.this.resolveCollateError(resultCode, scoreResponse);
                            ErrorCode errorCode = (ErrorCode) collateError.get(0);
                            String errorMessage = (String) collateError.get(1);

                            SdkErrorLogger.logError(errorCode);
                            errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                                    new String[]{errorMessage},
                                    null);
                            CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                            notified = true;
                            callback.onError(errorCode.getMessage());

                            return;
                        } else {
                            // Return success
                            notified = true;
                            callback.onSuccess(result);
                        }
                    } else {
                        // The report uses E_AP0601_301 with the raw code as detail, but the caller
                        // receives onFailure with that raw code and not an ErrorCode message.
                        ErrorCode errorCode = ErrorCode.E_AP0601_301;
                        SdkErrorLogger.logError(errorCode);

                        // API Result code is other than 100
                        errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                                new String[]{scoreResponse.getResultCode()},
                                null);
                        CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);

                        // Return result code received from API
                        notified = true;
                        callback.onFailure(scoreResponse.getResultCode());
                    }
                } catch (Exception exception) {
                    if (notified) {
                        return;
                    }
                    // This path covers parse failures and unexpected runtime errors. Here the
                    // caller is told before the report is sent.
                    ErrorCode errorCode = ErrorCode.E_AP0601_999;
                    SdkErrorLogger.logError(errorCode);
                    callback.onError(errorCode.getMessage());

                    errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                            new String[0],
                            exception);
                    CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                }
            }

            @Override
            public void onError(ErrorCode errorCode, Exception exception) {
                ErrorInfo errorInfo;

                // The handler's generic ERROR is replaced by the collate-specific E_AP0601_900;
                // any other code is passed through unchanged.
                if (errorCode == ErrorCode.ERROR) {
                    errorCode = ErrorCode.E_AP0601_900;
                }

                // Return error
                callback.onError(errorCode.getMessage());
                SdkErrorLogger.logError(errorCode);

                // Report needed errors
                if (errorCode != ErrorCode.F_AP0601_401) {
                    errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, exception);
                    CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                }
            }

            @Override
            public void onNetworkError(boolean hasConnectionTimeout, Exception exception) {
                ErrorInfo errorInfo;
                ErrorCode errorCode;

                // Only a connection timeout (E_AP0601_302) is reported. Other network failures
                // (W_AP0601_300) are only returned to the caller and logged.
                if (hasConnectionTimeout) {
                    errorCode = ErrorCode.E_AP0601_302;
                    callback.onError(errorCode.getMessage());
                    errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, exception);
                    CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                } else {
                    // Just return error
                    errorCode = ErrorCode.W_AP0601_300;
                    callback.onError(errorCode.getMessage());
                }
                SdkErrorLogger.logError(errorCode);
            }

            @Override
            public void onHttpError(int responseCode, Exception exception) {
                ErrorInfo errorInfo;
                ErrorCode errorCode;

                // The HTTP status is inserted into the message, so a 500 response becomes
                // formatMessage("500"). The same text is logged and stored in the report.
                errorCode = ErrorCode.E_AP0601_303;

                // Return error with HTTP status code
                callback.onError(errorCode.formatMessage(String.valueOf(responseCode)));
                SdkErrorLogger.logErrorMessage(errorCode, String.valueOf(responseCode));

                errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, String.valueOf(responseCode), exception);
                CollateApiWrapper.this.errorReporter.cancelRequest(errorInfo);
            }
        });
    }
}
