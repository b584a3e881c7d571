/*
 * Runs one commit call for a session token and reports its outcome to the caller. It validates the
 * parameter, builds a request from the token and the stored user id, and hands it to the commit
 * handler. The handler's callback results are mapped onto the caller's ApiWrapperCallback: a
 * response with code "100" that passes validation becomes a CommitWrapperResult, another result
 * code is passed to onFailure unchanged, and parse, validation, HTTP, network and handler errors
 * become onError messages. Most failures are also logged and sent as ErrorInfo to the
 * errorReporter's cancelRequest.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import androidx.annotation.Keep;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.CommitWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.result.CommitWrapperResult;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.verification.api.ApiTag;
import app.verification.api.CancelApi;
import app.verification.error.ApiException;
import app.verification.result.ErrorCode;
import app.verification.core.param.check.ResultCode;
import app.network.api.model.SessionInfoRequest;
import ekyc.response.TransactionResponse;
import ekyc.callback.CommitHandler;
import ekyc.callback.impl.CommitHandlerImpl;
import app.network.api.ApiCallback;

import java.util.LinkedList;

public class CommitApiWrapper implements ApiTag {
    private UserIdStorage userStorage;
    private CommitHandler commitService;
    private CancelApi errorReporter;

    /**
     * The storage, commit handler and reporter are created here and shared by every execute call
     * on this instance.
     */
    public CommitApiWrapper() {
        this.userStorage = new EncryptedDataStore();
        this.commitService = new CommitHandlerImpl();
        this.errorReporter = new ErrorLogReporterImpl();
    }

    /**
     * If getUserId2 throws anything, it becomes an ApiException with F_AP0609_400 and the detail
     * "UserID". The cause is kept so execute can attach the root cause to its report.
     */
    private SessionInfoRequest createCommitRequest(CommitWrapperParam param) throws ApiException {
        SessionInfoRequest request = new SessionInfoRequest();
        String userId;

        // Get user id
        try {
            userId = this.userStorage.getUserId2();
        } catch (Exception e) {
            throw new ApiException(ErrorCode.F_AP0609_400, e, "UserID");
        }

        // Map data
        request.setSessionToken(param.getSessionToken());
        request.setAppUserId(userId);

        return request;
    }

    /**
     * Returns a positional pair: index 0 holds the ErrorCode and index 1 holds the String detail
     * that the success handler casts back. Example: E251 gives [E_AP0609_251, the response's
     * transaction id].
     */
    private LinkedList resolveCommitError(ResultCode resultCode, TransactionResponse response) {
        LinkedList commitError = new LinkedList();
        String errorDetail;

        switch (resultCode) {
            case E251:
                commitError.add(ErrorCode.E_AP0609_251);
                errorDetail = response.getTransactionId();
                break;
            case E252:
                commitError.add(ErrorCode.E_AP0609_252);
                errorDetail = response.getMessageDigest();
                break;
            // Any unrecognised validation code becomes E_AP0609_999 with an empty detail.
            default:
                commitError.add(ErrorCode.E_AP0609_999);
                errorDetail = "";
        }

        commitError.add(errorDetail);
        return commitError;
    }

    @Keep
    public void execute(CommitWrapperParam param, final ApiWrapperCallback<CommitWrapperResult> callback) {
        final SessionInfoRequest request;
        ErrorInfo errorInfo;

        // Validate
        if (param.validate() != ResultCode.SUCCESS) {
            ErrorCode errorCode = ErrorCode.W_AP0609_201;
            SdkErrorLogger.logError(errorCode);
            callback.onError(errorCode.getMessage());
            return;
        }

        // Create request
        try {
            request = createCommitRequest(param);
        } catch (ApiException exception) {
            SdkErrorLogger.logError(exception.getCode());
            // No request exists yet, so the report takes its session token from the parameter.
            errorInfo = new ErrorInfo(param.getSessionToken(), exception.getCode(),
                    new String[]{exception.getErrorMessage()},
                    exception.getRootCause());
            this.errorReporter.cancelRequest(errorInfo);
            callback.onError(exception.getCode().getMessage());
            return;
        }

        // The final request lets every handler in the anonymous callback reuse its session token
        // and user id.
        this.commitService.handle(request, new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Marks that the caller has been notified, so an exception raised inside the
                // caller's callback does not trigger a second, error notification from the catch.
                boolean notified = false;
                TransactionResponse transactionResponse;
                CommitWrapperResult result;
                ErrorInfo errorInfo;

                try {
                    // A null parse result or a null result code throws NullPointerException on the
                    // next line; the catch then turns it into E_AP0609_999.
                    transactionResponse = new Gson().fromJson(response, TransactionResponse.class);
                    result = new CommitWrapperResult();

                    if (transactionResponse.getResultCode().equals("100")) {
                        // Map data
                        result.setTransactionID(transactionResponse.getTransactionId());
                        // The user id comes from the outgoing request, not from the response, so
                        // the result carries the id this device sent.
                        result.setUserID(request.getAppUserId());
                        result.setMessageDigest(transactionResponse.getMessageDigest());

                        // Validate data integrity
                        ResultCode resultCode = result.validate();

                        // resolveCommitError picks a specific code for E251 and E252 and uses the
                        // offending response field as the report detail.
                        if (resultCode != ResultCode.SUCCESS) {
                            LinkedList commitError = CommitApiWrapper.this.resolveCommitError(resultCode, transactionResponse);
                            ErrorCode errorCode = (ErrorCode) commitError.get(0);
                            String errorMessage = (String) commitError.get(1);

                            SdkErrorLogger.logError(errorCode);
                            errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                                    new String[]{errorMessage},
                                    null);
                            CommitApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                            notified = true;
                            callback.onError(errorCode.getMessage());

                            return;
                        } else {
                            // Return success
                            notified = true;
                            callback.onSuccess(result);
                        }
                    } else {
                        // The report records E_AP0609_301 with the raw result code, while the
                        // caller receives that raw code through onFailure.
                        ErrorCode errorCode = ErrorCode.E_AP0609_301;
                        SdkErrorLogger.logError(errorCode);

                        // API Result code is other than 100
                        errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                                new String[]{transactionResponse.getResultCode()},
                                null);
                        CommitApiWrapper.this.errorReporter.cancelRequest(errorInfo);

                        // Return result code received from API
                        notified = true;
                        callback.onFailure(transactionResponse.getResultCode());
                    }
                } catch (Exception exception) {
                    if (notified) {
                        return;
                    }
                    // This path handles parse failures and other unexpected exceptions. Here the
                    // report is sent before the caller is told.
                    ErrorCode errorCode = ErrorCode.E_AP0609_999;
                    SdkErrorLogger.logError(errorCode);

                    errorInfo = new ErrorInfo(request.getSessionToken(), errorCode,
                            new String[0],
                            exception);
                    CommitApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                    callback.onError(errorCode.getMessage());
                }
            }

            @Override
            public void onError(ErrorCode errorCode, Exception exception) {
                ErrorInfo errorInfo;

                // The handler's generic ERROR is renamed to E_AP0609_900; any other code reaches
                // the caller unchanged.
                if (errorCode == ErrorCode.ERROR) {
                    errorCode = ErrorCode.E_AP0609_900;
                }

                // Return error
                callback.onError(errorCode.getMessage());
                SdkErrorLogger.logError(errorCode);

                // Report needed errors
                if (errorCode != ErrorCode.F_AP0609_401) {
                    errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, exception);
                    CommitApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                }
            }

            @Override
            public void onNetworkError(boolean hasConnectionTimeout, Exception exception) {
                ErrorCode errorCode;
                ErrorInfo errorInfo;

                // A connection timeout is reported as E_AP0609_302. Any other network failure
                // gives W_AP0609_300, which is only returned and logged.
                if (hasConnectionTimeout) {
                    errorCode = ErrorCode.E_AP0609_302;
                    callback.onError(errorCode.getMessage());
                    errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, exception);
                    CommitApiWrapper.this.errorReporter.cancelRequest(errorInfo);
                } else {
                    // Just return error
                    errorCode = ErrorCode.W_AP0609_300;
                    callback.onError(errorCode.getMessage());
                }

                SdkErrorLogger.logError(errorCode);
            }

            @Override
            public void onHttpError(int responseCode, Exception exception) {
                ErrorInfo errorInfo;
                ErrorCode errorCode;

                // For a 404 response the caller receives formatMessage("404"), and the same status
                // text is logged and stored in the ErrorInfo.
                errorCode = ErrorCode.E_AP0609_303;

                // Return error with HTTP status code
                callback.onError(errorCode.formatMessage(String.valueOf(responseCode)));
                SdkErrorLogger.logErrorMessage(errorCode, String.valueOf(responseCode));

                errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, String.valueOf(responseCode), exception);
                CommitApiWrapper.this.errorReporter.cancelRequest(errorInfo);
            }
        });
    }
}
