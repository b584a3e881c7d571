/*
 * Runs one request for the genuineness and OCR result of an ID-card session and reports the
 * outcome to an ApiWrapperCallback. execute validates the parameters, fixes a polling deadline,
 * builds a GenuineTokenRequest with the stored user id, and hands it to sendRequest. sendRequest
 * passes the request to GenuineResultHandler along with a new GenuineResultCallback. That callback
 * may call sendRequest again on the main thread to poll, until the deadline passes. The wrapper's
 * fields and its collectErrors and sendRequest methods are package-private so the callback can use
 * them.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.GenuineResultWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.GenuineResultWrapperResult;
import com.seldevex.idverification.utils.SdkErrorLogger;

import ekyc.callback.GenuineResultHandler;
import ekyc.callback.impl.GenuineResultHandlerImpl;
import app.network.api.model.GenuineTokenRequest;
import ekyc.response.OcrResultResponse;
import app.verification.core.param.check.ResultCode;
import app.verification.api.ApiHandle;
import app.verification.api.CancelApi;
import app.verification.result.ErrorCode;
import app.verification.error.ApiException;

import java.util.LinkedList;

public class GenuineResultApiWrapper implements ApiHandle
{
    /**
     * Shared with GenuineResultCallback. buildRequest reads the user id from it here, and the
     * callback reads the decryption key from it.
     */
    UserIdStorage userIdStorage = new EncryptedDataStore();
    private GenuineResultHandler apiClient = new GenuineResultHandlerImpl();
    /**
     * Both this class and GenuineResultCallback pass their ErrorInfo reports to this sink.
     */
    CancelApi logSink = new ErrorLogReporterImpl();

    /**
     * Bound to the main looper, so every re-poll that GenuineResultCallback posts runs sendRequest
     * on the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each early-exit path logs the error, notifies apiWrapperCallback exactly once and returns,
     * so a failed call never reaches sendRequest.
     */
    @Keep
    public void execute(GenuineResultWrapperParam param, ApiWrapperCallback<GenuineResultWrapperResult> apiWrapperCallback)
    {
        ResultCode paramCheckRet = param.validate();
        if (paramCheckRet != ResultCode.SUCCESS) {
            ErrorCode errorCode = toErrorCode(paramCheckRet);
            SdkErrorLogger.logError(errorCode);
            // Only the fallback code, from an unrecognised ResultCode, is also sent to logSink.
            // The W_AP0610_2xx validation codes are only logged locally.
            if(errorCode.equals(ErrorCode.E_AP0610_999)){
                logSink.cancelRequest(new ErrorInfo(param.getSessionToken(), errorCode, new String[0], new Exception()));
            }
            apiWrapperCallback.onError(errorCode.getMessage());
            return;
        }

        // The polling timeout is in seconds and the deadline is absolute epoch milliseconds. For
        // example, a timeout of 30 gives now + 30000. The deadline is computed once and passed
        // unchanged to every re-poll, so retries never extend the window.
        final long deadline = System.currentTimeMillis() + param.getPollingTimeout() * 1000;

        GenuineTokenRequest request;
        try {
            request = buildRequest(param);
        } catch (ApiException e) {
            SdkErrorLogger.logError(e.getCode());
            logSink.cancelRequest(new ErrorInfo(param.getSessionToken(), e.getCode(), new String[]{e.getErrorMessage()}, e.getRootCause()));
            apiWrapperCallback.onError(e.getCode().getMessage());
            return;
        }

        // The result arrives asynchronously through GenuineResultCallback, so execute returns
        // before apiWrapperCallback is called.
        sendRequest(param, apiWrapperCallback, deadline, request);
    }

    /**
     * Builds a fresh request on each execute call. Only a failure to read the user id is turned
     * into ApiException (F_AP0610_400, detail "UserID"); the parameter values are copied as they
     * are.
     */
    private GenuineTokenRequest buildRequest(GenuineResultWrapperParam param) throws ApiException
    {
        GenuineTokenRequest request = new GenuineTokenRequest();
        String userId;
        try
        {
            userId = userIdStorage.getUserId2();
        }
        catch (Exception e)
        {
            throw new ApiException(ErrorCode.F_AP0610_400, e, "UserID");
        }

        request.setSessionToken(param.getSessionToken());
        request.setAppUserId(userId);
        request.setGenuineToken(param.getGenuineToken());
        request.setTimeoutLimit(param.getTimeoutLimit());

        return request;
    }

    /**
     * Maps validation codes E200 to E207 one-to-one onto W_AP0610_200 to W_AP0610_207. For
     * example, E203 becomes W_AP0610_203. Any other code, including ones added later, falls back
     * to E_AP0610_999.
     */
    private ErrorCode toErrorCode(final ResultCode resultCode)
    {
        switch (resultCode)
        {
            case E200:
                return ErrorCode.W_AP0610_200;
            case E201:
                return ErrorCode.W_AP0610_201;
            case E202:
                return ErrorCode.W_AP0610_202;
            case E203:
                return ErrorCode.W_AP0610_203;
            case E204:
                return ErrorCode.W_AP0610_204;
            case E205:
                return ErrorCode.W_AP0610_205;
            case E206:
                return ErrorCode.W_AP0610_206;
            case E207:
                return ErrorCode.W_AP0610_207;
            default:
                return ErrorCode.E_AP0610_999;
        }
    }

    // Returns the error code followed by the offending response value
    final LinkedList collectErrors(final ResultCode resultCode, final OcrResultResponse response)
    {
        // The result always holds two elements: index 0 is the ErrorCode and index 1 is the String
        // value from the response field that failed. For example, E255 gives [E_AP0610_255,
        // response.getBirthdayCheck()]. GenuineResultCallback relies on this order when it casts.
        LinkedList linkedList = new LinkedList();
        String additionalMessage = "";
        switch (resultCode)
        {
            case E251:
                linkedList.add(ErrorCode.E_AP0610_251);
                additionalMessage = response.getOcrStatus();
                break;
            case E252:
                linkedList.add(ErrorCode.E_AP0610_252);
                additionalMessage = response.getOcrInfo();
                break;
            case E253:
                linkedList.add(ErrorCode.E_AP0610_253);
                additionalMessage = response.getContradictionStatus();
                break;
            case E254:
                linkedList.add(ErrorCode.E_AP0610_254);
                additionalMessage = response.getLicenseNumberCheck();
                break;
            case E255:
                linkedList.add(ErrorCode.E_AP0610_255);
                additionalMessage = response.getBirthdayCheck();
                break;
            case E256:
                linkedList.add(ErrorCode.E_AP0610_256);
                additionalMessage = response.getPscAddress();
                break;
            case E257:
                linkedList.add(ErrorCode.E_AP0610_257);
                additionalMessage = response.getExpiration();
                break;
            case E258:
                linkedList.add(ErrorCode.E_AP0610_258);
                additionalMessage = response.getIssueDate();
                break;
            case E259:
                linkedList.add(ErrorCode.E_AP0610_259);
                additionalMessage = response.getGenuineStatus();
                break;
            case E260:
                linkedList.add(ErrorCode.E_AP0610_260);
                additionalMessage = response.getGenuineScore().getGenuineLogic1();
                break;
            case E261:
                linkedList.add(ErrorCode.E_AP0610_261);
                additionalMessage = response.getGenuineScore().getGenuineLogic2();
                break;
            case E262:
                linkedList.add(ErrorCode.E_AP0610_262);
                additionalMessage = response.getGenuineScore().getGenuineLogic3();
                break;
            case E263:
                linkedList.add(ErrorCode.E_AP0610_263);
                additionalMessage = response.getPlainCardStatus();
                break;
            case E264:
                linkedList.add(ErrorCode.E_AP0610_264);
                additionalMessage = response.getMaskCardStatus();
                break;
            case E265:
                linkedList.add(ErrorCode.E_AP0610_265);
                additionalMessage = response.getGenuineCroppedImage();
                break;
            case E266:
                linkedList.add(ErrorCode.E_AP0610_266);
                additionalMessage = response.getMessageDigest();
                break;
            // An unmapped code has no field to report, so the detail is left empty.
            default:
                linkedList.add(ErrorCode.E_AP0610_999);
                additionalMessage = "";
                break;
        }
        // The detail is added after the switch, so index 1 exists in every branch.
        linkedList.add(additionalMessage);
        return linkedList;
    }

    /**
     * Used for both the first call and every re-poll. Each call makes a new GenuineResultCallback
     * that carries the same request, parameters and deadline.
     */
    final void sendRequest(GenuineResultWrapperParam param,
                           ApiWrapperCallback<GenuineResultWrapperResult> apiWrapperCallback,
                           long deadline,
                           GenuineTokenRequest request)
    {
        apiClient.handle(
                request,
                new GenuineResultCallback(this, request, apiWrapperCallback, deadline, param));
    }
}
