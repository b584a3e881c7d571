/*
 * Builds an error report from an ErrorInfo and sends it through LogHandler without acting on the
 * outcome. cancelRequest calls buildRecord, which adds the stored user ID and a formatted
 * timestamp, then hands the request to recordClient. The callback it passes has four empty
 * methods, so a failed report never reaches the code that raised the error.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;

import app.network.api.ApiCallback;
import ekyc.callback.LogHandler;
import ekyc.callback.impl.LogHandlerImpl;
import app.network.api.model.ErrorReportRequest;
import app.verification.api.CancelApi;
import app.verification.result.ErrorCode;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * エラーログ記録APIラッパーの実装クラス<br>
 * エラー発生時、エラーログを記録するAPIを実行
 */
public class ErrorLogReporterImpl implements CancelApi {

    private UserIdStorage userStorage;
    private LogHandler recordClient;

    /**
     * コンストラクタ
     */
    public ErrorLogReporterImpl() {
        userStorage = new EncryptedDataStore();
        recordClient = new LogHandlerImpl();
    }

    /**
     * リクエストを生成する
     * @param errorInfo    エラー情報
     * @return 構築されたリクエスト
     */
    private ErrorReportRequest buildRecord(ErrorInfo errorInfo) {
        String userId;
        try {
            // A user ID that cannot be read becomes an empty string, so the report is still sent
            // without it.
            userId = userStorage.getUserId2();
        } catch (final Exception e) {
            userId = "";
        }
        final String operDate;
        if (errorInfo.getTime() != null) {
            // Formats to 14 digits, year down to second, in the default time zone; a null time
            // gives an empty string.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
            operDate = sdf.format(errorInfo.getTime());
        } else {
            operDate = "";
        }

        final ErrorReportRequest request = new ErrorReportRequest();
        request.setSessionToken(errorInfo.getSource());
        request.setAppUserId(userId);
        request.setFuncId(errorInfo.getName());
        request.setErrCode(errorInfo.getMessage());
        request.setStackTrace(errorInfo.getStackTrace());
        request.setOperInfo(errorInfo.getCode());
        request.setAccessInfo1(errorInfo.getDetail1());
        request.setAccessInfo2(errorInfo.getDetail2());
        request.setAccessInfo3(errorInfo.getDetail3());
        request.setAccessInfo4(errorInfo.getDetail4());
        request.setAccessInfo5(errorInfo.getDetail5());
        request.setAppOperDate(operDate);
        return request;
    }


    @Override
    public void cancelRequest(final ErrorInfo errorInfo) {

        final ErrorReportRequest request;
        // Any exception while building the request drops the report silently, so reporting one
        // error cannot raise another in the caller.
        try {
            request = buildRecord(errorInfo);
        } catch (final Exception e) {
            return;
        }
        // The outcome of the send is ignored, since all four callback methods are empty.
        recordClient.handle(request, new ApiCallback() {
            @Override
            public void onHttpError(final int statusCode, final Exception e) {
            }

            @Override
            public void onError(final ErrorCode errorCode, final Exception e) {
            }

            @Override
            public void onNetworkError(final boolean fatal, final Exception e) {
            }

            @Override
            public void onSuccess(final String json) {
            }
        });
    }
}
