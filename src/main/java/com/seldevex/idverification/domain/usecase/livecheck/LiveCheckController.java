/*
 * Runs a camera live check on an Activity and reports through LiveCheckCallback. start adds the
 * live check layout if it is missing. initializeCamera then sets up a main-thread handler, a
 * background thread, the camera and the detector, and validates the parameters. The live check
 * type is sent through liveCheckTypeApi next, and the camera starts only after that succeeds.
 * Camera callbacks start the detector once the preview size is known and feed it frames. On
 * success the image is compressed, encrypted and uploaded, and onSuccess receives resultEntity.
 * Every failure goes through handleError, which calls stop and posts onError.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.callbacks.LiveCheckCallback;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.entity.detection.param.LiveCheckParam;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.ImageWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.RectangleGenuineWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultMarker;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultPlaceholder;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.ErrorLogReporterImpl;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.IdVerificationApiWrapper2;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.UserApiWrapper;
import com.seldevex.idverification.domain.usecase.utility.ImageFormatChecker;
import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.seldevex.idverification.domain.value.common.DetectionMode;
import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.domain.value.common.LiveCheckStatus;
import com.seldevex.idverification.domain.value.common.ProgressType;
import com.seldevex.idverification.ui.view.LiveCheckGuideView;
import com.seldevex.idverification.utils.AesCipherUtil;
import com.seldevex.idverification.utils.FileUtil;
import com.seldevex.idverification.utils.RangeCheckUtil;
import com.seldevex.idverification.utils.SdkErrorLogger;

import app.livecheck.LiveCheckApp;
import app.livecheck.ResourceViewIds;
import app.livecheck.ViewIds;
import app.verification.config.ApiKeys;
import app.verification.config.CameraSettings;
import app.verification.api.FaceMatchApi;
import app.verification.api.ResultApi;
import app.verification.error.UnsupportedYuvFormatException;
import app.camera.CameraController;
import app.camera.FrameCallback;
import app.verification.result.ErrorCode;

/**
 * <p> 被写体確認のライブラリの内部処理Class。
 */
public class LiveCheckController {

    /** 生体確認結果保存変数 */
    private ResultEntity resultEntity;
    /** メインスレッド処理用のハンドラ */
    private Handler mainHandler;
    /** バックグラウンド処理用のハンドラ */
    private Handler backgroundHandler;
    /** バックグラウンド処理用のスレッド */
    private HandlerThread backgroundThread;
    /** 入力パラメータの変数 */
    private LiveCheckParam liveCheckParam;
    /** 検出処理用のクラス変数 */
    private LiveCheckController2 detectorEngine;
    /** カメラ制御用のクラス変数 */
    private CameraController cameraSession;
    /** 向き */
    private int rotation;
    /** プログレス */
    private ProgressType progressType;
    /** コールバック変数 */
    private LiveCheckCallback liveCheckCallback;

    /**
     * Built from the shared camera settings. Frames for which its tick returns false are dropped
     * before any format check or detection.
     */
    private StepCounter configGate = new StepCounter(CameraSettings.getInstance().encoding);

