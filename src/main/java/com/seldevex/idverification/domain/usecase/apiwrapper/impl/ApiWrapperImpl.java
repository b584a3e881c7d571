/*
 * Checks an ID-photo parameter set, sends it to a guide-frame service, and turns the reply into an
 * IdPhotoQualityResult or an error delivered through ApiWrapperCallback. submitLiveness drives the
 * flow: param.validate, then buildRequest (which reads the stored user ID), then apiClient.handle
 * with an anonymous ApiCallback whose four methods each map an outcome to an ErrorCode. Most
 * failures are logged through SdkErrorLogger and also sent to the error report through the
 * CancelApi field. Validation warnings, non-fatal network errors and F_AP0602_401 are only logged.
 * All three fields are created in the constructor and shared by every call on the instance.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.IdPhotoWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.IdPhotoQualityResult;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.network.api.ApiCallback;
import ekyc.callback.GuideFrameHandler;
import ekyc.callback.impl.GuideFrameHandlerImpl;
import app.network.api.model.DisplayInfoRequest;
import ekyc.response.GuideFrameResponse;
import app.verification.api.CancelApi;
import app.verification.api.LivenessApi;
import app.verification.core.param.check.ResultCode;
import app.verification.error.ApiException;
import app.verification.result.ErrorCode;

import java.util.LinkedList;

/**
 * 身分証画像API実行処理の実装クラス
 */
public class ApiWrapperImpl implements LivenessApi {

    /**
     * Source of the user ID placed in each request; read anew on every buildRequest call.
     */
    private UserIdStorage userStorage;
    private GuideFrameHandler apiClient;
    /**
     * Receives an ErrorInfo through cancelRequest for each reported failure, carrying the session
     * token, the ErrorCode, optional detail strings and the cause.
     */
    private CancelApi errorLogger;

    /**
     * コンストラクタ
     */
    public ApiWrapperImpl() {
        userStorage = new EncryptedDataStore();
        apiClient = new GuideFrameHandlerImpl();
        errorLogger = new ErrorLogReporterImpl();
    }

    /**
     * APIリクエストを生成する
     * @param param    身分証画像API実行パラメータ
     * @return 構築されたAPIリクエスト
     * @throws ApiException ユーザーID取得エラー
     */
    private DisplayInfoRequest buildRequest(final IdPhotoWrapperParam param) throws ApiException {
        final DisplayInfoRequest request = new DisplayInfoRequest();
        // ユーザーIDの取得
        final String userId;
        // A failure reading the user ID is wrapped as F_AP0602_400 with the detail "UserID", so
        // that submitLiveness can log it, report it and tell the callback.
        try {
            userId = userStorage.getUserId2();
        } catch (final Exception e) {
            throw new ApiException(ErrorCode.F_AP0602_400, e, "UserID");
        }
        // リクエストの構築
        request.setSessionToken(param.getSessionToken());
        // The direction ID and the photo info code are sent as decimal strings.
        request.setIdPhotoDirection(String.valueOf(param.getDirectionType().getId()));
        request.setDispOrientation(String.valueOf(param.getPhotoInfo().getCode()));
        request.setDispWidth(String.valueOf(param.getHeight()));
        request.setDispHeight(String.valueOf(param.getWidth()));
        request.setAppUserId(userId);
        return request;
    }

    /**
     * Maps a failed validation ResultCode to an ErrorCode: E202 and E204 to E207 each have their
     * own W_AP0602 warning, and any other value becomes E_AP0602_999.
     */
    private ErrorCode toErrorCode(final ResultCode resultCode) {
        final ErrorCode errorCode;
        switch (resultCode) {
            case E202:
                errorCode = ErrorCode.W_AP0602_202;
                break;
            case E204:
                errorCode = ErrorCode.W_AP0602_204;
                break;
            case E205:
                errorCode = ErrorCode.W_AP0602_205;
                break;
            case E206:
                errorCode = ErrorCode.W_AP0602_206;
                break;
            case E207:
                errorCode = ErrorCode.W_AP0602_207;
                break;
            default:
                errorCode = ErrorCode.E_AP0602_999;
                break;
        }
        return errorCode;
    }

