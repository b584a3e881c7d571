/*
 * Validates a photo-detection parameter object, turns it into an ImageUploadRequest and submits it
 * through an UploadIdHandler. The outcome goes to an ApiWrapperCallback as a token, an error
 * message or the server's result code. fetchToken drives the flow: validate, then buildRequest
 * (which also reads the user ID from storage), then handle with an anonymous ApiCallback. Each
 * branch of that callback logs the chosen ErrorCode through SdkErrorLogger and, in many failure
 * paths, passes an ErrorInfo to errorReporter. toErrorCode translates validation ResultCodes into
 * W_AP0604 codes. The three collaborators are fields created once per wrapper instance and shared
 * by every call on it.
 */
package com.seldevex.idverification.domain.usecase.apiwrapper.impl;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.data.storage.UserIdStorage;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.PhotoDetectionWrapperParam;
import com.seldevex.idverification.domain.value.common.ContradictionType;
import com.seldevex.idverification.domain.value.common.GenuineType;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageReturnType;
import com.seldevex.idverification.domain.value.common.OcrType;
import com.seldevex.idverification.utils.RangeCheckUtil;
import com.seldevex.idverification.utils.SdkErrorLogger;
import com.google.gson.Gson;

import app.verification.error.ApiException;
import app.network.api.ApiCallback;
import ekyc.callback.UploadIdHandler;
import ekyc.callback.impl.UploadIdHandlerImpl;
import app.network.api.model.ImageUploadRequest;
import ekyc.response.GenuineTokenResponse;
import app.verification.result.ErrorCode;
import app.verification.core.param.check.ResultCode;
import app.verification.api.CancelApi;
import app.verification.api.TokenApi;

/**
 * 身分証本人確認申請APIラッパ
 */
public class IdVerificationApiWrapper implements TokenApi {

    /** ユーザIDを取得するためのデータストア */
    private UserIdStorage userStorage = new EncryptedDataStore();

    /** ekycWebAPIの身分証本人確認申請実行用ハンドラ */
    private UploadIdHandler idVerificationApi = new UploadIdHandlerImpl();

    /** エラー情報送信API */
    private CancelApi errorReporter = new ErrorLogReporterImpl();

