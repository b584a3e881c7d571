/*
 * Checks the session token, card number and card type locally and, if they pass, submits them
 * through the device API wrapper, reporting the outcome to the caller's callback. initialize
 * stores the callback in a field that apiCallback reads whenever the wrapper answers, so a later
 * initialize call redirects replies still pending from an earlier one. The one request object is
 * reused and overwritten on each call.
 */
package com.seldevex.idverification.domain.usecase.utility;

import androidx.annotation.Keep;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.callbacks.InitVerificationKitCallback;
import com.seldevex.idverification.domain.entity.wrapper.param.CardWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.result.CodeValidator;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.DeviceApiWrapper;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.ErrorLogReporterImpl;
import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.utils.SdkErrorLogger;

import app.verification.result.ErrorCode;
import app.verification.api.CancelApi;
import app.verification.api.CardScanApi;
import app.verification.core.param.check.ResultCode;

/**
 * 本人確認キットを初期化するクラスです。
 */
public class InitVerificationKit {

    private InitVerificationKitCallback callback;
    private CardScanApi apiWrapper;
    private CardWrapperParam request;
    private CancelApi errorReporter;

    /**
     * The collaborators are created here with fixed implementations, so each instance uses the
     * device wrapper and the log reporter.
     */
    public InitVerificationKit() {
        this.apiWrapper = new DeviceApiWrapper();
        this.request = new CardWrapperParam();
        this.errorReporter = new ErrorLogReporterImpl();
    }

    /**
     * API接続提供側から受け取った情報の整合性チェックを行い
     * 本人確認キットのAPIキーとして本人確認キット利用の許可の可否を返却します。
     *
     * @param sessionToken セッショントークン
     * @param cardNumber カード番号
     * @param cardType カード種別
     * @param initCallback 初期化時に呼び出される情報を提供するインタフェース
     *
     */
    @Keep
    public void initialize(String sessionToken, String cardNumber, CardType cardType, InitVerificationKitCallback initCallback) {
        this.callback = initCallback;

        this.request.setSessionToken(sessionToken);
        this.request.setCardNumber(cardNumber);
        this.request.setCardType(cardType);

        // On failure the callback is called without a null check, so initCallback must be non-null
        // here, and nothing is submitted.
        ResultCode resultCode = this.request.validate();
        if (resultCode != ResultCode.SUCCESS) {
            // E201, E202 and E200 map to warning codes; any other code becomes E_AP0401_999, the
            // only one also sent through errorReporter, with an empty argument array and a new
            // Exception.
            ErrorCode errorCode = switch (resultCode) {
                case E201 -> ErrorCode.W_AP0401_201;
                case E202 -> ErrorCode.W_AP0401_202;
                case E200 -> ErrorCode.W_AP0401_200;
                default -> ErrorCode.E_AP0401_999;
            };
            SdkErrorLogger.logError(errorCode);
            if (errorCode.equals(ErrorCode.E_AP0401_999)) {
                errorReporter.cancelRequest(new ErrorInfo(errorCode, new String[]{}, new Exception()));
            }
            this.callback.onError(errorCode.getMessage());
            return;
        }
        // The result arrives later through apiCallback, which forwards it to the stored callback.
        this.apiWrapper.submitCardScan(this.request, apiCallback);
    }

    /**
     * Field initializers run before the constructor body, so apiCallback exists before initialize
     * can use it; it reads the callback field when each reply arrives.
     */
    private ApiWrapperCallback<CodeValidator> apiCallback = new ApiWrapperCallback<>() {

        @Override
        public void onSuccess(CodeValidator result) {
            // Replies are dropped when no callback has been set.
            if (callback != null) {
                callback.onSuccess(result.getCode());
            }
        }

        @Override
        public void onError(String errorCodeDescription) {
            if (callback != null) {
                callback.onError(errorCodeDescription);
            }
        }

        @Override
        public void onFailure(String errorCodeDescription) {
            // A failure is also delivered through onError, with the description wrapped by
            // F_AP0401_600's message format.
            if (callback != null) {
                callback.onError(ErrorCode.F_AP0401_600.formatMessage(errorCodeDescription));
            }
        }
    };
}
