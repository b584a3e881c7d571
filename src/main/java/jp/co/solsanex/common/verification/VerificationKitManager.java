/*
 * Holds one shared set of verification objects: the library's initializer, a live-check controller
 * and a rectangle detection controller. Start and stop calls are forwarded to these controllers,
 * and factory methods build their parameter and guide-view settings. The session token stored by
 * setSessionToken is read when detection and live-check parameters are built and when commit or
 * collate requests are sent, so it must be set first; anything built before that carries null.
 * initialize hands the card type to the library and reports back through its callback.
 */
package jp.co.solsanex.common.verification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.callbacks.InitVerificationKitCallback;
import com.seldevex.idverification.callbacks.LiveCheckCallback;
import com.seldevex.idverification.callbacks.OcrExecutionCallback;
import com.seldevex.idverification.callbacks.RectangleDetectionCallback;
import com.seldevex.idverification.domain.entity.detection.OcrResultEntity;
import com.seldevex.idverification.domain.entity.detection.param.DetectionParam;
import com.seldevex.idverification.domain.entity.detection.param.LiveCheckGuideViewSetting;
import com.seldevex.idverification.domain.entity.detection.param.LiveCheckParam;
import com.seldevex.idverification.domain.entity.detection.param.RectangleAdvancedSetting;
import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.domain.entity.detection.param.RectangleGuideViewSetting;
import com.seldevex.idverification.domain.entity.wrapper.param.CollateWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.CommitWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.CollateWrapperResult;
import com.seldevex.idverification.domain.entity.wrapper.result.CommitWrapperResult;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.CollateApiWrapper;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.CommitApiWrapper;
import com.seldevex.idverification.domain.usecase.livecheck.LiveCheckController;
import com.seldevex.idverification.domain.usecase.rectangle.DetectionController;
import com.seldevex.idverification.domain.usecase.utility.InitVerificationKit;
import com.seldevex.idverification.domain.value.common.CardType;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageFormatType;
import com.seldevex.idverification.domain.value.common.LiveCheckType;
import com.seldevex.idverification.domain.value.common.MaskType;

public class VerificationKitManager {
    /**
     * Created lazily by getInstance without locking. The public constructor can also make
     * independent instances, each with its own token and controllers.
     */
    private static VerificationKitManager INSTANCE = null;

    /**
     * Stays null until setSessionToken is called and is passed on unchanged, including when it is
     * null.
     */
    private String sessionToken = null;

    private InitVerificationKit verificationKit;
    private LiveCheckController liveCheckController;
    private DetectionController detectionController;