    /**
     * Copies the values the server needs from param into a new request as strings, plus the user
     * ID read from storage. Which fields are filled depends on the direction. FRONT gets the face
     * image and face coordinates, and other directions get empty strings for them. THICKNESS gets
     * the frame angle and range but leaves the crop, edge and inner coordinate setters uncalled.
     * Other directions fill those coordinates and blank the thickness pair. Throws ApiException
     * only when the user ID cannot be read.
     */
    private ImageUploadRequest buildRequest(PhotoDetectionWrapperParam param) throws ApiException {

        ImageUploadRequest request = new ImageUploadRequest();

        // UserIDを取得する。
        String userId;
        try {
            // Any exception from storage, runtime ones included, is wrapped as F_AP0604_400 with
            // the original kept as cause, so fetchToken can report the root cause.
            userId = userStorage.getUserId2();
        } catch (Exception e) {
            // ユーザIDが取得失敗
            ApiException exp = new ApiException(ErrorCode.F_AP0604_400, e, "UserID");
            throw exp;
        }

        // Read once and used for both branch decisions below. The direction ID sent in the request
        // is read again from param.
        IdPhotoDirectionType direction = param.getDirectionType();

        // アプリCから受け取った(1) セッショントークン
        request.setSessionToken(param.getSessionToken());
        // アプリCから受け取った(2) UserID
        request.setAppUserId(userId);
        // アプリCから受け取った(3) 表裏情報
        request.setIdPhotoDirection(String.valueOf(param.getDirectionType().getId()));
        // アプリCから受け取った(4) 処理開始からの（JPEG）ファイルサイズ
        request.setPhotoInfoSeq(String.valueOf(param.getFileSize()));
        // アプリCから受け取った(5) Image情報
        request.setImageData(param.getImageData());
        // アプリCから受け取った(6) ID種別
        request.setIdType(String.valueOf(param.getCardType().getId()));
        // アプリCから受け取った(7) Image形式情報
        request.setImageFormat(String.valueOf(param.getImageFormat().getId()));

        // アプリCから受け取った(X) 枠比率
        request.setFrameSizeRatio(String.valueOf(param.getRatioWidth()));
        request.setFrameYOffset(String.valueOf(param.getRatioHeight()));
        request.setFrameXOffset(String.valueOf(param.getRatioArea()));

        // アプリCから受け取った(8) 画像回転角
        request.setFrameOrientation(String.valueOf(param.getAngle()));

        // Non-front sides send empty strings rather than leaving these five fields unset, so the
        // face fields are always present in the request.
        if(direction == IdPhotoDirectionType.FRONT) {
            // アプリCから受け取った(9) 顔部分画像
            request.setOcrImageData(param.getFaceName());
            // アプリCから受け取った(10) 顔枠座標
            request.setOcrTrimWidth(String.valueOf(param.getFaceLeft()));
            request.setOcrTrimHeight(String.valueOf(param.getFaceTop()));
            request.setOcrTrimX(String.valueOf(param.getFaceRight()));
            request.setOcrTrimY(String.valueOf(param.getFaceBottom()));
        } else {
            request.setOcrImageData("");
            request.setOcrTrimWidth("");
            request.setOcrTrimHeight("");
            request.setOcrTrimX("");
            request.setOcrTrimY("");
        }

        // Only THICKNESS sends a real frame angle and range. Every other direction sends empty
        // strings for that pair alongside its coordinate values.
        if(direction == IdPhotoDirectionType.THICKNESS) {
            // アプリCから受け取った(11) 厚み用補正後画像比率枠角度
            request.setFrameAngle(String.valueOf(param.getThicknessAngle()));
            // アプリCから受け取った(12) 厚み用補正後画像比率枠5%範囲値
            request.setFrameVariableRange(String.valueOf(param.getThicknessRatio()));
        } else {
            // アプリCから受け取った(X) trim用座標
            request.setTrimWidth(String.valueOf(param.getCropLeft()));
            request.setTrimHeight(String.valueOf(param.getCropTop()));
            request.setTrimX(String.valueOf(param.getCropRight()));
            request.setTrimY(String.valueOf(param.getCropBottom()));

            // アプリCから受け取った(11) 厚み用補正後画像比率枠角度
            request.setFrameAngle("");
            // アプリCから受け取った(12) 厚み用補正後画像比率枠5%範囲値
            request.setFrameVariableRange("");

            // アプリCから受け取った(X) 薄い辺画像座標
            request.setLeftTopX(String.valueOf(param.getEdgeLeft()));
            request.setLeftTopY(String.valueOf(param.getEdgeTop()));
            request.setRightTopX(String.valueOf(param.getEdgeRight()));
            request.setRightTopY(String.valueOf(param.getEdgeBottom()));

            // アプリCから受け取った(X) 内枠画像座標値
            request.setRightBottomX(String.valueOf(param.getInnerLeft()));
            request.setRightBottomY(String.valueOf(param.getInnerTop()));
            request.setLeftBottomX(String.valueOf(param.getInnerRight()));
            request.setLeftBottomY(String.valueOf(param.getInnerBottom()));
        }

        // The extensions block is attached only when options are present. The ImageCheckResult is
        // installed on the request first and then filled through the getters, so that same
        // instance receives all five option values.
        if (param.getRectangleGenuineOptions() != null) {

            // 身分証画像真贋チェック
            ImageUploadRequest.ImageExtensions extensions = new ImageUploadRequest.ImageExtensions();
            ImageUploadRequest.ImageCheckResult imageCheckResult = new ImageUploadRequest.ImageCheckResult();

            request.setExtensions(extensions);
            request.getExtensions().setGenuineApi(imageCheckResult);
            request.getExtensions().getGenuineApi().setGenuine(param.getRectangleGenuineOptions().getGenuineType().getId());
            request.getExtensions().getGenuineApi().setOcr(param.getRectangleGenuineOptions().getOcrType().getId());
            request.getExtensions().getGenuineApi().setContradict(param.getRectangleGenuineOptions().getContradictionType().getId());
            request.getExtensions().getGenuineApi().setCutoutImage(param.getRectangleGenuineOptions().getImageReturnType().getCutout());
            request.getExtensions().getGenuineApi().setMaskedImage(param.getRectangleGenuineOptions().getImageReturnType().getMasked());
        }

        return request;
    }

