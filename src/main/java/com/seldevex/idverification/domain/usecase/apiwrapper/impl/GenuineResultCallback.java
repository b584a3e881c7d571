/*
 * Handles the network outcome of a single genuine-result request made by GenuineResultApiWrapper
 * and converts it into exactly one call to the caller's ApiWrapperCallback, or into another poll.
 * The three failure hooks each choose an ErrorCode, log it, optionally report it through the
 * wrapper's logSink, and call onError. onSuccess parses the JSON body and polls again while the
 * server returns code 912 and the deadline is still ahead. Otherwise it checks the result code and
 * the field validation, decrypts OCR text and the cropped image when the options ask for them, and
 * fills a GenuineResultWrapperResult limited to the features that are turned on.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.GenuineResultWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.GenuineResultWrapperResult;
import com.seldevex.idverification.domain.value.common.ContradictionType;
import com.seldevex.idverification.domain.value.common.GenuineResultStatus;
import com.seldevex.idverification.domain.value.common.GenuineType;
import com.seldevex.idverification.domain.value.common.ImageReturnType;
import com.seldevex.idverification.domain.value.common.OcrType;
import com.seldevex.idverification.utils.AesCipherUtil;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.verification.config.ApiKeys;
import app.network.api.ApiCallback;
import app.network.api.model.GenuineTokenRequest;
import ekyc.response.OcrResultResponse;
import app.verification.core.param.check.ResultCode;
import app.verification.result.ErrorCode;

import java.util.LinkedList;

class GenuineResultCallback implements ApiCallback
{
    /**
     * Back-reference that gives access to the shared logSink, userIdStorage, mainHandler,
     * collectErrors and sendRequest.
     */
    final GenuineResultApiWrapper wrapper;

    final GenuineTokenRequest request;
    final ApiWrapperCallback callback;
    /**
     * Absolute epoch-millisecond limit set in execute and shared by every poll of the same call.
     */
    final long deadline;
    final GenuineResultWrapperParam param;

    GenuineResultCallback(GenuineResultApiWrapper wrapper, GenuineTokenRequest request, ApiWrapperCallback callback, long deadline, GenuineResultWrapperParam param) {
        this.wrapper = wrapper;
        this.request = request;
        this.callback = callback;
        this.deadline = deadline;
        this.param = param;
    }

    /**
     * The HTTP status is carried as text in the local log, the ErrorInfo and the formatted
     * message. For example, a status of 503 passes "503" to formatMessage.
     */
    @Override
    public void onHttpError(int errorCode, Exception exception)
    {
        final ErrorCode errorCode1 = ErrorCode.E_AP0610_302;
        SdkErrorLogger.logErrorMessage(
                errorCode1,
                String.valueOf(errorCode));
        wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode1, String.valueOf(errorCode), exception));

        callback.onError(
                errorCode1.formatMessage(String.valueOf(errorCode)));
    }

    @Override
    public void onError(ErrorCode errorCode, Exception exception)
    {
        // The generic ERROR code is narrowed to E_AP0610_900 before it is logged or reported.
        if(errorCode == ErrorCode.ERROR){
            errorCode = ErrorCode.E_AP0610_900;
        }
        SdkErrorLogger.logError(errorCode);
        // F_AP0610_401 is only logged locally and reported to the caller; it is not passed to
        // logSink.
        if(errorCode != ErrorCode.F_AP0610_401){
            wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(),errorCode, exception));
        }
        callback.onError(errorCode.getMessage());
    }

    @Override
    public void onNetworkError(boolean canRetry, Exception exception)
    {
        ErrorCode errorCode;
        // Only the retryable case (E_AP0610_301) is reported to logSink. The non-retryable
        // W_AP0610_300 is only logged locally.
        if (canRetry) {
            errorCode = ErrorCode.E_AP0610_301;
            wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(),errorCode, exception));
        } else {
            errorCode = ErrorCode.W_AP0610_300;
        }
        SdkErrorLogger.logError(errorCode);

        callback.onError(errorCode.getMessage());
    }

    @Override
    public void onSuccess(String responseBody)
    {
        // Set just before each callback notification, so the catch block does not notify the
        // caller a second time if the callback itself throws.
        boolean notified = false;
        try
        {
            OcrResultResponse ocrResultResponse = new Gson().fromJson(responseBody, OcrResultResponse.class);
            GenuineResultWrapperResult result = new GenuineResultWrapperResult();
            if (ocrResultResponse.getResultCode().equals("912")) {
                // Example: with a deadline of now + 30000 ms, every 912 response within those 30 s
                // posts a new request. The first 912 that arrives after the deadline ends the call
                // with E_AP0610_304.
                if (System.currentTimeMillis() < deadline) {
                    // Poll again until the deadline passes
                    wrapper.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            wrapper.sendRequest(param, callback, deadline, request);
                        }
                    });
                    // Returns without setting notified. The outcome is left to the
                    // GenuineResultCallback created by the next sendRequest.
                    return;
                } else {

                    // A timeout is logged locally and sent to onError, but it is not passed to
                    // logSink.
                    ErrorCode errorCode1 = ErrorCode.E_AP0610_304;
                    SdkErrorLogger.logError(errorCode1);
                    notified = true;
                    callback.onError(errorCode1.getMessage());
                    return;
                }
            }

            // Any result code other than "100" (912 is handled above) goes to onFailure with the
            // raw code string. Every other error path uses onError with a message.
            if (!ocrResultResponse.getResultCode().equals("100")) {

                ErrorCode errorCode1 = ErrorCode.E_AP0610_303;
                SdkErrorLogger.logError(errorCode1);
                wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode1, new String[]{ocrResultResponse.getResultCode()}, null));
                notified = true;
                callback.onFailure(ocrResultResponse.getResultCode());
                return;
            }

            // Checks the response fields against the requested options. The first failure is
            // turned into an error code and its offending value by collectErrors.
            ResultCode validationResultCode = result.validate(param.getRectangleGenuineOptions(), ocrResultResponse);
            if (validationResultCode != ResultCode.SUCCESS) {
                LinkedList linkedList = wrapper.collectErrors(validationResultCode, ocrResultResponse);
                ErrorCode errorCode2 = (ErrorCode) linkedList.get(0);
                String additionalMessage = (String) linkedList.get(1);

                SdkErrorLogger.logError(errorCode2);
                wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode2, new String[]{additionalMessage}, null));
                notified = true;
                callback.onError(errorCode2.getMessage());
                return;
            }

            byte[] rootSeedByte = null;
            byte[] rootIVByte = null;
            // The key and IV are loaded only when a later decrypt step might need them. Both
            // decrypt branches below require one of these conditions, so null arrays never reach
            // AesCipherUtil.
            if (param.getRectangleGenuineOptions().getOcrType() == OcrType.ON || param.getRectangleGenuineOptions().getImageReturnType() == ImageReturnType.NO_MASK || param.getRectangleGenuineOptions().getImageReturnType() == ImageReturnType.WITH_MASK) {
                try {
                    // The key comes from storage as hex, and the IV is the hex constant
                    // ApiKeys.keyOne. A failure in either, or in hex parsing, ends the call with
                    // E_AP0610_502.
                    rootSeedByte = AesCipherUtil.hexToBytes(wrapper.userIdStorage.getCryptoKey2());
                    rootIVByte = AesCipherUtil.hexToBytes(ApiKeys.keyOne);
                } catch (Exception exception) {
                    ErrorCode errorCode3 = ErrorCode.E_AP0610_502;
                    SdkErrorLogger.logError(errorCode3);
                    wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode3, new String[0], exception));
                    notified = true;
                    callback.onError(errorCode3.getMessage());
                    return;
                }
            }

            String ocrInfoString = "";
            // The OCR text is decrypted only when OCR is on and its status matches
            // PROCESS_COMPLETE. Otherwise ocrInfoString stays empty and is never set on the
            // result.
            if (param.getRectangleGenuineOptions().getOcrType() == OcrType.ON && ocrResultResponse.getOcrStatus().equals(GenuineResultStatus.PROCESS_COMPLETE.getId())) {
                try {
                    ocrInfoString = AesCipherUtil.decryptToString(rootSeedByte, rootIVByte, ocrResultResponse.getOcrInfo());
                } catch (Exception exception) {
                    ErrorCode errorCode4 = ErrorCode.E_AP0610_500;
                    SdkErrorLogger.logError(errorCode4);
                    wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode4, new String[0], exception));
                    notified = true;
                    callback.onError(errorCode4.getMessage());
                    return;
                }
            }

            byte[] croppedImageBytes = null;
            // The image is decrypted only for the requested return type, and only when that type's
            // own status is complete. Since ImageReturnType holds a single value, at most one
            // branch matches.
            if ((param.getRectangleGenuineOptions().getImageReturnType() == ImageReturnType.NO_MASK && ocrResultResponse.getPlainCardStatus().equals(GenuineResultStatus.PROCESS_COMPLETE.getId())) || (param.getRectangleGenuineOptions().getImageReturnType() == ImageReturnType.WITH_MASK && ocrResultResponse.getMaskCardStatus().equals(GenuineResultStatus.PROCESS_COMPLETE.getId()))) {
                try {
                    croppedImageBytes = AesCipherUtil.decryptToBytes(rootSeedByte, rootIVByte, ocrResultResponse.getGenuineCroppedImage());
                } catch (Exception exception) {
                    ErrorCode errorCode5 = ErrorCode.E_AP0610_501;
                    SdkErrorLogger.logError(errorCode5);
                    wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode5, new String[0], exception));
                    notified = true;
                    callback.onError(errorCode5.getMessage());
                    return;
                }
            }

            // Each feature block sets its status whenever the option is on, but copies the detail
            // fields only when that status is PROCESS_COMPLETE. Features that are off leave their
            // result fields unset.
            if (param.getRectangleGenuineOptions().getOcrType() == OcrType.ON) {
                result.setOcrStatus(GenuineResultStatus.getProcessStatus(ocrResultResponse.getOcrStatus()));
                if (result.getOcrStatus() == GenuineResultStatus.PROCESS_COMPLETE) {
                    result.setOcrInfo(ocrInfoString);
                }
            }

            if (param.getRectangleGenuineOptions().getContradictionType() == ContradictionType.ON) {
                result.setContradictionStatus(GenuineResultStatus.getProcessStatus(ocrResultResponse.getContradictionStatus()));
                if (result.getContradictionStatus() == GenuineResultStatus.PROCESS_COMPLETE) {
                    // Each check becomes true only when the response string is exactly "1". Any
                    // other value gives false.
                    result.setLicenseNumberCheck(ocrResultResponse.getLicenseNumberCheck().equals("1"));
                    result.setBirthdayCheck(ocrResultResponse.getBirthdayCheck().equals("1"));
                    result.setPscAddress(ocrResultResponse.getPscAddress().equals("1"));
                    result.setExpiration(ocrResultResponse.getExpiration().equals("1"));
                    result.setIssueDate(ocrResultResponse.getIssueDate().equals("1"));
                }
            }

            if (param.getRectangleGenuineOptions().getGenuineType() == GenuineType.ON) {
                GenuineResultStatus genuineStatus = GenuineResultStatus.getProcessStatus(ocrResultResponse.getGenuineStatus());
                result.setGenuineStatus(genuineStatus);
                if (result.getGenuineStatus() == GenuineResultStatus.PROCESS_COMPLETE) {
                    result.setGenuineLogic1(ocrResultResponse.getGenuineScore().getGenuineLogic1());
                    result.setGenuineLogic2(ocrResultResponse.getGenuineScore().getGenuineLogic2());
                    result.setGenuineLogic3(ocrResultResponse.getGenuineScore().getGenuineLogic3());
                    result.setMessageDigest(ocrResultResponse.getMessageDigest());
                }
            }

            // The status is set from the response, and the image bytes were decrypted above under
            // the same completion condition, so the image is copied only if it was actually
            // decrypted.
            if (param.getRectangleGenuineOptions().getImageReturnType() == ImageReturnType.NO_MASK) {
                result.setPlainCardStatus(GenuineResultStatus.getProcessStatus(ocrResultResponse.getPlainCardStatus()));
                if (result.getPlainCardStatus() == GenuineResultStatus.PROCESS_COMPLETE) {
                    result.setGenuineCroppedImage(croppedImageBytes);
                }
            }

            if (param.getRectangleGenuineOptions().getImageReturnType() == ImageReturnType.WITH_MASK) {
                result.setMaskCardStatus(GenuineResultStatus.getProcessStatus(ocrResultResponse.getMaskCardStatus()));
                if (result.getMaskCardStatus() == GenuineResultStatus.PROCESS_COMPLETE) {
                    result.setGenuineCroppedImage(croppedImageBytes);
                }
            }


            // Set before onSuccess so that an exception thrown inside the caller's handler is
            // swallowed instead of triggering a second, error notification.
            notified = true;


            callback.onSuccess(result);
        }
        catch (Exception e)
        {
            // The catch also covers JSON parse failures and missing response fields encountered
            // before any notification.
            if (notified) {
                return;
            }
            // Any unexpected failure before notification ends the call with E_AP0610_999, reported
            // to both the log and logSink.
            ErrorCode errorCode = ErrorCode.E_AP0610_999;
            SdkErrorLogger.logError(errorCode);
            wrapper.logSink.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, new String[0], e));
            callback.onError(errorCode.getMessage());
        }
    }
}