    /**
     * Returns a two-element list: index 0 is the ErrorCode and index 1 is the response value that
     * the failed check concerns. For example, E253 gives [E_AP0602_253,
     * response.getFrameYOffset()], and an unknown code gives [E_AP0602_999, ""].
     */
    private LinkedList buildFailureDetail(final ResultCode resultCode, final GuideFrameResponse response) {

        // エラーコードと該当する応答値の組み合わせ
        final ErrorCode errorCode;
        final LinkedList ary = new LinkedList();
        final String msg;
        switch (resultCode) {
            case E251:
                errorCode = ErrorCode.E_AP0602_251;
                msg = response.getPhotoInfoSeq();
                break;
            case E252:
                errorCode = ErrorCode.E_AP0602_252;
                msg = response.getFrameSizeRatio();
                break;
            case E253:
                errorCode = ErrorCode.E_AP0602_253;
                msg = response.getFrameYOffset();
                break;
            case E254:
                errorCode = ErrorCode.E_AP0602_254;
                msg = response.getFrameXOffset();
                break;
            case E255:
                errorCode = ErrorCode.E_AP0602_255;
                msg = response.getFrameOrientation();
                break;
            case E256:
                errorCode = ErrorCode.E_AP0602_256;
                msg = response.getFrameAngle();
                break;
            case E257:
                errorCode = ErrorCode.E_AP0602_257;
                msg = response.getFrameVariableRange();
                break;
            default:
                errorCode = ErrorCode.E_AP0602_999;
                msg = "";
        }
        // The caller reads the list by position and casts each element, so these two adds must
        // stay in this order.
        ary.add(errorCode);
        ary.add(msg);
        return ary;
    }