    /**
     * Each validation code E200 and E202 through E233 maps to the W_AP0604 code with the same
     * number; for example, E215 becomes W_AP0604_215. Any code not listed falls to E_AP0604_999,
     * which is the only mapped result fetchToken sends to errorReporter.
     */
    private ErrorCode toErrorCode(ResultCode code) {

        ErrorCode result;
        switch (code) {
            case E200: {
                result = ErrorCode.W_AP0604_200;
                break;
            }
            case E202: {
                result = ErrorCode.W_AP0604_202;
                break;
            }
            case E203: {
                result = ErrorCode.W_AP0604_203;
                break;
            }
            case E204: {
                result = ErrorCode.W_AP0604_204;
                break;
            }
            case E205: {
                result = ErrorCode.W_AP0604_205;
                break;
            }
            case E206: {
                result = ErrorCode.W_AP0604_206;
                break;
            }
            case E207: {
                result = ErrorCode.W_AP0604_207;
                break;
            }
            case E208: {
                result = ErrorCode.W_AP0604_208;
                break;
            }
            case E209: {
                result = ErrorCode.W_AP0604_209;
                break;
            }
            case E210: {
                result = ErrorCode.W_AP0604_210;
                break;
            }
            case E211: {
                result = ErrorCode.W_AP0604_211;
                break;
            }
            case E212: {
                result = ErrorCode.W_AP0604_212;
                break;
            }
            case E213: {
                result = ErrorCode.W_AP0604_213;
                break;
            }
            case E214: {
                result = ErrorCode.W_AP0604_214;
                break;
            }
            case E215: {
                result = ErrorCode.W_AP0604_215;
                break;
            }
            case E216: {
                result = ErrorCode.W_AP0604_216;
                break;
            }
            case E217: {
                result = ErrorCode.W_AP0604_217;
                break;
            }
            case E218: {
                result = ErrorCode.W_AP0604_218;
                break;
            }
            case E219: {
                result = ErrorCode.W_AP0604_219;
                break;
            }
            case E220: {
                result = ErrorCode.W_AP0604_220;
                break;
            }
            case E221: {
                result = ErrorCode.W_AP0604_221;
                break;
            }
            case E222: {
                result = ErrorCode.W_AP0604_222;
                break;
            }
            case E223: {
                result = ErrorCode.W_AP0604_223;
                break;
            }
            case E224: {
                result = ErrorCode.W_AP0604_224;
                break;
            }
            case E225: {
                result = ErrorCode.W_AP0604_225;
                break;
            }
            case E226: {
                result = ErrorCode.W_AP0604_226;
                break;
            }
            case E227: {
                result = ErrorCode.W_AP0604_227;
                break;
            }
            case E228: {
                result = ErrorCode.W_AP0604_228;
                break;
            }
            case E229: {
                result = ErrorCode.W_AP0604_229;
                break;
            }
            case E230: {
                result = ErrorCode.W_AP0604_230;
                break;
            }
            case E231: {
                result = ErrorCode.W_AP0604_231;
                break;
            }
            case E232: {
                result = ErrorCode.W_AP0604_232;
                break;
            }
            case E233: {
                result = ErrorCode.W_AP0604_233;
                break;
            }
            default: {
                result = ErrorCode.E_AP0604_999;
            }
        }

        return result;
    }

