/*
 * Submits a card scan in three steps that always run in this order: it validates the parameter,
 * builds a device request from the stored device and user IDs plus platform details, and sends
 * that request with the card number through the login handler. On a good reply it checks the
 * returned token, user ID and key, then saves them. Every failure path logs through SdkErrorLogger
 * and sends a message to the caller's callback. Most failures are also passed as an ErrorInfo to
 * errorReporter.cancelRequest; the exceptions are the non-timeout network error and the validation
 * results other than E_AP0607_999. The anonymous ApiCallback captures the request built before the
 * call, so it can pass the sent app user ID to the validator.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import android.os.Build;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.CardWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.result.CodeValidator;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.network.api.ApiCallback;
import ekyc.callback.LoginHandler;
import ekyc.callback.impl.LoginHandlerImpl;
import app.network.api.model.DeviceInfoRequest;
import ekyc.response.LoginResponse;
import app.verification.core.param.check.ResultCode;
import app.verification.api.CancelApi;
import app.verification.api.CardScanApi;
import app.verification.result.ErrorCode;
import app.verification.error.ApiException;

import java.util.LinkedList;
import java.util.UUID;

public class DeviceApiWrapper implements CardScanApi {

    /**
     * Each wrapper instance creates its own storage, login handler and reporter. Storage supplies
     * the device and user IDs for the request and receives the user ID, crypto key and customer ID
     * after an accepted reply.
     */
    private UserIdStorage storage = new EncryptedDataStore();

    private LoginHandler remoteService = new LoginHandlerImpl();

    private CancelApi errorReporter = new ErrorLogReporterImpl();

    @Override
    public void submitCardScan(CardWrapperParam context, ApiWrapperCallback<CodeValidator> callback) {
        // Validation
        ResultCode resultCode = context.validate();
        // Any non-success validation result stops before a request is built. mapStatusToCode turns
        // it into an ErrorCode, which is logged and sent to the callback; for example, E201
        // becomes W_AP0607_201.
        if (resultCode != ResultCode.SUCCESS) {
            ErrorCode errorCode = mapStatusToCode(resultCode);
            SdkErrorLogger.logError(errorCode);
            // Only the fallback E_AP0607_999, which covers every result other than E200 to E202,
            // is also passed to cancelRequest. It goes with an empty detail array and a fresh
            // Exception, as no cause was thrown here.
            if (errorCode.equals(ErrorCode.E_AP0607_999)) {
                errorReporter.cancelRequest(new ErrorInfo(errorCode, new String[0], new Exception()));
            }
            callback.onError(errorCode.getMessage());
            return;
        }
        DeviceInfoRequest request;
        try {
            // buildDeviceRequest wraps each storage failure in an ApiException carrying its own
            // F_AP0607 code, so the code, message and root cause used below come from whichever
            // storage step failed.
            request = buildDeviceRequest(context);
        } catch (ApiException ex) {
            SdkErrorLogger.logError(ex.getCode());
            errorReporter.cancelRequest(new ErrorInfo(ex.getCode(), new String[]{ex.getErrorMessage()}, ex.getRootCause()));
            callback.onError(ex.getCode().getMessage());
            return;
        }


        // The card number is passed beside the request rather than inside it; the same value is
        // later stored as the customer ID.
        remoteService.handle(request, context.getCardNumber(), new ApiCallback() {
            @Override
            public void onHttpError(int status, Exception e) {
                ErrorCode errorCode = ErrorCode.E_AP0607_303;
                // The HTTP status is formatted into the caller's message and is also given as a
                // string to the logger and the reporter; for example, 500 becomes "500".
                callback.onError(errorCode.formatMessage(String.valueOf(status)));
                SdkErrorLogger.logErrorMessage(errorCode, String.valueOf(status));
                errorReporter.cancelRequest(new ErrorInfo(errorCode, String.valueOf(status), e));
            }

            @Override
            public void onError(ErrorCode errorCode, Exception e) {
                // A generic error is reported under this API's own code
                if (errorCode == ErrorCode.ERROR) {
                    errorCode = ErrorCode.E_AP0607_900;
                }
                callback.onError(errorCode.getMessage());
                SdkErrorLogger.logError(errorCode);
                errorReporter.cancelRequest(new ErrorInfo("", errorCode, e));
            }

            @Override
            public void onSuccess(String data) {
                // notified is set just before each callback call. If the callback itself throws,
                // the catch below returns instead of sending the same caller a second,
                // E_AP0607_999 error.
                boolean notified = false;
                try {
                    LoginResponse response = new Gson().fromJson(data, LoginResponse.class);
                    CodeValidator validator = new CodeValidator();
                    // Any result code other than "100" goes to onFailure with the raw code instead
                    // of onError. If the parsed response or its result code is null, this line
                    // throws and the catch reports E_AP0607_999.
                    if (!response.getResultCode().equals("100")) {
                        ErrorCode errorCode = ErrorCode.E_AP0607_301;
                        SdkErrorLogger.logError(errorCode);
                        errorReporter.cancelRequest(new ErrorInfo(errorCode, new String[]{response.getResultCode()}, null));
                        notified = true;
                        callback.onFailure(response.getResultCode());
                        return;
                    }

                    // The session token is put into the validator before validate runs. validate
                    // receives the app user ID sent in the request, the one returned and the
                    // returned key, and this validator reaches onSuccess only if it returns
                    // SUCCESS.
                    validator.setCode(response.getSessionToken());
                    ResultCode resultCode = validator.validate(
                        request.getAppUserId(), response.getAppUserId(), response.getSdkAesKey()
                    );
                    if (resultCode != ResultCode.SUCCESS) {
                        // buildFailureDetails returns a two-item list with the ErrorCode first and
                        // the reason string second, and the casts here rely on that order. For
                        // example, E252 gives E_AP0607_252 with the returned session token as the
                        // reason.
                        LinkedList results = buildFailureDetails(resultCode, response);
                        ErrorCode errorCode = (ErrorCode) results.get(0);
                        String errorReason = (String) results.get(1);
                        SdkErrorLogger.logError(errorCode);
                        errorReporter.cancelRequest(new ErrorInfo(errorCode, new String[]{errorReason}, null));
                        notified = true;
                        callback.onError(errorCode.getMessage());
                        return;
                    }

                    try {
                        // Data is saved only after validation passes, so a rejected reply never
                        // reaches storage.
                        storeUserData(context, request, response);
                    } catch (ApiException ex) {
                        SdkErrorLogger.logError(ex.getCode());
                        errorReporter.cancelRequest(new ErrorInfo(ex.getCode(), new String[]{ex.getErrorMessage()}, ex.getRootCause()));
                        notified = true;
                        callback.onError(ex.getCode().getMessage());
                        return;
                    }

                    notified = true;
                    callback.onSuccess(validator);
                } catch (Exception ex) {
                    // This catch also handles JSON parse failures and null response fields, all
                    // reported as E_AP0607_999 with the exception as cause.
                    if (notified) {
                        return;
                    }
                    ErrorCode errorCode = ErrorCode.E_AP0607_999;
                    SdkErrorLogger.logError(errorCode);
                    errorReporter.cancelRequest(new ErrorInfo(errorCode, new String[0], ex));
                    callback.onError(errorCode.getMessage());
                }
            }

            @Override
            public void onNetworkError(boolean isTimeout, Exception e) {
                ErrorCode errorCode;
                // Only a timeout is reported to errorReporter, as E_AP0607_302. Other network
                // failures become the warning W_AP0607_300, which is only logged and returned to
                // the caller.
                if (isTimeout) {
                    errorCode = ErrorCode.E_AP0607_302;
                    callback.onError(errorCode.getMessage());
                    errorReporter.cancelRequest(new ErrorInfo(errorCode, e));
                } else {
                    errorCode = ErrorCode.W_AP0607_300;
                    callback.onError(errorCode.getMessage());
                }

                SdkErrorLogger.logError(errorCode);
            }
        });
    }

    /**
     * Each storage call is wrapped on its own, so the thrown ApiException names the failed step:
     * F_AP0607_401 for reading the device ID, F_AP0607_400 for creating or saving it, and
     * F_AP0607_402 for reading the user ID.
     */
    private DeviceInfoRequest buildDeviceRequest(CardWrapperParam context) throws ApiException {
        DeviceInfoRequest request = new DeviceInfoRequest();

        String deviceId;
        try {
            deviceId = storage.getDeviceId2();
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0607_401, ex, "DeviceID");
        }

        try {
            // Generate and persist a device ID on first use
            if (deviceId == null || deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
                storage.setDeviceId(deviceId);
            }
            request.setDeviceId(deviceId);
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0607_400, ex, "DeviceID");
        }

        String userId;
        try {
            userId = storage.getUserId2();
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0607_402, ex, "UserID");
        }

        request.setLicenseInfo(context.getSessionToken());
        // The user ID is sent as read, with no null check, and the same request value is later
        // passed to validate.
        request.setAppUserId(userId);
        request.setOsType("02");
        request.setOsVer(String.valueOf(Build.VERSION.SDK_INT));
        request.setDeviceName(Build.DEVICE);
        request.setIdType(context.getCardType().getId());

        return request;
    }

    /**
     * Only E200, E201 and E202 have their own warning codes; every other non-success result falls
     * to E_AP0607_999.
     */
    private ErrorCode mapStatusToCode(ResultCode status) {
        ErrorCode errorCode;
        switch (status) {
            case E200:
                errorCode = ErrorCode.W_AP0607_200;
                break;
            case E201:
                errorCode = ErrorCode.W_AP0607_201;
                break;
            case E202:
                errorCode = ErrorCode.W_AP0607_202;
                break;
            default:
                errorCode = ErrorCode.E_AP0607_999;
                break;
        }
        return errorCode;
    }

    /**
     * Pairs a validator failure with the response field it concerns, so the reported detail
     * carries that value. Any other result gets E_AP0607_999 and an empty reason.
     */
    private LinkedList buildFailureDetails(ResultCode status, LoginResponse response) {
        LinkedList results = new LinkedList();
        ErrorCode errorCode;
        String errorReason;

        switch (status) {
            case E251:
                errorCode = ErrorCode.E_AP0607_251;
                errorReason = response.getAppUserId();
                break;
            case E252:
                errorCode = ErrorCode.E_AP0607_252;
                errorReason = response.getSessionToken();
                break;
            case E253:
                errorCode = ErrorCode.E_AP0607_253;
                errorReason = response.getSdkAesKey();
                break;
            default:
                errorCode = ErrorCode.E_AP0607_999;
                errorReason = "";
                break;
        }

        results.add(errorCode);
        results.add(errorReason);

        return results;
    }

    private void storeUserData(CardWrapperParam context, DeviceInfoRequest request, LoginResponse response)
            throws ApiException {

        // Writes run in a fixed order: user ID, then crypto key, then customer ID. A failure stops
        // the later writes, and nothing here undoes the writes already made.
        try {
            storage.setUserId(response.getAppUserId());
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0607_403, ex, "UserID");
        }

        try {
            storage.setCryptoKey(response.getSdkAesKey());
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0607_404, ex, "CryptoKey");
        }

        try {
            storage.setCustomerId(context.getCardNumber());
        } catch (Exception ex) {
            throw new ApiException(ErrorCode.F_AP0607_405, ex, "CustomerID");
        }
    }
}
