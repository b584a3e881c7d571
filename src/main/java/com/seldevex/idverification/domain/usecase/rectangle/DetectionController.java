/*
 * Runs an ID card capture session over a camera preview: it validates the caller's parameters,
 * makes two server calls whose quality result shapes an on-screen guide, detects the card frame by
 * frame, then masks, crops, compresses and encrypts the captured image and sends it off for a
 * token. UI updates and caller callbacks go through a main-looper handler, and network and image
 * work run on a background HandlerThread. The chain is start, initDetection,
 * requestRectangleDetection, validateDetectionParam, camera start, frame callbacks,
 * processCapture, encodeImages, encryptAndSubmit, submitResult and GenuineTokenCallback. Front
 * captures pause for a caller OCR step, which resumeOcrExecution continues.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import app.livecheck.ResourceViewIds;
import app.livecheck.LiveCheckApp;
import app.livecheck.ViewIds;
import app.verification.api.FaceMatchApi;
import app.verification.api.LivenessApi;
import app.verification.api.TokenApi;
import app.camera.CameraController;
import app.camera.FrameCallback;
import app.verification.config.ApiKeys;
import app.verification.error.ApiException;
import app.verification.error.UnsupportedYuvFormatException;
import app.verification.result.ErrorCode;

import com.seldevex.idverification.callbacks.ApiWrapperCallback;
import com.seldevex.idverification.callbacks.OcrExecutionCallback;
import com.seldevex.idverification.callbacks.RectangleDetectionCallback;
import com.seldevex.idverification.data.storage.local.EncryptedDataStore;
import com.seldevex.idverification.domain.entity.detection.OcrResultEntity;
import com.seldevex.idverification.domain.entity.detection.ResultEntity;
import com.seldevex.idverification.domain.entity.detection.param.DetectionParam;
import com.seldevex.idverification.domain.entity.detection.param.RectangleGenuineOptions;
import com.seldevex.idverification.domain.entity.wrapper.param.ErrorInfo;
import com.seldevex.idverification.domain.entity.wrapper.param.IdPhotoWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.PhotoDetectionWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.param.RectangleGenuineWrapperParam;
import com.seldevex.idverification.domain.entity.wrapper.result.IdPhotoQualityResult;
import com.seldevex.idverification.domain.entity.wrapper.result.ResultPlaceholder;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.ApiWrapperImpl;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.ErrorLogReporterImpl;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.IdVerificationApiWrapper;
import com.seldevex.idverification.domain.usecase.apiwrapper.impl.UserApiWrapper;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.ImageTransforms;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.RectangleShapes;
import com.seldevex.idverification.domain.usecase.utility.CardCornerTracker;
import com.seldevex.idverification.domain.usecase.utility.ImageFormatChecker;
import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.MaskProcessor;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.seldevex.idverification.domain.value.common.CardRect;
import com.seldevex.idverification.domain.value.common.DetectionMode;
import com.seldevex.idverification.domain.value.common.DetectionStatus;
import com.seldevex.idverification.domain.value.common.DriverLicenseGeometry;
import com.seldevex.idverification.domain.value.common.GenuineType;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;
import com.seldevex.idverification.domain.value.common.ImageRotation;
import com.seldevex.idverification.domain.value.common.MaskType;
import com.seldevex.idverification.domain.value.common.MyNumberCardGeometry;
import com.seldevex.idverification.domain.value.common.ProgressType;
import com.seldevex.idverification.domain.value.common.ResidenceCardGeometry;
import com.seldevex.idverification.ui.view.RectangleGuideView;
import com.seldevex.idverification.utils.AesCipherUtil;
import com.seldevex.idverification.utils.FileUtil;
import com.seldevex.idverification.utils.RangeCheckUtil;
import com.seldevex.idverification.utils.SdkErrorLogger;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;

/**
 * Holds one session's mutable state. Fields are set by start and initDetection, read from the main
 * thread, the background thread and the camera callbacks, and torn down by stop so that a later
 * start can build them again.
 */
public class DetectionController {

    static {
        // Loads OpenCV's native library when the class is first used, before any org.opencv type
        // such as MatOfPoint2f or Point is touched.
        System.loadLibrary("opencv_java4");
    }

    /**
     * Posts to the UI thread. Every caller callback and guide view update goes through it, so it
     * must exist before validateParam can report errors.
     */
    private Handler mainHandler;
    /**
     * Created and started anew in each initDetection and quit in stop. Android drops posts made
     * after the quit, so error reports are posted before handleError calls stop.
     */
    private HandlerThread backgroundThread;
    /**
     * Package-private because GenuineTokenCallback posts its dispatcher on it.
     */
    Handler backgroundHandler;

    private CameraController cameraController;

    /**
     * Per-frame detector built from the advanced settings. It is configured in onSizeChanged, fed
     * in onFrame and released in stop.
     */
    private CardDetector detectionProcessor;

    /**
     * Used only for thickness captures, to set the guide's underline status from where the
     * detected quad sits against the guide quad.
     */
    private PositionChecker underLineChecker;

    /**
     * Fed each frame's detection status; onFrame reports success only when update returns true and
     * the current status is SUCCESS.
     */
    private StabilityTracker detectionStabilizer = new StabilityTracker(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C, 5);

    private RectangleGuideView guideView;

    /**
     * Card image warped into the guide quad by the draw methods and handed to the guide view; the
     * local of the same name in processCapture is unrelated.
     */
    private Bitmap guideImage;

    /**
     * Crop box in preview pixels, written by cropToGuide and read by submitResult, so a crop must
     * happen before submission.
     */
    private Rect cropRect;

    /**
     * Holds the card, mask and guide templates plus the quads derived from the server's quality
     * result; nearly every geometric step reads its quads.
     */
    private CardCornerTracker cardCornerTracker;

    /**
     * Size of the last rotated capture bitmap from onFrameSkipped; submitResult uses it as the
     * bound when widening the crop box.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Display rotation read at init. It is passed to the camera and, as an ImageRotation, to the
     * quality request.
     */
    private int displayRotation;

    /**
     * Last progress value posted, so stop can hide the indicator only when it is showing.
     */
    private ProgressType progressState;

    /**
     * Quality result from submitLiveness; supplies the guide geometry and most of the metrics sent
     * in submitResult.
     */
    private IdPhotoQualityResult cardDetectionResult;
    private RectangleDetectionCallback detectionCallback;
    private DetectionParam detectionParam;

    private MaskProcessor maskProcessor;
    private OcrExecutionCallback ocrCallback;
    /**
     * True between startOcr and the matching resumeOcrExecution; while it is true this class owns
     * the two pending bitmaps and must recycle them or hand them on.
     */
    private boolean ocrPending;
    private Bitmap pendingBitmap;
    private Bitmap pendingCardBitmap;