    @Override
    public void submitLiveness(final IdPhotoWrapperParam param, final ApiWrapperCallback<IdPhotoQualityResult> callback) {
        // 入力値チェック
        final ResultCode validates = param.validate();
        if (validates != ResultCode.SUCCESS) {
            final ErrorCode errorCode = toErrorCode(validates);
            SdkErrorLogger.logError(errorCode);
            // Only the catch-all E_AP0602_999 goes to the error report; the mapped warnings are
            // logged and passed to the callback without a report.
            if (errorCode.equals(ErrorCode.E_AP0602_999)) {
                errorLogger.cancelRequest(new ErrorInfo(param.getSessionToken(), errorCode, new String[0], new Exception()));
            }
            callback.onError(errorCode.getMessage());
            return;
        }
        // リクエストパラメータの作成
        final DisplayInfoRequest request;
        try {
            request = buildRequest(param);
        } catch (final ApiException e) {
            SdkErrorLogger.logError(e.getCode());
            // The root cause, not the wrapping ApiException, is attached to the report.
            errorLogger.cancelRequest(new ErrorInfo(param.getSessionToken(), e.getCode(), new String[]{"UserID"}, e.getRootCause()));
            callback.onError(e.getCode().getMessage());
            return;
        }
        // 外部APIとの通信
        apiClient.handle(request, new ApiCallback() {
            // An HTTP status error becomes E_AP0602_303 with the status filled into its message;
            // for example, status 500 gives formatMessage("500"). The caller is told before
            // logging and reporting.
            @Override
            public void onHttpError(final int statusCode, final Exception e) {
                final ErrorCode errorCode = ErrorCode.E_AP0602_303;
                callback.onError(errorCode.formatMessage(String.valueOf(statusCode)));
                SdkErrorLogger.logErrorMessage(errorCode, String.valueOf(statusCode));
                errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, String.valueOf(statusCode), e));
            }

            @Override
            public void onError(final ErrorCode errorCode, final Exception e) {
                // The generic ERROR code is narrowed to E_AP0602_900, and any other code passes
                // through unchanged. F_AP0602_401 is logged and passed to the caller but is left
                // out of the error report.
                final ErrorCode _errorCode = errorCode != ErrorCode.ERROR ? errorCode : ErrorCode.E_AP0602_900;
                callback.onError(_errorCode.getMessage());
                SdkErrorLogger.logError(_errorCode);
                if (_errorCode != ErrorCode.F_AP0602_401) {
                    errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), _errorCode, e));
                }
            }

            @Override
            public void onNetworkError(final boolean fatal, final Exception e) {
                final ErrorCode errorCode;
                // A fatal network error becomes E_AP0602_302 and is reported. A non-fatal one
                // becomes the warning W_AP0602_300 and is only logged.
                if (fatal) {
                    errorCode = ErrorCode.E_AP0602_302;
                    callback.onError(errorCode.getMessage());
                    errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, e));
                } else {
                    errorCode = ErrorCode.W_AP0602_300;
                    callback.onError(errorCode.getMessage());
                }
                SdkErrorLogger.logError(errorCode);
            }

            @Override
            public void onSuccess(final String json) {
                // notified is set just before each callback call. An exception thrown after the
                // caller has been told, even from inside the callback, is then swallowed by the
                // outer catch rather than producing a second, E_AP0602_999 notification.
                boolean notified = false;
                try {
                    final Gson gson = new Gson();
                    final GuideFrameResponse response = gson.fromJson(json, GuideFrameResponse.class);

                    final IdPhotoQualityResult result = new IdPhotoQualityResult();
                    final ErrorCode errorCode;
                    // Any service result code other than "100" is handed raw to callback.onFailure
                    // rather than onError, and it is also placed in the report details.
                    if (!response.getResultCode().equals("100")) {
                        errorCode = ErrorCode.E_AP0602_301;
                        SdkErrorLogger.logError(errorCode);
                        errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, new String[]{response.getResultCode()}, null));
                        notified = true;
                        callback.onFailure(response.getResultCode());
                        return;
                    }
                    // Each setter can throw ApiException. Its code goes to the log and the
                    // callback, and its message goes into the report details.
                    try {
                        result.setImageSize(response.getPhotoInfoSeq());
                        result.setBrightness(response.getFrameSizeRatio());
                        result.setSharpness(response.getFrameYOffset());
                        result.setContrast(response.getFrameXOffset());
                        result.setRotationX(response.getFrameOrientation());
                        // Rotation Y and glare are filled only for THICKNESS photos; for other
                        // directions they stay unset. result.validate is given the direction as
                        // well.
                        if (param.getDirectionType() == IdPhotoDirectionType.THICKNESS) {
                            result.setRotationY(response.getFrameAngle());
                            result.setGlare(response.getFrameVariableRange());
                        }
                    } catch (final ApiException e) {
                        errorCode = e.getCode();
                        SdkErrorLogger.logError(errorCode);
                        errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, new String[]{e.getErrorMessage()}, e));
                        notified = true;
                        callback.onError(errorCode.getMessage());
                        return;
                    }

                    // The first failing quality check is turned by buildFailureDetail into a top
                    // ErrorCode plus the response value behind it; that value becomes the report
                    // detail.
                    final ResultCode failure = result.validate(param.getDirectionType());

                    if (failure != ResultCode.SUCCESS) {
                        final LinkedList msg = buildFailureDetail(failure, response);
                        final ErrorCode topError = (ErrorCode) msg.get(0);
                        final String subCode = (String) msg.get(1);

                        SdkErrorLogger.logError(topError);
                        errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), topError, new String[]{subCode}, null));
                        notified = true;
                        callback.onError(topError.getMessage());
                        return;
                    }

                    notified = true;
                    callback.onSuccess(result);
                } catch (final Exception e) {
                    if (notified) {
                        return;
                    }
                    final ErrorCode errorCode = ErrorCode.E_AP0602_999;
                    SdkErrorLogger.logError(errorCode);
                    errorLogger.cancelRequest(new ErrorInfo(request.getSessionToken(), errorCode, new String[0], e));
                    callback.onError(errorCode.getMessage());
                }
            }
        });
    }

}