    /**
     * Runs validation, request building and the upload in that order. The first two steps fail
     * synchronously through callback.onError and return before any network call. The upload result
     * arrives later through the ApiCallback methods below. The request captured by those methods
     * supplies the session token for every report sent after the upload.
     */
    @Override
    public void fetchToken(PhotoDetectionWrapperParam param, ApiWrapperCallback<String> callback) {

        // 入力パラメータをバリデーションする。
        ResultCode errorCode = param.validate();
        if (errorCode != ResultCode.SUCCESS) {

            ErrorCode errorCode2 = toErrorCode(errorCode);

            SdkErrorLogger.logError(errorCode2);
            // Only the catch-all code is reported, with an empty argument array and a freshly
            // created Exception as cause, since validation has no underlying exception.
            if (errorCode2.equals(ErrorCode.E_AP0604_999)) {

                // ログ送信
                ErrorInfo errorInfo = new ErrorInfo(param.getSessionToken(), errorCode2, new String[0], new Exception());
                errorReporter.cancelRequest(errorInfo);
            }

            // The caller receives the mapped code's message, not the ResultCode itself.
            callback.onError(errorCode2.getMessage());
            return;
        }

        // 身分証本人確認申請APIのリクエストを構築する。
        ImageUploadRequest request;
        try {
            // リクエストを構築する。
            request = buildRequest(param);
        } catch (ApiException e) {
            // The shown buildRequest throws ApiException only for the user-ID lookup, so the
            // report names UserID and carries the storage exception as its root cause.
            SdkErrorLogger.logError(e.getCode());

            // ログ送信
            ErrorInfo errorInfo = new ErrorInfo(param.getSessionToken(), e.getCode(), new String[]{"UserID"}, e.getRootCause());
            errorReporter.cancelRequest(errorInfo);

            // ユーザIDの取得に失敗した場合
            callback.onError(e.getCode().getMessage());
            return;
        }

        // 身分証本人確認申請APIを呼び出す。
        idVerificationApi.handle(request, new ApiCallback() {

            @Override
            public void onHttpError(int status, Exception e) {
                // HTTP failures use E_AP0604_303 with the status as the message argument; for
                // example, status 500 formats the message with "500". The caller is notified
                // before logging and reporting happen.
                ErrorCode errorCode = ErrorCode.E_AP0604_303;
                callback.onError(errorCode.formatMessage(String.valueOf(status)));
                SdkErrorLogger.logErrorMessage(errorCode, String.valueOf(status));

                // ログ送信
                ErrorInfo errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, String.valueOf(status), e);
                errorReporter.cancelRequest(errorInfo);
            }

            @Override
            public void onError(ErrorCode errorCode, Exception e) {

                // The generic ERROR code is replaced with E_AP0604_900 before it reaches the
                // caller, the logger and the report. Other codes pass through unchanged.
                if (errorCode == ErrorCode.ERROR) {
                    errorCode = ErrorCode.E_AP0604_900;
                }
                callback.onError(errorCode.getMessage());
                SdkErrorLogger.logError(errorCode);

                // F_AP0604_401 is logged and passed to the caller but is not sent to
                // errorReporter. Every other code is sent with the exception.
                if (errorCode != ErrorCode.F_AP0604_401) {
                    // ログ送信
                    ErrorInfo errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, e);
                    errorReporter.cancelRequest(errorInfo);
                }
            }

            @Override
            public void onNetworkError(boolean isTimeout, Exception e) {

                ErrorCode errorCode;
                // Timeouts become E_AP0604_302 and are reported. Other network failures become
                // W_AP0604_300, which is only passed to the caller and logged.
                if (isTimeout) {
                    errorCode = ErrorCode.E_AP0604_302;
                    callback.onError(errorCode.getMessage());

                    // ログ送信
                    ErrorInfo errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, e);
                    errorReporter.cancelRequest(errorInfo);
                } else {
                    errorCode = ErrorCode.W_AP0604_300;
                    callback.onError(errorCode.getMessage());
                }

                SdkErrorLogger.logError(errorCode);
            }