    /**
     * Cuts the region around the guide out of a bitmap, in preview pixels. The guide quad is in
     * view coordinates, so it is scaled to the low-resolution frame size and from there to the
     * preview size before its bounds are taken. Front and back use a padded rect from QuadBounds,
     * while thickness adds its own margins and clamps them to the bitmap. Any other direction
     * yields null. Every failure is rethrown as an ApiException carrying the crop corners.
     */
    private Bitmap cropToGuide(Bitmap sourceBitmap) throws ApiException {
        // Reset first so the catch block always has a rect to report, even if the failure comes
        // before a crop box is computed.
        cropRect = new Rect(0, 0, 0, 0);
        try {
            IntSize viewSize = new IntSize(guideView.getWidth(), guideView.getHeight());
            IntSize lowResSize = new IntSize(cameraController.getLowResSize());
            IntSize previewSize = new IntSize(cameraController.getPreviewSize());

            // Works on a new PointQuad built from the guide quad, then maps it in two hops, view
            // to low-res and low-res to preview.
            PointQuad scaledPoints = new PointQuad(cardCornerTracker.getGuideQuad());
            scaledPoints = PointGeometry.fitPointsToSize(scaledPoints, viewSize, lowResSize, false);
            scaledPoints = PointGeometry.fitPointsToSize(scaledPoints, lowResSize, previewSize, false);

            // General: minX/maxX=left/right, minY/maxY=top/bottom
            double minX = PointGeometry.minX(scaledPoints.getPoints());
            double maxX = PointGeometry.maxX(scaledPoints.getPoints());
            double minY = PointGeometry.minY(scaledPoints.getPoints());
            double maxY = PointGeometry.maxY(scaledPoints.getPoints());
            Bitmap result;

            switch (detectionParam.getIdPhotoDirectionType()) {
                case FRONT:
                case BACK:
                    // Padding fractions 0.02 and 0.03 go to QuadBounds. No clamping is done here,
                    // so a box outside the bitmap makes createBitmap throw and the catch reports
                    // it.
                    cropRect = QuadBounds.toPaddedRect(scaledPoints.getPoints(), 0.02f, 0.03f);
                    result = Bitmap.createBitmap(sourceBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                    break;
                case THICKNESS:
                    // Margins are 5 percent of the width on each side and 10 percent of the height
                    // above and below, truncated by integer division. For example, a quad spanning
                    // x 100 to 500 and y 200 to 460 gives width 400 with margin 20 and height 260
                    // with margin 26, so the box starts at 80,174 and is 440 by 312.
                    int wideSize = (int) (maxX - minX);
                    int wideMargin = wideSize * 5 / 100;
                    int heightSize = (int) (maxY - minY);
                    int heightMargin = heightSize * 10 / 100;

                    int resultX = (int) minX - wideMargin;
                    int resultY = (int) minY - heightMargin;
                    int resultWidth = wideSize + (wideMargin * 2);
                    int resultHeight = heightSize + (heightMargin * 2);

                    // Moving the origin to zero keeps the width, so the box slides rather than
                    // shrinks; the checks below then trim any overrun on the far edges.
                    if (resultX < 0) {
                        resultX = 0;
                    }

                    if (resultY < 0) {
                        resultY = 0;
                    }

                    // If resultX + resultWidth exceeds sourceBitmap width, adjust resultWidth
                    if (resultX + resultWidth > sourceBitmap.getWidth()) {
                        resultWidth = sourceBitmap.getWidth() - resultX;
                    }

                    // If resultY + resultHeight exceeds sourceBitmap height, adjust resultHeight
                    if (resultY + resultHeight > sourceBitmap.getHeight()) {
                        resultHeight = sourceBitmap.getHeight() - resultY;
                    }

                    // Records the clamped box, which submitResult later sends as crop data.
                    cropRect = new Rect(resultX, resultY, resultX + resultWidth, resultY + resultHeight);
                    result = Bitmap.createBitmap(sourceBitmap, resultX, resultY, resultWidth, resultHeight);
                    break;
                default:
                    result = null;
                    break;
            }

            return result;
        } catch (Exception exception) {
            // Uses cropRect as it stood when the failure happened, which is the empty reset rect
            // if no crop box was set yet. Its four corners, in PointQuad index order 0 to 3,
            // become the message arguments.
            PointQuad points = new PointQuad(cropRect);

            String pointLeftTop = String.valueOf(points.getPoint(0));
            String pointRightTop = String.valueOf(points.getPoint(1));
            String pointRightBottom = String.valueOf(points.getPoint(2));
            String pointLeftBottom = String.valueOf(points.getPoint(3));

            throw new ApiException(ErrorCode.ERROR, exception,
                    new String[] {pointLeftTop, pointRightTop, pointRightBottom, pointLeftBottom});
        }
    }

    /**
     * Runs the shared MaskProcessor over a bitmap with the given quad and returns its output. Back
     * captures always use MaskType.OFF whatever the parameter says; other directions use the
     * configured mask type. setInput, apply and getResult must run in that order on the one
     * processor, so calls must not overlap.
     */
    private Bitmap applyMask(Bitmap bitmap, PointQuad inputQuad) throws ApiException {
        MaskType maskType = detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.BACK ? MaskType.OFF : detectionParam.getMaskType();
        maskProcessor.setInput(bitmap, maskType, inputQuad.toAndroidPoints());
        maskProcessor.apply();
        return maskProcessor.getResult();
    }

    /**
     * Picks the card, mask and picture rectangles for the configured card type, turns them into
     * OpenCV quads and hands them to the corner tracker with the guide view size, then draws the
     * guide for the capture direction. A card type outside the three cases leaves the rects null.
     * The dereference below then throws, and the catch in validateDetectionParam reports the
     * E_AP0201_502 or E_AP0204_502 code.
     */
    private void setupGuideTemplate() {
        MatOfPoint2f cardTemplate = null;
        MatOfPoint2f maskTemplate = null;
        MatOfPoint2f guideTemplate = null;

        CardRect cardRectSize = null;
        CardRect templateMaskSize = null;
        CardRect guideImageSize = null;
        switch (detectionParam.getCardType()) {
            case RESIDENCE_CARD:
                cardRectSize = ResidenceCardGeometry.cardSize;
                templateMaskSize = ResidenceCardGeometry.maskSize;
                guideImageSize = ResidenceCardGeometry.pictureSize;
                break;
            case MY_NUMBER_CARD:
                cardRectSize = MyNumberCardGeometry.cardSize;
                templateMaskSize = MyNumberCardGeometry.maskSize;
                guideImageSize = MyNumberCardGeometry.pictureSize;
                break;
            case DRIVER_LICENSE:
                cardRectSize = DriverLicenseGeometry.cardSize;
                templateMaskSize = DriverLicenseGeometry.maskSize;
                guideImageSize = DriverLicenseGeometry.pictureSize;
                break;
        }

        cardTemplate = RectangleShapes.createRectangle(cardRectSize.left, cardRectSize.top, cardRectSize.right, cardRectSize.bottom);
        maskTemplate = RectangleShapes.createRectangle(templateMaskSize.left, templateMaskSize.top, templateMaskSize.right, templateMaskSize.bottom);
        guideTemplate = RectangleShapes.createRectangle(guideImageSize.left, guideImageSize.top, guideImageSize.right, guideImageSize.bottom);

        // Needs the laid-out guide view size, which is why this runs only after the layout pass
        // that triggered initDetection.
        cardCornerTracker.setTemplates(cardTemplate, maskTemplate, guideTemplate, guideView.getWidth(), guideView.getHeight());

        switch (detectionParam.getIdPhotoDirectionType()) {
            case FRONT:
            case BACK:
                drawFrontOrBackGuide();
                break;
            case THICKNESS:
                drawThicknessGuide();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the detection layout at index 0 of the content view, behind what is already shown. It
     * defers initDetection to the first global layout, when the guide view has real width and
     * height. The listener removes itself first, so initDetection runs once however many layout
     * passes follow.
     */
    private void inflateDetectionView(Activity activity) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        RelativeLayout detectionView = (RelativeLayout) activity.getLayoutInflater().inflate(ResourceViewIds.detection_view, null);
        parent.addView(detectionView, 0);
        detectionView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        removeLayoutListener(detectionView.getViewTreeObserver(), this);
                        initDetection(activity);
                    }
                }
        );
    }

    /**
     * Camera events arrive here. onSizeChanged arms detection, onFrame runs detection on preview
     * frames, and onFrameSkipped turns the image it gets into the capture and hands it to OCR or
     * to processCapture.
     */
    private FrameCallback cameraCallback = new FrameCallback() {
        @Override
        public void onStarted() {
        }

        // Runs once the camera knows its sizes. The detector is configured with the guide quad, so
        // setupGuideTemplate must already have run; this holds because the camera is only started
        // after it. Detection is then enabled and the progress indicator hidden.
        @Override
        public void onSizeChanged(int width, int height, int rotation) {
            detectionProcessor.configure(
                    detectionParam.getIdPhotoDirectionType(),
                    guideView.getWidth(),
                    guideView.getHeight(),
                    cardCornerTracker.getGuideQuad()
            );
            cameraController.enableDetection();
            notifyProgress(ProgressType.OFF);
        }

        // The reported code depends on the direction, and handleError picks the same one from the
        // pair, so the log and the caller see matching codes.
        @Override
        public void onError(Exception exception) {
            ErrorCode code;
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                code = ErrorCode.F_AP0204_503;
            } else {
                code = ErrorCode.F_AP0201_503;
            }
            reportError(code, exception);

            handleError(
                    ErrorCode.F_AP0201_503.getCodeString(),
                    ErrorCode.F_AP0204_503.getCodeString(),
                    true
            );
        }

        // Detects the card in one preview frame and returns true only on the stable-success path.
        // Unsupported YUV formats and any other detection exception each end the session with
        // their own code pair and return false. The contour is refreshed for every detected frame
        // before the stability check.
        @Override
        public boolean onFrame(Image image, int rotation) {
            if (image == null) {
                return false;
            }

            try {
                ImageFormatChecker.isValidImage(image);
                detectionProcessor.preprocess(
                        image,
                        rotation
                );
                detectionProcessor.detect();
            } catch (UnsupportedYuvFormatException exception) {
                ErrorCode code;
                if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                    code = ErrorCode.F_AP0204_516;
                } else {
                    code = ErrorCode.F_AP0201_516;
                }
                reportError(code, exception);

                handleError(
                        ErrorCode.F_AP0201_516.getCodeString(),
                        ErrorCode.F_AP0204_516.getCodeString(),
                        true
                );
                return false;
            } catch (Exception exception) {
                ErrorCode code;
                if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                    code = ErrorCode.F_AP0204_504;
                } else {
                    code = ErrorCode.F_AP0201_504;
                }
                reportError(code, exception);

                handleError(
                        ErrorCode.F_AP0201_504.getCodeString(),
                        ErrorCode.F_AP0204_504.getCodeString(),
                        true
                );
                return false;
            }

            updateContour();

            // Success needs the stabilizer to agree and the latest status to be SUCCESS; any other
            // outcome falls through to the failure report below.
            if (detectionStabilizer.update(detectionProcessor.getStatus())
                    && detectionProcessor.getStatus() == DetectionStatus.SUCCESS) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (detectionCallback != null) {
                            detectionCallback.onDetectionSuccess();
                        }
                    }
                });
                return true;
            }
            // Every non-success frame is passed to the caller. If the caller returns false the
            // session ends with the W_AP0201_512 or W_AP0204_512 code; otherwise detection keeps
            // going.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (detectionCallback != null) {
                        if (!detectionCallback.onDetectionFailure(detectionProcessor.getStatus())) {
                            handleError(
                                    ErrorCode.W_AP0201_512.getCodeString(),
                                    ErrorCode.W_AP0204_512.getCodeString(),
                                    true
                            );
                        }
                    }
                }
            });
            return false;
        }

        // Handles the captured image: it shows progress, checks the format, converts the image to
        // a bitmap rotated by the given rotation and records its size. Front captures crop the
        // card and wait for the caller's OCR, while back and thickness captures stop the camera
        // and are processed at once. A null image ends the session with the 505 codes. Every path
        // returns true.
        @Override
        public boolean onFrameSkipped(Image image, int rotation) {
            notifyProgress(ProgressType.ON);
            if (image != null) {
                try {
                    ImageFormatChecker.isValidImage(image);
                } catch (UnsupportedYuvFormatException exception) {
                    ErrorCode code;
                    if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                        code = ErrorCode.F_AP0204_516;
                    } else {
                        code = ErrorCode.F_AP0201_516;
                    }
                    reportError(code, exception);

                    handleError(
                            ErrorCode.F_AP0201_516.getCodeString(),
                            ErrorCode.F_AP0204_516.getCodeString(),
                            true
                    );
                    return true;
                }
                Bitmap bitmap = ImageTransforms.imageToRotatedBitmap(image, rotation);

                previewWidth = bitmap.getWidth();
                previewHeight = bitmap.getHeight();

                switch (detectionParam.getIdPhotoDirectionType()) {
                    case FRONT:
                        try {
                            // Only front reaches here, so handleError gets no thickness code; the
                            // ApiException's messages and root cause go into the report.
                            Bitmap cardImage = detectionProcessor.cropCard(image, rotation);
                            startOcr(bitmap, cardImage);
                        } catch (ApiException apiException) {
                            reportErrorWithArgs(ErrorCode.F_AP0201_506, apiException.getMessages(), apiException.getRootCause());

                            handleError(
                                    ErrorCode.F_AP0201_506.getCodeString(),
                                    null,
                                    true
                            );
                        }
                        break;
                    case BACK:
                    case THICKNESS:
                        // The camera is marked finished and stopped before processing, so no
                        // further frames arrive while the capture is handled.
                        cameraController.setState(CameraController.CaptureState.Finish);
                        cameraController.stop();
                        // An empty OCR entity is enough because processCapture reads the trimmed
                        // card image only for front captures; encryptAndSubmit still copies its
                        // OCR results.
                        processCapture(bitmap, new OcrResultEntity());
                        break;
                    default:
                        break;
                }
                return true;
            } else {
                ErrorCode code;
                if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                    code = ErrorCode.F_AP0204_505;
                } else {
                    code = ErrorCode.F_AP0201_505;
                }
                reportError(code, null);

                handleError(
                        ErrorCode.F_AP0201_505.getCodeString(),
                        ErrorCode.F_AP0204_505.getCodeString(),
                        true
                );
                return true;
            }
        }
    };

    /**
     * verificationApi starts the session in requestRectangleDetection, resultApi returns the
     * quality result in validateDetectionParam, and genuineApi submits the capture in
     * submitResult.
     */
    private FaceMatchApi verificationApi = new UserApiWrapper();
    private TokenApi genuineApi = new IdVerificationApiWrapper();
    private LivenessApi resultApi = new ApiWrapperImpl();

    /**
     * Compresses the masked frame, the guide crop and, for front, the card crop with the
     * configured format and quality. It checks that every needed array was produced, recycles the
     * bitmaps and passes the bytes on to encryptAndSubmit. A null array ends the session with a
     * 507 code. The card bitmap's size is read before recycling because submitResult scales face
     * coordinates by it.
     */
    private void encodeImages(Bitmap originalBitmap, Bitmap guideBitmap, Bitmap cardBitmap, OcrResultEntity ocrEntity) {
        // With genuine checking on, quality is forced to 85 on this controller's parameter copy,
        // overriding the caller's value for all three images.
        if (detectionParam.getRectangleGenuineOptions() != null && detectionParam.getRectangleGenuineOptions().getGenuineType() == GenuineType.ON) {
            detectionParam.setCompressionQuality(85);
        }

        byte[] originalByteArray = FileUtil.compressBitmap(originalBitmap, detectionParam.getImageFormatType(), detectionParam.getCompressionQuality());
        byte[] guideByteArray = FileUtil.compressBitmap(guideBitmap, detectionParam.getImageFormatType(), detectionParam.getCompressionQuality());

        byte[] cardByteArray = null;
        if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
            cardByteArray = FileUtil.compressBitmap(cardBitmap, detectionParam.getImageFormatType(), detectionParam.getCompressionQuality());
        }

        // A null array from compressBitmap counts as failure; the original and guide arrays are
        // needed in every direction.
        if (originalByteArray == null || guideByteArray == null) {
            ErrorCode code;
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                code = ErrorCode.F_AP0204_507;
            } else {
                code = ErrorCode.F_AP0201_507;
            }
            reportError(code, null);

            handleError(
                    ErrorCode.F_AP0201_507.getCodeString(),
                    ErrorCode.F_AP0204_507.getCodeString(),
                    true
            );
            return;
        }

        if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
            if (cardByteArray == null) {
                reportError(ErrorCode.F_AP0201_507, null);

                handleError(
                        ErrorCode.F_AP0201_507.getCodeString(),
                        null,
                        true
                );
                return;
            }
        }

        // Recycling waits until every compression has succeeded, since the bitmaps must stay
        // usable until then.
        originalBitmap.recycle();
        guideBitmap.recycle();

        // cardSize stays null for back and thickness; submitResult reads it only for front.
        Size cardSize = null;
        if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
            cardSize = new Size(cardBitmap.getWidth(), cardBitmap.getHeight());
            cardBitmap.recycle();
        }
        encryptAndSubmit(originalByteArray, guideByteArray, cardByteArray, ocrEntity, cardSize);
    }

    /**
     * Turns one captured frame into the upload images. The inner quad is scaled from view to
     * low-res to preview and used to mask the full frame. For front, the OCR entity's trimmed card
     * image is masked too, using the trim quad scaled from the card template's size to that
     * image's size. The masked frame is then cropped to the guide, and everything goes to
     * encodeImages. Mask errors end the session with the ApiException's own code, while crop
     * errors are logged and end it with 506 or 513.
     */
    private void processCapture(Bitmap imageBitmap, OcrResultEntity ocrEntity) {
        Bitmap maskedImage;
        Bitmap cardImage;
        try {
            IntSize viewSize = new IntSize(guideView.getWidth(), guideView.getHeight());
            IntSize lowResSize = new IntSize(cameraController.getLowResSize());
            IntSize previewSize = new IntSize(cameraController.getPreviewSize());

            PointQuad scaledPoints = new PointQuad(cardCornerTracker.getInnerQuad());
            scaledPoints = PointGeometry.fitPointsToSize(scaledPoints, viewSize, lowResSize, false);
            scaledPoints = PointGeometry.fitPointsToSize(scaledPoints, lowResSize, previewSize, false);
            maskedImage = applyMask(imageBitmap, scaledPoints);

            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
                Bitmap croppedBitmap = ocrEntity.getCardSizeTrimImage();

                PointQuad cardPoints = new PointQuad(cardCornerTracker.getTrimQuad());
                cardPoints = PointGeometry.fitPointsToSize(cardPoints, new PointQuad(cardCornerTracker.getCardTemplate()).getSize(), new IntSize(croppedBitmap.getWidth(), croppedBitmap.getHeight()), false);

                cardImage = applyMask(croppedBitmap, cardPoints);
            } else {
                cardImage = null;
            }
        } catch (ApiException apiException) {
            // A mask failure's own code is used for both slots and is not sent to reportError.
            handleError(
                    apiException.getCode().getCodeString(),
                    apiException.getCode().getCodeString(),
                    true
            );
            return;
        }

        Bitmap guideImage;
        try {
            // Cropping the masked frame rather than the raw one keeps the mask in the guide image.
            guideImage = cropToGuide(maskedImage);
        } catch (ApiException apiException) {
            ErrorCode code;
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                code = ErrorCode.F_AP0204_513;

                reportErrorWithArgs(code, apiException.getMessages(), apiException);
            } else {
                code = ErrorCode.F_AP0201_506;

                reportErrorWithArgs(code, apiException.getMessages(), apiException);
            }

            handleError(
                    ErrorCode.F_AP0201_506.getCodeString(),
                    ErrorCode.F_AP0204_513.getCodeString(),
                    true
            );
            return;
        }

        encodeImages(
                maskedImage,
                guideImage,
                cardImage,
                ocrEntity
        );
    }

    /**
     * Does nothing for a null observer; otherwise it detaches the listener so the layout callback
     * fires only once.
     */
    private void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (observer == null) {
            return;
        }
        observer.removeOnGlobalLayoutListener(listener);
    }

    /**
     * Ends the session and delivers the result on the main thread. stop runs first, so the camera
     * and background thread are shut before the caller sees success. Package-private for
     * GenuineTokenDispatcher.
     */
    void notifySuccess(ResultEntity resultEntity) {
        stop();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectionCallback != null) {
                    detectionCallback.onSuccess(resultEntity);
                }
            }
        });
    }

    /**
     * Runs on the background thread with the encrypted image strings and builds the upload
     * request. Thickness sends the guide crop with two quality values. Other directions send the
     * original image, the crop box and the guide quad corners; front also sends the genuine
     * options and a face box scaled to the real card crop. The request goes to genuineApi with a
     * GenuineTokenCallback that finishes the session.
     */
    private void submitResult(ResultEntity entity, String originalImage, String guideImage, String cardImage, Size cardSize) {
        PointQuad cropRectF;
        PhotoDetectionWrapperParam param = new PhotoDetectionWrapperParam();
        param.setSessionToken(detectionParam.getSessionToken());
        param.setDirectionType(detectionParam.getIdPhotoDirectionType());
        // cardDetectionResult is set in validateDetectionParam before the camera starts, so it is
        // present on every capture.
        param.setFileSize(cardDetectionResult.getImageSize());

        if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
            param.setImageData(guideImage);
            // Thickness maps the result's rotationY to the angle and its glare value to the ratio.
            param.setThicknessAngle(cardDetectionResult.getRotationY());
            param.setThicknessRatio(cardDetectionResult.getGlare());
        } else {
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
                param.setRectangleGenuineOptions(detectionParam.getRectangleGenuineOptions());
            } else {
                param.setRectangleGenuineOptions((RectangleGenuineOptions) null);
            }
            // cropRect comes from the cropToGuide call in processCapture.
            cropRectF = new PointQuad(cropRect);
            Rect trimImageRect = cropRect;

            // With genuine options on a front capture, expandCorners widens the crop box with
            // factor 0.1, bounded by the preview size; a failure there ends the session with
            // E_AP0201_517.
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT && param.getRectangleGenuineOptions() != null) {
                // Apply expanded margin±10%
                IntSize previewSize = new IntSize(previewWidth, previewHeight);

                try {
                    PointQuad transformedQuad = ImageTransforms.expandCorners(cropRectF, 0.1, previewSize);
                    trimImageRect = transformedQuad.toRect();
                } catch (Exception exception) {
                    reportError(ErrorCode.E_AP0201_517, exception);

                    handleError(
                            ErrorCode.E_AP0201_517.getCodeString(),
                            null,
                            true
                    );
                    return;
                }
            }

            // Outside thickness the uploaded image is the encrypted original; the guide string is
            // used only in the thickness branch.
            String imageFormat = originalImage;

            param.setImageData(imageFormat);
            // The crop setters receive width, height, left and top, in that order.
            param.setCropLeft(trimImageRect.width());
            param.setCropTop(trimImageRect.height());
            param.setCropRight(trimImageRect.left);
            param.setCropBottom(trimImageRect.top);

            // Guide quad points 0 and 1 fill the edge fields and points 2 and 3 the inner fields,
            // each coordinate truncated to int.
            param.setEdgeLeft((int) cardCornerTracker.getGuideQuad().toArray()[0].x);
            param.setEdgeTop((int) cardCornerTracker.getGuideQuad().toArray()[0].y);
            param.setEdgeRight((int) cardCornerTracker.getGuideQuad().toArray()[1].x);
            param.setEdgeBottom((int) cardCornerTracker.getGuideQuad().toArray()[1].y);

            param.setInnerLeft((int) cardCornerTracker.getGuideQuad().toArray()[2].x);
            param.setInnerTop((int) cardCornerTracker.getGuideQuad().toArray()[2].y);
            param.setInnerRight((int) cardCornerTracker.getGuideQuad().toArray()[3].x);
            param.setInnerBottom((int) cardCornerTracker.getGuideQuad().toArray()[3].y);
        }

        param.setCardType(detectionParam.getCardType());
        if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
            // rateX is the card crop's pixel width over the template's width, read from template
            // point 2's x. For example, a 1712 pixel crop over a template whose point 2 has x 856
            // gives 2.0, and both the x and y of every result quad point are multiplied by it.
            double cardSizeWidth = cardCornerTracker.getCardTemplate().toArray()[2].x;
            double rateX = cardSize.width / cardSizeWidth;

            Point[] resultQuad = cardCornerTracker.getResultQuad().toArray();

            for (int i = 0; i < resultQuad.length; i++) {
                resultQuad[i].x = resultQuad[i].x * rateX;
                resultQuad[i].y = resultQuad[i].y * rateX;
            }

            // The scaled quad's bounding box is truncated to int; width and height are the max
            // minus the truncated min.
            int left = (int) PointGeometry.minX(resultQuad);
            int top = (int) PointGeometry.minY(resultQuad);
            int width = (int) PointGeometry.maxX(resultQuad) - left;
            int height = (int) PointGeometry.maxY(resultQuad) - top;

            // The face setters receive the encrypted card image, then width, height, left and top.
            param.setFaceName(cardImage);
            param.setFaceLeft(width);
            param.setFaceTop(height);
            param.setFaceRight(left);
            param.setFaceBottom(top);
        }

        // Brightness, contrast and sharpness from the quality result go into the ratio fields, and
        // rotationX goes into the angle.
        param.setImageFormat(detectionParam.getImageFormatType());
        param.setRatioWidth(cardDetectionResult.getBrightness());
        param.setRatioArea(cardDetectionResult.getContrast());
        param.setRatioHeight(cardDetectionResult.getSharpness());
        param.setAngle(cardDetectionResult.getRotationX());

        genuineApi.fetchToken(param, new GenuineTokenCallback(this, entity));
    }

    /**
     * Stores the state at once on the calling thread so stop sees it, while the caller hears of it
     * later on the main thread.
     */
    private void notifyProgress(ProgressType progress) {
        progressState = progress;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectionCallback != null) {
                    detectionCallback.onProgress(progress);
                }
            }
        });
    }

    /**
     * Builds the error report on the background thread. It must be posted before handleError calls
     * stop, because posts made after the background looper quits are dropped.
     */
    private void reportError(ErrorCode code, Exception exception) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ErrorLogReporterImpl logReporter = new ErrorLogReporterImpl();
                logReporter.cancelRequest(new ErrorInfo(detectionParam.getSessionToken(), code, exception));
            }
        });
    }

    /**
     * Same as reportError but adds message arguments such as crop corners or a key name.
     */
    private void reportErrorWithArgs(ErrorCode code, String[] args, Exception exception) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ErrorLogReporterImpl logReporter = new ErrorLogReporterImpl();
                logReporter.cancelRequest(new ErrorInfo(detectionParam.getSessionToken(), code, args, exception));
            }
        });
    }

    /**
     * Stops the session and reports one code. A thickness session uses thicknessError when it is
     * non-null and falls back to error otherwise; other directions always use error.
     * Server-returned codes are passed with isApplicationError false, so they are not logged as
     * SDK errors.
     */
    void handleError(String error, String thicknessError, boolean isApplicationError) {
        stop();
        if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS && thicknessError != null) {
            notifyError(thicknessError, isApplicationError);
        } else {
            notifyError(error, isApplicationError);
        }
    }

    /**
     * Looks the string up as an ErrorCode and logs it only when it is an SDK error and the lookup
     * found a code, then posts it to the caller. It stops nothing, so resumeOcrExecution uses it
     * directly for errors that leave the session running.
     */
    private void notifyError(String error, boolean isSdkError) {
        ErrorCode code = ErrorCode.fromCode(error);
        if (isSdkError && code != null) {
            SdkErrorLogger.logError(code);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectionCallback != null) {
                    detectionCallback.onError(error);
                }
            }
        });
    }

    /**
     * Encrypts the compressed images and hands them to submitResult on the background thread. The
     * data key comes from EncryptedDataStore and the IV from ApiKeys, both hex-decoded; a failure
     * there is reported with the argument CryptoKey and a 508 code. The same key and IV encrypt
     * each image, and an encryption failure ends the session with 509. The ResultEntity returned
     * to the caller holds the compressed bytes as they were before encryption, the guide points
     * and the rotationX orientation.
     */
    private void encryptAndSubmit(byte[] originalImageBytes, byte[] guideImageBytes, byte[] cardImageBytes, OcrResultEntity ocrEntity, Size cardSize) {
        byte[] dataKey;
        byte[] ivKey;
        try {
            EncryptedDataStore storage = new EncryptedDataStore();
            dataKey = AesCipherUtil.hexToBytes(storage.getCryptoKey2());
            ivKey = AesCipherUtil.hexToBytes(ApiKeys.keyOne);
        } catch (Exception e) {
            ErrorCode code;
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                code = ErrorCode.F_AP0204_508;

                reportErrorWithArgs(code, new String[]{"CryptoKey"}, e);
            } else {
                code = ErrorCode.F_AP0201_508;

                reportErrorWithArgs(code, new String[]{"CryptoKey"}, e);
            }

            handleError(
                    ErrorCode.F_AP0201_508.getCodeString(),
                    ErrorCode.F_AP0204_508.getCodeString(),
                    true
            );

            return;
        }

        String encodedOriginalImage;
        String encodedGuideImage;
        String encodedCardImage;

        try {
            encodedOriginalImage = AesCipherUtil.encryptToString(dataKey, ivKey, originalImageBytes);
            encodedGuideImage = AesCipherUtil.encryptToString(dataKey, ivKey, guideImageBytes);
            // Only front has card bytes; back and thickness leave the card string null.
            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT) {
                encodedCardImage = AesCipherUtil.encryptToString(dataKey, ivKey, cardImageBytes);
            } else {
                encodedCardImage = null;
            }
        } catch (Exception e) {
            reportError(
                    detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS ? ErrorCode.F_AP0204_509 : ErrorCode.F_AP0201_509,
                    e
            );

            handleError(
                    ErrorCode.F_AP0201_509.getCodeString(),
                    ErrorCode.F_AP0204_509.getCodeString(),
                    true
            );
            return;
        }

        // OCR results come from the entity passed in, which is empty for back and thickness.
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setOcrResults(ocrEntity.getOcrResults());
        resultEntity.setOriginalImage(originalImageBytes);
        resultEntity.setGuideTrimImage(guideImageBytes);
        resultEntity.setCardSizeTrimImage(cardImageBytes);
        resultEntity.setGuidePoint(new PointQuad(cardCornerTracker.getGuideQuad()).toAndroidPoints());
        resultEntity.setImageOrientation(cardDetectionResult.getRotationX());
        final String cropImage = encodedCardImage;
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                submitResult(resultEntity, encodedOriginalImage, encodedGuideImage, cropImage, cardSize);
            }
        });
    }

    /**
     * First server call of a session. It shows progress and sends the document type derived from
     * the direction, the session token, and the genuine options for front only. Success moves on
     * to validateDetectionParam on the background thread. onError passes the server code through
     * unlogged, and onFailure ends the session with the 500 codes.
     */
    private void requestRectangleDetection() {
        notifyProgress(ProgressType.ON);
        RectangleGenuineWrapperParam param = new RectangleGenuineWrapperParam();

        param.setDocumentType(DetectionMode.fromPhotoDirection(detectionParam.getIdPhotoDirectionType()));

        param.setSessionToken(detectionParam.getSessionToken());
        param.setRectangleGenuineOptions(detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.FRONT ? detectionParam.getRectangleGenuineOptions() : null);
        verificationApi.submitFaceMatch(param, new ApiWrapperCallback<ResultPlaceholder>() {
            @Override
            public void onSuccess(ResultPlaceholder result) {
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        validateDetectionParam();
                    }
                });
            }

            @Override
            public void onError(String code) {
                handleError(code, code, false);
            }

            @Override
            public void onFailure(String code) {
                handleError(
                        ErrorCode.E_AP0201_500.getCodeString(),
                        ErrorCode.E_AP0204_500.getCodeString(),
                        true
                );
            }
        });
    }

    /**
     * Used on API 29 and below, where Activity.getDisplay is not available.
     */
    private void updateRotation(Activity activity) {
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Second server call: it sends the guide view's height as width and its width as height, plus
     * the display rotation and session data, and gets the quality result back. On success the
     * result is stored before setupGuideTemplate runs on the background thread, because the guide
     * drawing reads it. Only then is the camera started on the main thread. A guide setup
     * exception ends the session with the 502 codes, and the camera never starts.
     */
    private void validateDetectionParam() {
        IdPhotoWrapperParam param = new IdPhotoWrapperParam();

        param.setWidth(guideView.getHeight());
        param.setHeight(guideView.getWidth());
        param.setPhotoInfo(ImageRotation.fromCode(displayRotation));

        param.setDirectionType(detectionParam.getIdPhotoDirectionType());
        param.setSessionToken(detectionParam.getSessionToken());

        resultApi.submitLiveness(param, new ApiWrapperCallback<IdPhotoQualityResult>() {
            @Override
            public void onSuccess(IdPhotoQualityResult result) {
                cardDetectionResult = result;
                backgroundHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setupGuideTemplate();
                        } catch (Exception exception) {
                            ErrorCode code;
                            if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                                code = ErrorCode.E_AP0204_502;
                            } else {
                                code = ErrorCode.E_AP0201_502;
                            }
                            reportError(code, exception);

                            handleError(
                                    ErrorCode.E_AP0201_502.getCodeString(),
                                    ErrorCode.E_AP0204_502.getCodeString(),
                                    true
                            );
                            return;
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                cameraController.start();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String code) {
                handleError(code, code, false);
            }

            @Override
            public void onFailure(String code) {
                handleError(
                        ErrorCode.E_AP0201_501.getCodeString(),
                        ErrorCode.E_AP0204_501.getCodeString(),
                        true
                );
            }
        });
    }

    /**
     * Builds the session after layout. Handlers come first because any error path below posts
     * through them, followed by views, rotation, tracker, camera controller, detector, position
     * checker and mask processor. The initialized flag is raised before validation; a validation
     * failure reaches stop through handleError, which lowers it again. Only a valid parameter set
     * starts the server chain on the background thread.
     */
    private void initDetection(Activity activity) {
        mainHandler = new Handler(Looper.getMainLooper());

        backgroundThread = new HandlerThread("IDVerificatoinBackgroundThread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        guideView = (RectangleGuideView) activity.findViewById(ViewIds.guideView);
        guideView.setGuideViewType(detectionParam.getRectangleGuideViewSetting());
        TextureView textureView = (TextureView) activity.findViewById(ViewIds.textureView);

        if (Build.VERSION.SDK_INT <= 29) {
            updateRotation(activity);
        } else {
            displayRotation = activity.getDisplay().getRotation();
        }

        cardCornerTracker = new CardCornerTracker();
        cameraController = new CameraController();
        // "camera" is the value of Context.CAMERA_SERVICE.
        CameraManager cameraManager = (CameraManager) activity.getSystemService("camera");
        cameraController.init(textureView, cameraManager, displayRotation, cameraCallback, true);
        detectionProcessor = new CardDetector(detectionParam.getRectangleAdvancedSetting());

        // Initialize detection position settings
        underLineChecker = new PositionChecker();
        underLineChecker.setThresholds(detectionParam.getRectangleAdvancedSetting().underThreshold,
                detectionParam.getRectangleAdvancedSetting().leftThreshold,
                detectionParam.getRectangleAdvancedSetting().rightThreshold);

        maskProcessor = new MaskProcessor();

        progressState = ProgressType.OFF;

        ocrPending = false;
        LiveCheckApp.setInitialized(true);
        if (validateParam()) {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestRectangleDetection();
                }
            });
        }
    }

    /**
     * Checks the parameters in a fixed order and stops at the first problem, ending the session
     * with its code. The session token is tested with isLengthMismatch against 64, and compression
     * quality against 0 to 100. Front and back then check the 2D card area threshold against 0.5
     * to 0.9. Thickness checks the 3D area threshold against 0.5 to 0.9, the angle against 0.05 to
     * 5.0, and the under, left and right thresholds against 0.05 to 0.2. Genuine options are
     * optional, but when present all four of their types must be set.
     */
    private boolean validateParam() {
        if (detectionParam == null || RangeCheckUtil.isLengthMismatch(detectionParam.getSessionToken(), 64)) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_201;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_201.getCodeString(), true);
            return false;
        }

        if (detectionParam.getMaskType() == null) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_204;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_203.getCodeString(), true);
            return false;
        }

        if (detectionParam.getImageFormatType() == null) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_205;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_204.getCodeString(), true);
            return false;
        }

        if (detectionParam.getIdPhotoDirectionType() == null) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_206;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_206.getCodeString(), true);
            return false;
        }

        if (detectionParam.getCardType() == null) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_208;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_208.getCodeString(), true);
            return false;
        }

        if (detectionParam.getCardImage() == null) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_207;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_207.getCodeString(), true);
            return false;
        }

        if (RangeCheckUtil.isOutOfRange(detectionParam.getCompressionQuality(), 0, 100)) {
            ErrorCode code;
            code = ErrorCode.W_AP0201_209;
            handleError(code.getCodeString(), ErrorCode.W_AP0204_209.getCodeString(), true);
            return false;
        }

        if (detectionParam.getIdPhotoDirectionType() != IdPhotoDirectionType.THICKNESS) {
            if (RangeCheckUtil.isOutOfRange(detectionParam.getRectangleAdvancedSetting().cardAreaThreshold2d, 0.5, 0.9)) {
                ErrorCode code;
                code = ErrorCode.W_AP0201_210;
                // No thickness code is needed: this branch is never thickness, so handleError uses
                // the first code.
                handleError(code.getCodeString(), null, true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions() == null) {
                return true;
            }

            GenuineType genuineType = detectionParam.getRectangleGenuineOptions().getGenuineType();
            if (genuineType == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0201_215;
                handleError(code.getCodeString(), null, true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions().getOcrType() == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0201_216;
                handleError(code.getCodeString(), null, true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions().getContradictionType() == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0201_217;
                handleError(code.getCodeString(), null, true);
                return false;
            }
            if (detectionParam.getRectangleGenuineOptions().getImageReturnType() == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0201_218;
                handleError(code.getCodeString(), null, true);
                return false;
            }
            return true;
        } else {
            if (RangeCheckUtil.isOutOfRange(detectionParam.getRectangleAdvancedSetting().cardAreaThreshold3d, 0.5, 0.9)) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_210;
                // The first code is empty because a thickness session with a non-null thickness
                // code always reports the thickness code.
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (RangeCheckUtil.isOutOfRange(detectionParam.getRectangleAdvancedSetting().angleThreshold, 0.05, 5.0)) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_211;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (RangeCheckUtil.isOutOfRange(detectionParam.getRectangleAdvancedSetting().underThreshold, 0.05, 0.2)) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_212;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (RangeCheckUtil.isOutOfRange(detectionParam.getRectangleAdvancedSetting().leftThreshold, 0.05, 0.2)) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_213;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (RangeCheckUtil.isOutOfRange(detectionParam.getRectangleAdvancedSetting().rightThreshold, 0.05, 0.2)) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_214;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions() == null) {
                return true;
            }

            GenuineType genuineType = detectionParam.getRectangleGenuineOptions().getGenuineType();
            if (genuineType == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_215;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions().getOcrType() == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_216;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions().getContradictionType() == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_217;
                handleError("", code.getCodeString(), true);
                return false;
            }

            if (detectionParam.getRectangleGenuineOptions().getImageReturnType() == null) {
                ErrorCode code;
                code = ErrorCode.W_AP0204_218;
                handleError("", code.getCodeString(), true);
                return false;
            }
            return true;
        }
    }

    /**
     * Fits the tracker's quads to the quality result, warps the caller's card image into the guide
     * quad at guide view size, and posts the outlines and the image to the view. Back shows only
     * the guide outline, while front also shows the inner and outer quads.
     */
    private void drawFrontOrBackGuide() {
        cardCornerTracker.applyDetection(cardDetectionResult, 5.0);
        // Apply transformation
        guideImage = ImageTransforms.warpBitmap(
                detectionParam.getCardImage(),
                cardCornerTracker.getGuideQuad(),
                new Size(guideView.getWidth(), guideView.getHeight())
        );

        // Draw guide
        android.graphics.Point[] min = RectangleShapes.toAndroidPoints(cardCornerTracker.getGuideQuad());
        android.graphics.Point[] mid = RectangleShapes.toAndroidPoints(cardCornerTracker.getInnerQuad());
        android.graphics.Point[] max = RectangleShapes.toAndroidPoints(cardCornerTracker.getOuterQuad());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.BACK) {
                    // Don't show the rectangle on the back side
                    guideView.setGuidePoints(min, null, null);
                } else {
                    guideView.setGuidePoints(min, mid, max);
                }
                guideView.setCardImage(guideImage);
            }
        });
    }

    /**
     * Thickness version of the guide drawing: it uses applyThicknessDetection, always shows all
     * three outlines, and turns on the underline whose status updateContour later sets from the
     * card's position.
     */
    private void drawThicknessGuide() {
        cardCornerTracker.applyThicknessDetection(cardDetectionResult, 5.0);
        // Apply transformation
        guideImage = ImageTransforms.warpBitmap(
                detectionParam.getCardImage(),
                cardCornerTracker.getGuideQuad(),
                new Size(guideView.getWidth(), guideView.getHeight())
        );

        // Draw guide
        android.graphics.Point[] min = RectangleShapes.toAndroidPoints(cardCornerTracker.getGuideQuad());
        android.graphics.Point[] mid = RectangleShapes.toAndroidPoints(cardCornerTracker.getInnerQuad());
        android.graphics.Point[] max = RectangleShapes.toAndroidPoints(cardCornerTracker.getOuterQuad());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                guideView.setGuidePoints(min, mid, max);
                guideView.setCardImage(guideImage);
                guideView.setUnderLineVisible(true);
            }
        });
    }

    /**
     * Reads the detector's latest quad on the main thread and draws it; when nothing was detected
     * the contour is cleared. For thickness, the underline status comes from the position checker
     * comparing the detected quad with the guide quad.
     */
    private void updateContour() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (detectionProcessor.getQuad() == null) {
                    // Clear the contour when nothing was detected
                    guideView.setContourPoints(null);
                    return;
                }

                PointQuad quad = new PointQuad(detectionProcessor.getQuad());
                PointQuad guideQuad = new PointQuad(cardCornerTracker.getGuideQuad());
                guideView.setContourPoints(quad.toAndroidPoints());

                if (detectionParam.getIdPhotoDirectionType() == IdPhotoDirectionType.THICKNESS) {
                    guideView.setUnderLineStatus(
                            underLineChecker.isPositionValid(quad, guideQuad)
                    );
                }
            }
        });
    }

    /**
     * Called by the caller after its OCR step to continue a front capture. With no pending OCR it
     * reports W_AP0201_515 and changes nothing. A non-continuable result discards both pending
     * bitmaps and ends the session with 514. A null result, or one without a trimmed card image,
     * discards them, hides progress, returns the camera to low-res capturing and reports
     * W_AP0201_220 while the session stays alive. Otherwise the camera stops, the card crop is
     * dropped and the full frame goes to processCapture.
     */
    @Keep
    public void resumeOcrExecution(OcrResultEntity ocrEntity) {
        if (!ocrPending) {
            notifyError(ErrorCode.W_AP0201_515.getCodeString(), true);
            return;
        }

        // Cleared before any branch so a second call for the same capture gets the 515 error.
        ocrPending = false;

        if (ocrEntity != null && !ocrEntity.isContinuable()) {
            pendingBitmap.recycle();
            pendingCardBitmap.recycle();
            pendingBitmap = null;
            pendingCardBitmap = null;
            handleError(ErrorCode.W_AP0201_514.getCodeString(), ErrorCode.W_AP0204_514.getCodeString(), true);
            return;
        }

        if (ocrEntity == null || ocrEntity.getCardSizeTrimImage() == null) {
            notifyProgress(ProgressType.OFF);
            cameraController.setState(CameraController.CaptureState.CapturingLowRes);
            pendingBitmap.recycle();
            pendingCardBitmap.recycle();
            pendingBitmap = null;
            pendingCardBitmap = null;
            notifyError(ErrorCode.W_AP0201_220.getCodeString(), true);
            return;
        }

        cameraController.setState(CameraController.CaptureState.Finish);
        cameraController.stop();
        pendingCardBitmap.recycle();
        pendingCardBitmap = null;
        // Ownership of the frame passes to processCapture, so the field is cleared and stop cannot
        // recycle it.
        Bitmap bitmap = pendingBitmap;
        pendingBitmap = null;
        processCapture(bitmap, ocrEntity);
    }

    /**
     * With no OCR callback it returns at once and stores neither bitmap. Otherwise it marks OCR as
     * pending, keeps both bitmaps until resumeOcrExecution or stop, and calls the caller's OCR
     * hook with the card crop on the background thread.
     */
    private void startOcr(Bitmap imageBitmap, Bitmap cardBitmap) {
        if (ocrCallback == null) {
            return;
        }

        ocrPending = true;
        pendingBitmap = imageBitmap;
        pendingCardBitmap = cardBitmap;
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                ocrCallback.onOcrExecute(cardBitmap);
            }
        });
    }

    /**
     * Public entry point, ignored while LiveCheckApp reports an active session. It keeps
     * param.clone() and the callbacks. It then either inflates the detection view and waits for
     * layout, or initializes at once if the view is already present.
     */
    @Keep
    public void start(final DetectionParam param, RectangleDetectionCallback callback, OcrExecutionCallback ocrCallback, final Activity activity) {
        if (LiveCheckApp.isInitialized()) {
            return;
        }
        this.detectionParam = param.clone();
        this.detectionCallback = callback;
        this.ocrCallback = ocrCallback;

        if (activity.findViewById(ViewIds.detectionView) == null) {
            inflateDetectionView(activity);
        } else {
            initDetection(activity);
        }
    }

    /**
     * Ends the session and may run more than once, since handleError and notifySuccess both call
     * it; each part is null-checked, so it can also run before initDetection has built them. The
     * background looper is told to quit after its due messages, the camera stops, the detector is
     * released, and a showing progress indicator is hidden. Any pending OCR bitmaps are recycled,
     * and the initialized flag is lowered so start can run again.
     */
    @Keep
    public void stop() {
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
        }

        if (cameraController != null) {
            cameraController.stop();
        }

        if (detectionProcessor != null) {
            detectionProcessor.release();
        }

        // Close the progress indicator if it is shown
        if (progressState == ProgressType.ON) {
            notifyProgress(ProgressType.OFF);
        }
        ocrPending = false;
        if (pendingCardBitmap != null) {
            pendingCardBitmap.recycle();
            pendingCardBitmap = null;
        }
        if (pendingBitmap != null) {
            pendingBitmap.recycle();
            pendingBitmap = null;
        }
        LiveCheckApp.setInitialized(false);
    }

}