    /** カメラコールバック */
    private FrameCallback cameraListener = new FrameCallback() {
        @Override
        public void onStarted() {

            // When the camera reports it has started, any running detector is halted and detection
            // turned off. onSizeChanged turns both back on once the size is known.
            if(detectorEngine!=null) {
                detectorEngine.stop();
            }
            if (cameraSession != null) {
                cameraSession.disableDetection();
            }
        }

        @Override
        public void onSizeChanged(int width, int height, int rotation) {
            // The guide square and the detector use the camera's low-resolution size rather than
            // the width and height passed in. The detector is started with the same size the guide
            // square was computed for.
            IntSize intSize = new IntSize(cameraSession.getLowResSize());
            PointQuad quad = new GuideRectCalculator(liveCheckParam).computeGuideRect(intSize);
            detectorEngine.start(intSize, liveCheckParam.getTimeoutMilliSec(), quad, liveCheckParam.getIsDetectReflection(), detectorListener);
            cameraSession.enableDetection();
            // This ends the progress indicator switched on when the live check type request began.
            updateProgress(ProgressType.OFF);
        }

        @Override
        public void onError(Exception e) {
            // The failure report is posted before handleError calls stop, so it is already queued
            // when the background thread is asked to quit safely.
            reportFailure(ErrorCode.F_AP0101_503, e);
            handleError(ErrorCode.F_AP0101_503.getMessage(), true);
        }

        @Override
        public boolean onFrame(Image image, int rotation) {
            // False is returned for a null image, a gated frame or any frame without a successful
            // status; true is returned only after success.
            if (image == null) return false;
            if (!configGate.tick()) {
                return false;
            }
            try {
                // An unsupported YUV layout ends the whole session with F_AP0101_516 rather than
                // skipping the frame.
                ImageFormatChecker.isValidImage(image);
            } catch (UnsupportedYuvFormatException e) {
                reportFailure(ErrorCode.F_AP0101_516, e);
                handleError(ErrorCode.F_AP0101_516.getMessage(), true);
                return false;
            }
            detectorEngine.processFrame(image, rotation);
            // The status is kept in a field. The final copy below is needed because the posted
            // Runnable runs later on the main thread and must see this frame's value.
            status = detectorEngine.getStatus();
            // On success the callback is told first, then the camera is marked finished and
            // stopped so no more frames arrive. The image is then processed on the thread that
            // delivered this frame.
            if (status == LiveCheckStatus.SUCCESS) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        liveCheckCallback.onDetectionSuccess();
                    }
                });
                cameraSession.setState(CameraController.CaptureState.Finish);
                cameraSession.stop();
                processImage();
                return true;
            } else {
                final LiveCheckStatus frameStatus = status;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A callback that returns false for a failure status ends the session with
                        // W_AP0101_512. Returning true keeps the camera feeding frames.
                        if (!liveCheckCallback.onDetectionFailure(frameStatus)) {
                            handleError(ErrorCode.W_AP0101_512.getMessage(), true);
                        }
                    }
                });
                return false;
            }
        }

        @Override
        public boolean onFrameSkipped(Image frame, int rotation) {
            return true;
        }
    };

    /** 検出器のコールバック */
    private LiveCheckController2.Listener detectorListener = new LiveCheckController2.Listener() {
        @Override
        public void onComplete() {
            // A completion signal from the detector is passed to the caller as error E_AP0101_515
            // and stops the session.
            handleError(ErrorCode.E_AP0101_515.getMessage(), true);
        }

        @Override
        public void onError(ErrorCode code) {
            // Detector errors are reported with no cause before the session stops.
            reportFailure(code, null);
            handleError(code.getMessage(), true);
        }
    };
    /** 生体確認の判定状態 */
    private LiveCheckStatus status;
    /** 画像送信API */
    private ResultApi apiWrapper =  new IdVerificationApiWrapper2();
    /** 生体確認種別送信API */
    private FaceMatchApi liveCheckTypeApi = new UserApiWrapper();

    /**
     * <p>成功を通知、成功結果のコールバックを呼び出す。。
     */
    private void notifySuccess() {
        // stop runs before the callback is posted, so the camera and detector have been stopped
        // and progress switched off before onSuccess receives resultEntity.
        stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (liveCheckCallback != null) {
                    liveCheckCallback.onSuccess(resultEntity);
                }
            }
        });
    }

    /**
     * <p>生体確認画面のViewを追加する。
     * @param activity 表示先のActivity
     */
    private void addLiveCheckView(final Activity activity) {
        final ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        final RelativeLayout layout = (RelativeLayout) activity.getLayoutInflater().inflate(ResourceViewIds.livecheck_view, null);
        // The layout is inserted at index 0 of the content view, below views already there.
        viewGroup.addView(layout, 0);
        layout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so initializeCamera runs
                        // once, after the new layout has been laid out and its views can be found
                        // by id.
                        removeLayoutListener(layout.getViewTreeObserver(), this);
                        initializeCamera(activity);
                    }
                });
    }

    /**
     * <p>レイアウトリスナーを解除する。
     */
    private void removeLayoutListener(
            ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        if (viewTreeObserver == null) {
            return;
        }
        viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * <p>プログレス状態を通知する。
     */
    private void updateProgress(final ProgressType type) {
        // The last state is kept so stop sends OFF only when progress is currently on.
        progressType = type;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (liveCheckCallback != null) {
                    liveCheckCallback.onProgress(type);
                }
            }
        });
    }

    /**
     * <p>エラー情報を送信する。
     * @param code エラーコード
     * @param cause エラーの原因
     */
    private void reportFailure(final ErrorCode code, final Exception cause) {
        // Each report runs on the background thread with its own ErrorLogReporterImpl. Callers
        // post it just before handleError calls stop, and quitSafely still runs messages that are
        // already due.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                new ErrorLogReporterImpl()
                        .cancelRequest(new ErrorInfo(liveCheckParam.getSessionToken(), code, cause));
            }
        });
    }

    /**
     * <p>エラー情報を送信する。
     * @param code エラーコード
     * @param fields エラー対象の項目
     * @param cause エラーの原因
     */
    private void reportFailureWithFields(final ErrorCode code, final String[] fields, final Exception cause) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                new ErrorLogReporterImpl()
                        .cancelRequest(new ErrorInfo(liveCheckParam.getSessionToken(), code, fields, cause));
            }
        });
    }

    /**
     * <p>暗号化した画像を送信する。
     * @param encodedImage 暗号化した画像データ
     */
    private void submitImage(final String encodedImage) {
        final ImageWrapperParam param = new ImageWrapperParam();
        param.setSessionToken(liveCheckParam.getSessionToken());
        param.setImageData(encodedImage);
        param.setImageFormat(ImageFormatType.JPEG);
        // onError passes the wrapper's message string through unlogged, because
        // IdVerificationApiWrapper2 logs before calling onError. onFailure replaces the server
        // result code with E_AP0101_510.
        apiWrapper.submitResult(param, new ApiWrapperCallback<ResultMarker>() {
            @Override
            public void onSuccess(ResultMarker aResult) {
                // Success moves to the background thread, where notifySuccess stops the session
                // and posts the result to the main thread.
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifySuccess();
                    }
                });
            }

            @Override
            public void onError(String errorCode) {
            handleError(errorCode, false);
            }

            @Override
            public void onFailure(String errorCode) {
                handleError(ErrorCode.E_AP0101_510.getMessage(), true);
            }
        });
    }

    /**
     * <p>処理を停止し、エラーを通知する。
     * @param errorCode エラーコード
     * @param log ログ出力の有無
     */
    private void handleError(final String errorCode, boolean log) {
        // Before initializeCamera has created mainHandler, or without a callback, errors are
        // dropped silently.
        if (mainHandler == null || liveCheckCallback == null) {
            return;
        }
        stop();
        // The string is mapped back to an ErrorCode only for logging. When fromCode yields null
        // nothing is logged, but onError still receives the string.
        final ErrorCode error = ErrorCode.fromCode(errorCode);
        if (log && error != null) {
            SdkErrorLogger.logError(error);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                liveCheckCallback.onError(errorCode);
            }
        });
    }

    /**
     * <p>撮影画像を圧縮・暗号化し、送信処理を開始する。
     */
    private void processImage() {
        // Progress stays on through compression, encryption and upload until stop turns it off.
        updateProgress(ProgressType.ON);
        if (detectorEngine.getBitmap() == null) {
            reportFailure(ErrorCode.F_AP0101_505, null);
            handleError(ErrorCode.F_AP0101_505.getMessage(), true);
            return;
        }
        final byte[] bytes = FileUtil.compressBitmap(detectorEngine.getBitmap(), liveCheckParam.getImageFormatType(), liveCheckParam.getCompressionQuality());
        // resultEntity keeps the compressed, unencrypted bytes, which onSuccess later delivers to
        // the caller.
        resultEntity.setOriginalImage(bytes);
        if (bytes == null) {
            reportFailure(ErrorCode.F_AP0101_507, null);
            handleError(ErrorCode.F_AP0101_507.getMessage(), true);
            return;
        }
        String key = "";
        try {
            EncryptedDataStore store = new EncryptedDataStore();
            // The key is read from encrypted storage as a hex string. A read failure is reported
            // with the field "CryptoKey".
            key = store.getCryptoKey2();
        } catch (Exception e) {
            reportFailureWithFields(ErrorCode.F_AP0101_508, new String[]{"CryptoKey"}, e);
            handleError(ErrorCode.F_AP0101_508.getMessage(), true);
            return;
        }
        final String encodedImage;
        try {
            // The stored key and the constant ApiKeys.keyOne are both decoded from hex and passed
            // to AesCipherUtil, which encrypts the compressed bytes into a string for upload.
            encodedImage = AesCipherUtil.encryptToString(AesCipherUtil.hexToBytes(key), AesCipherUtil.hexToBytes(ApiKeys.keyOne), bytes);
        } catch (Exception e) {
            reportFailure(ErrorCode.F_AP0101_509, e);
            handleError(ErrorCode.F_AP0101_509.getMessage(), true);
            return;
        }
        // The upload is started from the background thread, not from the thread that delivered the
        // frame.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                submitImage(encodedImage);
            }
        });
    }

    /**
     * <p>画面の向きを取得する。
     * @param activity 対象のActivity
     */
    private void readRotation(final Activity activity) {
        // The display rotation read here is passed to CameraController.init.
        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * <p>生体確認種別を送信し、成功時にカメラを開始する。
     */
    private void requestLiveCheckType() {
        // Progress turns on here. It is turned off in onSizeChanged once the camera has a preview
        // size, or by stop on failure.
        updateProgress(ProgressType.ON);
        RectangleGenuineWrapperParam params = new RectangleGenuineWrapperParam();
        params.setDocumentType(DetectionMode.fromLiveCheck(liveCheckParam.getLiveCheckType()));
        params.setSessionToken(liveCheckParam.getSessionToken());
        liveCheckTypeApi.submitFaceMatch(params, new ApiWrapperCallback<ResultPlaceholder>() {
            @Override
            public void onSuccess(ResultPlaceholder aResult) {
                // Camera start is moved to the main thread by way of the background thread.
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cameraSession.start();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String errorCode) {
                // Error strings are passed on unchanged and without logging here, while failures
                // become E_AP0101_500.
                handleError(errorCode, false);
            }

            @Override
            public void onFailure(String errorCode) {
                handleError(ErrorCode.E_AP0101_500.getMessage(), true);
            }
        });
    }

    /**
     * <p>カメラと検出処理を初期化する。
     * @param activity 対象のActivity
     */
    private void initializeCamera(final Activity activity) {

        // A new result, main handler and background thread are created on each start. stop quits
        // the previous thread, and a HandlerThread cannot be started twice.
        resultEntity = new ResultEntity();
        mainHandler = new Handler(Looper.getMainLooper());
        backgroundThread = new HandlerThread("IDVerificatoinBackgroundThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        LiveCheckGuideView guideView = activity.findViewById(ViewIds.guideView);
        guideView.setGuideViewType(liveCheckParam.getLiveCheckGuideViewSetting());

        TextureView textureView = activity.findViewById(ViewIds.textureView);

        // Activity.getDisplay is available only above Q, so Q and older read the rotation through
        // the window manager's default display.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            readRotation(activity);
        } else {
            rotation = activity.getDisplay().getRotation();
        }

        // The camera is initialised here but not started; requestLiveCheckType starts it after the
        // type request succeeds.
        cameraSession = new CameraController();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        cameraSession.init(
                textureView,
                manager,
                rotation,
                cameraListener,
                false);
        detectorEngine = new LiveCheckController2();
        progressType = ProgressType.OFF;
        // The flag is set before validation. start() ignores further calls while it is true, and
        // stop() clears it.
        LiveCheckApp.setInitialized(true);

        // On invalid input, handleError has already stopped everything and cleared the initialized
        // flag, so start can be called again.
        if (validateParameter()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestLiveCheckType();
                }
            });
        }
    }

    /**
     * <p>入力パラメータを検証する。
     * @return 正常な場合true
     */
    private boolean validateParameter() {
        ErrorCode errorCode = null;

        // Checks run in a fixed order and only the first failure is reported. They cover a session
        // token length of 64, then the live check type and the image format. Then come the timeout
        // from 0 to 600000 ms, the guide offsets from 0.0 to 1.0, the size ratio from 0.1 to 1.0
        // and the compression quality from 0 to 100.
        if (liveCheckParam == null
                || RangeCheckUtil.isLengthMismatch(liveCheckParam.getSessionToken(), 64)) {
            errorCode = ErrorCode.W_AP0101_202;
        } else if (liveCheckParam.getLiveCheckType() == null) {
            errorCode = ErrorCode.W_AP0101_203;
        } else if (liveCheckParam.getImageFormatType() == null) {
            errorCode = ErrorCode.W_AP0101_208;
        } else if (RangeCheckUtil.isOutOfRange(liveCheckParam.getTimeoutMilliSec(), 0, 10 * 60 * 1000)) {
            errorCode = ErrorCode.W_AP0101_207;
        } else if (RangeCheckUtil.isOutOfRange(Double.valueOf(liveCheckParam.getGuideOffsetX()), 0.0, 1.0)) {
            errorCode = ErrorCode.W_AP0101_204;
        } else if (RangeCheckUtil.isOutOfRange(Double.valueOf(liveCheckParam.getGuideOffsetY()), 0.0, 1.0)) {
            errorCode = ErrorCode.W_AP0101_205;
        } else if (RangeCheckUtil.isOutOfRange(Double.valueOf(liveCheckParam.getGuideSizeRatio()), 0.1, 1.0)) {
            errorCode = ErrorCode.W_AP0101_206;
        } else if (RangeCheckUtil.isOutOfRange(liveCheckParam.getCompressionQuality(), 0, 100)) {
            errorCode = ErrorCode.W_AP0101_209;
        }
        if (errorCode != null) {
            handleError(errorCode.getMessage(), true);
            return false;
        }
        return true;
    }

    /**
     * <p>入力パラメーターを設定する。
     * @param param 入力パラメータ
     */
    @Keep
    public void setLiveCheckParameter(LiveCheckParam param) {
        // A null param throws NullPointerException here, and every later step reads the stored
        // clone.
        liveCheckParam = param.clone();
    }

    /**
     * <p>生体確認を開始する。
     * @param activity 表示先のActivity
     * @param liveCheckCallback 結果を受け取るコールバック
     */
    @Keep
    public void start(final Activity activity, LiveCheckCallback liveCheckCallback) {

        // start throws without parameters. While a session is initialized, a second call returns
        // without doing anything.
        if (liveCheckParam == null) {
            throw new NullPointerException("LiveCheckParameter is null. Need to call setLiveCheckParameter.");
        } else if (LiveCheckApp.isInitialized()) {
            return;
        }
        this.liveCheckCallback = liveCheckCallback;
        // An existing live check view is reused and the camera is set up at once; otherwise the
        // layout is added and setup waits for its first layout pass.
        if (activity.findViewById(ViewIds.livecheckView) == null) {
            addLiveCheckView(activity);
        } else {
            initializeCamera(activity);
        }
    }

    /**
     * <p>生体確認処理を停止する。
     */
    @Keep
    public void stop() {
        // The null checks let stop be called before start has created these objects.
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
        }
        if (cameraSession != null) {
            cameraSession.stop();
        }
        if (detectorEngine != null) {
            detectorEngine.stop();
        }
        if (progressType == ProgressType.ON) {
            updateProgress(ProgressType.OFF);
        }
        // Clearing the flag lets start run again.
        LiveCheckApp.setInitialized(false);
    }

}