            @Override
            public void onSuccess(String response) {
                // Set just before each callback call. If the caller's callback then throws, the
                // catch below returns silently instead of sending a second, error notification.
                boolean notified = false;

                // A response Gson cannot parse, an empty response that yields no object, or a
                // missing result code all make a call below throw. Those cases land in the catch
                // as E_AP0604_999.
                try {
                    // レスポンスをパースする。
                    GenuineTokenResponse genuineTokenResponse = new Gson().fromJson(response, GenuineTokenResponse.class);

                    // Response: 真贋チェックトークン
                    String token = genuineTokenResponse.getGenuineToken();

                    // レスポンスの結果コードが100以外ならエラー
                    if (!genuineTokenResponse.getResultCode().equals("100")) {
                        // Any result code other than the string "100" is logged as E_AP0604_301
                        // and reported with the server code as argument. The caller receives the
                        // raw server code through onFailure instead of an error message.
                        ErrorCode errorCode = ErrorCode.E_AP0604_301;
                        SdkErrorLogger.logError(errorCode);

                        // ログ送信
                        ErrorInfo errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, new String[]{genuineTokenResponse.getResultCode()}, null);
                        errorReporter.cancelRequest(errorInfo);

                        // API返却結果のコードをそのまま返却する。
                        notified = true;
                        callback.onFailure(genuineTokenResponse.getResultCode());
                        return;
                    }

                    // 非活性でない場合のみTokenのサイズチェックを行う。
                    if (param.getRectangleGenuineOptions() != null) {
                        // Token length is checked only when at least one of the four options is
                        // enabled. With all four switched off, or with no options object, the
                        // caller gets null whatever token the server sent.
                        if (param.getRectangleGenuineOptions().getGenuineType() != GenuineType.OFF
                                || param.getRectangleGenuineOptions().getOcrType() != OcrType.OFF
                                || param.getRectangleGenuineOptions().getContradictionType() != ContradictionType.OFF
                                || param.getRectangleGenuineOptions().getImageReturnType() != ImageReturnType.NONE) {

                            // Responseのトークンの長さが不正なとき、後続処理は業務フローを続行しない。
                            if (RangeCheckUtil.isLengthMismatch(token, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g)) {
                                // When RangeCheckUtil reports a length mismatch against the value
                                // passed, the flow stops with W_AP0604_251. The received token
                                // goes into the report, and the caller gets an error rather than a
                                // token.
                                ErrorCode errorCode = ErrorCode.W_AP0604_251;
                                SdkErrorLogger.logError(errorCode);

                                // ログ送信
                                ErrorInfo errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, new String[]{genuineTokenResponse.getGenuineToken()}, null);
                                errorReporter.cancelRequest(errorInfo);

                                // Responseのトークンの長さ不一致
                                notified = true;
                                callback.onError(errorCode.getMessage());
                                return;
                            }
                        } else {
                            // 非活性の場合はトークンチェックを行わないので null をセットする
                            token = null;
                        }
                    } else {
                        // 非活性の場合はトークンチェックを行わないので null をセットする
                        token = null;
                    }

                    // API正常処理完了時は、呼び出し元に以下の情報を引き渡す。
                    // 真贋判定申請トークン
                    notified = true;
                    // On success the caller gets the server's token when options were enabled and
                    // the length check passed, and null otherwise.
                    callback.onSuccess(token);
                } catch (Exception e) {
                    // Reached when the caller's own callback threw after being notified. The
                    // exception is dropped so the caller is not told about the same request twice.
                    if (notified) {
                        return;
                    }
                    // APIレスポンスの想定外のフォーマット
                    ErrorCode errorCode = ErrorCode.E_AP0604_999;
                    SdkErrorLogger.logError(errorCode);

                    // ログ送信
                    ErrorInfo errorInfo = new ErrorInfo(request.getSessionToken(), errorCode, new String[]{}, e);
                    errorReporter.cancelRequest(errorInfo);

                    // The caller is notified last, after logging and reporting, unlike the HTTP
                    // and onError branches, which notify first.
                    callback.onError(errorCode.getMessage());
                }
            }
        });
    }
}