    public static VerificationKitManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new VerificationKitManager();
        }

        return INSTANCE;
    }

    /**
     * Each instance creates its own controllers once, so start and stop calls on the same instance
     * act on the same controller.
     */
    public VerificationKitManager() {
        verificationKit = new InitVerificationKit();
        liveCheckController = new LiveCheckController();
        detectionController = new DetectionController();
    }

    /**
     * The card image is sent as JPEG at quality 85. Masking is on only for the thickness shot of a
     * driver's license. For example, DRIVER_LICENSE with FRONT, or any card type with THICKNESS
     * other than a driver's license, gets MaskType.OFF.
     */
    public DetectionParam createDetectionParam(IdPhotoDirectionType directionType, CardType cardType, Bitmap bitmap) {
        DetectionParam detectionParam = new DetectionParam();
        detectionParam.setImageFormatType(ImageFormatType.JPEG);
        detectionParam.setCardType(cardType);
        detectionParam.setCompressionQuality(85);
        detectionParam.setIdPhotoDirectionType(directionType);
        detectionParam.setCardImage(bitmap);
        if (cardType == CardType.DRIVER_LICENSE && directionType == IdPhotoDirectionType.THICKNESS) {
            detectionParam.setMaskType(MaskType.ON);
        } else {
            detectionParam.setMaskType(MaskType.OFF);
        }
        detectionParam.setSessionToken(sessionToken);
        return detectionParam;
    }

    public LiveCheckGuideViewSetting createLiveCheckGuideViewSetting() {
        LiveCheckGuideViewSetting liveCheckGuideViewSetting = new LiveCheckGuideViewSetting();
        // An alpha of 0xCC is 204 of 255, which gives black at about 80% opacity around a white
        // circle.
        liveCheckGuideViewSetting.backgroundColor = Color.argb(0xCC, 0x00, 0x00, 0x00);
        liveCheckGuideViewSetting.circleColor = Color.rgb(0xFF, 0xFF, 0xFF);
        return liveCheckGuideViewSetting;
    }

    /**
     * FRONT sets only the 2D area threshold to 0.75 and BACK sets it to 0.6. THICKNESS leaves the
     * 2D value alone and sets the 3D area, angle and edge thresholds instead. Any field not set
     * here keeps the default of RectangleAdvancedSetting.
     */
    public RectangleAdvancedSetting createRectangleAdvancedSetting(IdPhotoDirectionType directionType) {
        RectangleAdvancedSetting rectangleAdvancedSetting = new RectangleAdvancedSetting();
        if (directionType == IdPhotoDirectionType.FRONT) {
            rectangleAdvancedSetting.cardAreaThreshold2d = 0.75;
        } else if (directionType == IdPhotoDirectionType.BACK) {
            rectangleAdvancedSetting.cardAreaThreshold2d = 0.6;
        }

        if (directionType == IdPhotoDirectionType.THICKNESS) {
            rectangleAdvancedSetting.cardAreaThreshold3d = 0.6;
            rectangleAdvancedSetting.angleThreshold = 1.0;
            rectangleAdvancedSetting.underThreshold = 0.1;
            rectangleAdvancedSetting.leftThreshold = 0.12;
            rectangleAdvancedSetting.rightThreshold = 0.12;
        }

        return rectangleAdvancedSetting;
    }

    public void startLiveCheck(Activity activity, LiveCheckCallback callback) {
        liveCheckController.start(activity, callback);
    }

    public RectangleGenuineOptions getRectangleGenuineOptions() {
        return null;
    }

    /**
     * A new wrapper is created per call, and the request carries nothing but the session token;
     * the result comes back through the callback.
     */
    public void commit(ApiWrapperCallback<CommitWrapperResult> callback) {
        CommitApiWrapper commitApiWrapper = new CommitApiWrapper();
        CommitWrapperParam p = new CommitWrapperParam();
        p.setSessionToken(sessionToken);
        commitApiWrapper.execute(p, callback);
    }

    public void resumeOcrExecution(OcrResultEntity ocrResultEntity) {
        detectionController.resumeOcrExecution(ocrResultEntity);
    }

    public void stopDetection() {
        detectionController.stop();
    }

    public void startDetection(DetectionParam detectionParam, RectangleDetectionCallback rectangleDetectionCallback, OcrExecutionCallback ocrExecutionCallback, Activity activity) {
        detectionController.start(detectionParam, rectangleDetectionCallback, ocrExecutionCallback, activity);
    }

    public void setLiveCheckParameter(LiveCheckParam param) {
        liveCheckController.setLiveCheckParameter(param);
    }

    public void stopLiveCheck() {
        liveCheckController.stop();
    }

    /**
     * The live check is a blink check that times out after 60000 ms, or 60 seconds. Its guide is
     * centred at 0.5, 0.5 and sized at a 0.8 ratio, images are JPEG at quality 85, and reflection
     * detection is turned off.
     */
    public LiveCheckParam createLiveCheckParam() {
        LiveCheckParam liveCheckParam = new LiveCheckParam();
        liveCheckParam.setImageFormatType(ImageFormatType.JPEG);
        liveCheckParam.setTimeoutMilliSec(60000);
        liveCheckParam.setCompressionQuality(85);
        liveCheckParam.setLiveCheckType(LiveCheckType.BLINK);
        liveCheckParam.setGuideOffsetX(0.5);
        liveCheckParam.setGuideOffsetY(0.5);
        liveCheckParam.setGuideSizeRatio(0.8);

        liveCheckParam.setSessionToken(sessionToken);

        liveCheckParam.setIsDetectReflection(false);

        return liveCheckParam;
    }

    /**
     * Passes fixed key and app ID strings together with the card type. Completion is reported only
     * through the callback.
     */
    public void initialize(CardType cardType, InitVerificationKitCallback callback) {
        verificationKit.initialize("YOUR_LICENSE_KEY",
                "YOUR_APP_ID", cardType, callback);
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * The backdrop is black with an alpha, and the contour is pure red. The FRONT shot gets fully
     * transparent underline colours, argb(0, 0, 0, 0), so no underline shows. Every other
     * direction uses the picture colour for an OK underline and red for an NG underline. An image
     * alpha of 255 means fully opaque.
     */
    public RectangleGuideViewSetting createRectangleGuideViewSetting(IdPhotoDirectionType directionType) {
        RectangleGuideViewSetting rectangleGuideViewSetting = new RectangleGuideViewSetting();
        rectangleGuideViewSetting.backGroundColor = Color.argb(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.p, 0, 0, 0);
        rectangleGuideViewSetting.pictureColor = Color.rgb(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I, 213, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H);
        rectangleGuideViewSetting.contourColor = Color.rgb(255, 0, 0);
        if (directionType == IdPhotoDirectionType.FRONT) {
            rectangleGuideViewSetting.underLineOkColor = Color.argb(0, 0, 0, 0);
            rectangleGuideViewSetting.underLineNgColor = Color.argb(0, 0, 0, 0);
        } else {
            rectangleGuideViewSetting.underLineOkColor = Color.rgb(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I, 213, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H);
            rectangleGuideViewSetting.underLineNgColor = Color.rgb(255, 0, 0);
        }
        rectangleGuideViewSetting.defaultImageAlpha = 255;

        return rectangleGuideViewSetting;
    }

    /**
     * Like commit, this builds a fresh wrapper per call and sends only the session token.
     */
    public void collate(ApiWrapperCallback<CollateWrapperResult> callback) {
        CollateApiWrapper collateApiWrapper = new CollateApiWrapper();
        CollateWrapperParam p = new CollateWrapperParam();
        p.setSessionToken(sessionToken);
        collateApiWrapper.execute(p, callback);
    }
}
