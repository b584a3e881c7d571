/*
 * Runs a native face library as a per-frame liveness check on grayscale images. initialize
 * reserves two memory areas, creates a common handle and then, in that order, the face detection,
 * face-parts detection, gaze/blink and live-check handles, stopping at the first failing step.
 * detect sends each frame through face detection, box corners, face-parts points and direction, a
 * point validator and a parts-confidence filter, then gaze/blink estimation and finally the
 * live-check judgement. The results stay in fields for the getters to read. One lazily created
 * instance holds all handles and reusable result holders; release deletes them in reverse order
 * and clears that instance.
 */
package com.seldevex.idverification.domain.usecase.livecheck.okao;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.ixdadex.okao.Common;
import com.ixdadex.okao.CommonV6;
import com.ixdadex.okao.DetectionInfo;
import com.ixdadex.okao.FaceDetection;
import com.ixdadex.okao.FaceDetectionResult;
import com.ixdadex.okao.FacePartsDetection;
import com.ixdadex.okao.FacePartsDetectionResult;
import com.ixdadex.okao.GazeBlinkEstimation;
import com.ixdadex.okao.GazeBlinkEstimationResult;
import com.ixdadex.okao.Image;
import com.ixdadex.okao.Int;
import com.ixdadex.okao.LiveCheck;
import com.ixdadex.okao.Point;
import com.ixdadex.okao.Rect;
import app.verification.config.CameraSettings;

/**
 * Holds every native handle and result holder for reuse across frames, so detect fills the same
 * objects each call instead of creating new ones, apart from the image and the three direction
 * holders.
 */
public final class OkaoLiveCheckEngine {


    /**
     * Created lazily by getInstance and set back to null only when release completes with 0, so
     * the next getInstance then returns a fresh engine that needs initialize again.
     */
    private static OkaoLiveCheckEngine instance;
    /**
     * Set true only after every init stage succeeds; detect refuses with -1 while it is false.
     */
    private boolean initialized;
    /**
     * Independent of initialized: setReady can pause detect without tearing down handles, and
     * release sets it false before deleting anything.
     */
    private boolean ready;
    /**
     * Scratch holder for the last native status, shared by every init, release, detect and
     * updateInputInfo step; it is overwritten by each call and only compared against 0 right after
     * being set.
     */
    private int resultCode;
    /**
     * Guide frame given to initialize; initFaceDetection derives the size range and both edge
     * masks from it, so it must be assigned before that method runs.
     */
    private PointQuad config;
    /**
     * These three are read only by initFaceDetection, and initialize sets each to 1 before calling
     * it.
     */
    private Integer searchCycleFirst;
    private Integer searchCycleSecond;
    private Integer searchCycleThird;
    private CommonV6 okaoCommon;
    private FaceDetection faceDetection;
    private FaceDetectionResult faceDetectionResult;
    private FacePartsDetection facePartsDetection;
    private FacePartsDetectionResult facePartsResult;
    private GazeBlinkEstimation gazeBlink;
    private GazeBlinkEstimationResult gazeBlinkResult;
    private Image image;
    private Int faceCount;
    /**
     * Sized to one slot in initialize, matching the maximum detection count of 1 passed to
     * FaceDetection.CreateHandle.
     */
    private DetectionInfo[] detectionInfos;
    /**
     * Filled by facePartsResult.GetResult each frame, 12 entries each, and passed on unchanged to
     * the validator, the filter and liveCheck.SetFaceCondition.
     */
    private Point[] partPoints;
    private int[] partFlags;
    private int pose;
    private Int eyeCloseRatioLeft;
    private Int eyeCloseRatioRight;
    private LiveCheck liveCheck;
    /**
     * Reset to -2 at the start of each detect and overwritten only when the live-check judgement
     * runs.
     */
    private Int impostorResult;
    private FrameRateClassifier inputTracker = new FrameRateClassifier();
    /**
     * Receives each frame's part flags; its evaluate result decides whether the frame continues to
     * gaze/blink and live check.
     */
    private BlinkDetector faceFilter = new BlinkDetector(new int[]{0, 1});
    private Point topLeft;
    private Point topRight;
    private Point bottomLeft;
    private Point bottomRight;
    /**
     * Reset at initialize and at the start of every detect; its status is what
     * getDetectionResultCode returns.
     */
    private PointValidator detectionState = new PointValidator();

    /**
     * Private so that callers must go through getInstance.
     */
    private OkaoLiveCheckEngine() {
    }

    public static void log(String logString) {
    }

    /**
     * Called just before every non-zero error return in the init, release and detect steps; it is
     * not called on the not-initialized or not-ready -1 returns or before the exceptions in
     * updateInputInfo.
     */
    public static void onFailure() {
    }

    /**
     * Not tied to initialize: the returned engine may still be uninitialized, in which case detect
     * returns -1.
     */
    public static OkaoLiveCheckEngine getInstance() {
        if (instance == null) {
            instance = new OkaoLiveCheckEngine();
        }
        return instance;
    }

    /**
     * Creates the face detection handle and its result handle against the common handle, then
     * applies each setting in a fixed order. It returns 0, or the code of the first step that
     * fails after calling onFailure. Handles created before a failure stay in their fields for
     * release to delete.
     */
    private int initFaceDetection() {
        final Integer DETECTION_MODE = 5;
        final Integer MAX_DETECTION_COUNT = 1;
        // The minimum, maximum and major sizes scale with the guide frame's width; multiplying
        // before dividing keeps integer truncation to a single step.
        final Integer SIZE_RANGE_MIN_SIZE = config.getSize().width * 33 / MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t;
        final Integer SIZE_RANGE_MAX_SIZE = config.getSize().width * 80 / MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t;
        final Integer MAJOR_SIZE = config.getSize().width * 80 / MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t;
        // Both the edge mask and the tracking edge mask use the same guide rectangle, converted
        // separately by toOkaoRect for each call.
        final Rect EDGE_MASK_RECT = config.toOkaoRect();
        final Rect TRACKING_EDGE_MASK_RECT = config.toOkaoRect();
        final Integer MAJOR_SEARCH_CYCLE = 0;
        final Integer DENSITY = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t;
        final Integer ANGLE = 4097;
        // These five values come from the CameraSettings singleton fields named on each line and
        // are read once here, so later changes to those settings take effect only when initialize
        // runs again.
        final Integer POSE_EXTENSION = CameraSettings.getInstance().mode;
        final Integer THRESHOLD = CameraSettings.getInstance().format;
        final Integer DELAY_COUNT = CameraSettings.getInstance().quality;
        final Integer MAX_RETRY_COUNT = CameraSettings.getInstance().retries;
        final Integer MAX_HOLD_COUNT = CameraSettings.getInstance().maxRetries;
        // The table below is only written to log; several rows print MAX_DETECTION_COUNT, ANGLE or
        // MAJOR_SEARCH_CYCLE because those locals are reused as arguments by the setters further
        // down.
        log("==================================================================");
        log("OKAO顔検出ライブラリ：パラメータ一覧");
        log("------------------------------------------------------------------");
        log("DETECTION_MODE         =" + DETECTION_MODE);
        log("MAX_DETECTION_COUNT    =" + MAX_DETECTION_COUNT);
        log("SIZE_RANGE_MIN_SIZE    =" + SIZE_RANGE_MIN_SIZE);
        log("SIZE_RANGE_MAX_SIZE    =" + SIZE_RANGE_MAX_SIZE);
        log("MAJOR_SIZE             =" + MAJOR_SIZE);
        log("EDGE_MASK_RECT         =" + EDGE_MASK_RECT);
        log("TRACKING_EDGE_MASK_RECT=" + TRACKING_EDGE_MASK_RECT);
        log("MAJOR_SEARCH_CYCLE     =" + MAJOR_SEARCH_CYCLE);
        log("DENSITY                =" + DENSITY);
        log("POSE                   =" + MAX_DETECTION_COUNT);
        log("ANGLE                  =" + ANGLE);
        log("MAJOR_POSE             =" + MAX_DETECTION_COUNT);
        log("MAJOR_ANGLE            =" + ANGLE);
        log("DIRECTION_MASK         =" + MAX_DETECTION_COUNT);
        log("ANGLE_EXTENSION        =" + MAX_DETECTION_COUNT);
        log("POSE_EXTENSION         =" + POSE_EXTENSION);
        log("USE_HEAD_TRACKING      =" + MAX_DETECTION_COUNT);
        log("THRESHOLD              =" + THRESHOLD);
        log("ACCURACY               =" + MAJOR_SEARCH_CYCLE);
        log("DELAY_COUNT            =" + DELAY_COUNT);
        log("MAX_RETRY_COUNT        =" + MAX_RETRY_COUNT);
        log("MAX_HOLD_COUNT         =" + MAX_HOLD_COUNT);
        log("==================================================================");
        // Create handle
        faceDetection = FaceDetection.CreateHandle(okaoCommon.getOkaoHandle(), DETECTION_MODE, MAX_DETECTION_COUNT);
        // The detection handle is created first; if it fails, nothing else has been created, and 4
        // is returned.
        if (faceDetection == null) {
            onFailure();
            return 4;
        }

        // Create Result handle
        faceDetectionResult = FaceDetectionResult.CreateResultHandle(okaoCommon.getOkaoHandle());
        if (faceDetectionResult == null) {
            onFailure();
            return 5;
        }

        // set size range
        if ((null != SIZE_RANGE_MAX_SIZE) && (null != SIZE_RANGE_MIN_SIZE)) {
            resultCode = faceDetection.SetSizeRange(SIZE_RANGE_MIN_SIZE, SIZE_RANGE_MAX_SIZE);
            if (resultCode != 0) {
                onFailure();
                return 6;
            }
        }

        // set major size
        if (null != MAJOR_SIZE) {
            resultCode = faceDetection.MV_SetMajorSize(MAJOR_SIZE);
            if (resultCode != 0) {
                onFailure();
                return 7;
            }
        }

        // set edge mask
        if (null != EDGE_MASK_RECT) {
            resultCode = faceDetection.SetEdgeMask(EDGE_MASK_RECT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
            }
        }

        // set tracking edge mask
        if (null != TRACKING_EDGE_MASK_RECT) {
            resultCode = faceDetection.MV_SetTrackingEdgeMask(TRACKING_EDGE_MASK_RECT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F;
            }
        }

        // set search cycle
        if ((null != searchCycleFirst) && (null != searchCycleSecond) && (null != searchCycleThird)) {
            resultCode = faceDetection.MV_SetSearchCycle(searchCycleFirst, searchCycleSecond, searchCycleThird);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C;
            }
        }

        // set major search cycle
        if (null != MAJOR_SEARCH_CYCLE) {
            resultCode = faceDetection.MV_SetMajorSearchCycle(MAJOR_SEARCH_CYCLE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
            }
        }

        // set density
        if (null != DENSITY) {
            resultCode = faceDetection.SetSearchDensity(DENSITY);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N;
            }
        }

        // set angle
        if ((null != MAX_DETECTION_COUNT) && (null != ANGLE)) {
            resultCode = faceDetection.SetAngle(MAX_DETECTION_COUNT, ANGLE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I;
            }
        }

        // set major angle
        if ((null != MAX_DETECTION_COUNT) && (null != ANGLE)) {
            resultCode = faceDetection.MV_SetMajorAngle(MAX_DETECTION_COUNT, ANGLE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.T;
            }
        }

        // set direction mask
        if (null != MAX_DETECTION_COUNT) {
            resultCode = faceDetection.MV_SetDirectionMask(MAX_DETECTION_COUNT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.R;
            }
        }

        // set angle extension
        if (null != MAX_DETECTION_COUNT) {
            resultCode = faceDetection.MV_SetAngleExtension(MAX_DETECTION_COUNT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D;
            }
        }

        // set pose extension
        if ((null != POSE_EXTENSION) && (null != MAX_DETECTION_COUNT)) {
            resultCode = faceDetection.MV_SetPoseExtension(POSE_EXTENSION, MAX_DETECTION_COUNT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J;
            }
        }

        // set threshold
        if (null != THRESHOLD) {
            resultCode = faceDetection.SetThreshold(THRESHOLD);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P;
            }
        }

        // set accuracy
        if (null != MAJOR_SEARCH_CYCLE) {
            resultCode = faceDetection.MV_SetAccuracy(MAJOR_SEARCH_CYCLE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.K;
            }
        }

        // set delay count
        if (null != DELAY_COUNT) {
            resultCode = faceDetection.MV_SetDelayCount(DELAY_COUNT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Q;
            }
        }

        // set lost param
        if ((null != MAX_RETRY_COUNT) && (null != MAX_HOLD_COUNT)) {
            resultCode = faceDetection.MV_SetLostParam(MAX_RETRY_COUNT, MAX_HOLD_COUNT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B;
            }
        }

        // Reached only when every non-skipped setter returned 0.
        return 0;

    }

    /**
     * Creates the face-parts handle and its result handle against the common handle, then sets
     * detection mode and confidence mode, both 0. On failure it returns the step's code after
     * onFailure, leaving created handles for release.
     */
    private int initFacePartsDetection() {
        final Integer DETECTION_MODE = 0;
        final Integer CONF_MODE = 0;

        log("==================================================================");
        log("OKAO顔器官検出ライブラリ：パラメータ一覧");
        log("------------------------------------------------------------------");
        log("DETECTION_MODE =" + DETECTION_MODE);
        log("CONF_MODE      =" + CONF_MODE);
        log("==================================================================");

        // Create handle
        facePartsDetection = FacePartsDetection.CreateHandle(okaoCommon.getOkaoHandle());
        if (facePartsDetection == null) {
            onFailure();
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.Y;
        }

        // Create Result handle
        facePartsResult = FacePartsDetectionResult.CreateResultHandle(okaoCommon.getOkaoHandle());
        if (facePartsResult == null) {
            onFailure();
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H;
        }

        // set detection mode
        if (null != DETECTION_MODE) {
            resultCode = facePartsDetection.SetMode(DETECTION_MODE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L;
            }
        }

        // set conf mode
        if (null != CONF_MODE) {
            resultCode = facePartsDetection.SetConfMode(CONF_MODE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a;
            }
        }

        return 0;

    }

    /**
     * Unlike the other stages, the gaze/blink handles are created without the common handle and
     * receive no settings; failure of either returns its code after onFailure.
     */
    private int initGazeBlink() {

        gazeBlink = GazeBlinkEstimation.GB_CreateHandle();
        if (gazeBlink == null) {
            onFailure();
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.W;
        }
        gazeBlinkResult = GazeBlinkEstimationResult.GB_CreateResultHandle();
        if (gazeBlinkResult == null) {
            onFailure();
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.j;
        }

        return 0;

    }

    /**
     * Creates the live-check handle and sets its try count and initial input image info.
     */
    private int initLiveCheck() {
        // The try count is read from the CameraSettings field named width.
        final Integer TRY_COUNT = CameraSettings.getInstance().width;
        // This 0 becomes the live-check input info that updateInputInfo later reads back and
        // compares against.
        final Integer FRAME_RATE = 0;

        log("==================================================================");
        log("OKAOなりすまし防止判定ライブラリ：パラメータ一覧");
        log("------------------------------------------------------------------");
        log("TRY_COUNT  =" + TRY_COUNT);
        log("FRAME_RATE =" + FRAME_RATE);
        log("==================================================================");

        // create Handle
        liveCheck = LiveCheck.CreateHandle(okaoCommon.getOkaoHandle());
        if (liveCheck == null) {
            onFailure();
            return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.O;
        }

        // set try count
        if (null != TRY_COUNT) {
            resultCode = liveCheck.SetTryCount(TRY_COUNT);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.U;
            }
        }

        // set input image info
        if (null != FRAME_RATE) {
            resultCode = liveCheck.SetInputImageInfo(FRAME_RATE);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M;
            }
        }

        return 0;

    }

    /**
     * Reserves the work and backup areas at 8000000 each; initialize calls it before any handle is
     * created, and release frees both areas only after every handle is gone. It returns 1 or 2 for
     * the failing area.
     */
    private int initMemoryAreas() {
        // set work area
        resultCode = Common.setWMemoryArea(8000000);
        if (resultCode != 0) {
            onFailure();
            return 1;
        }

        // set backup area
        resultCode = Common.setBMemoryArea(8000000);
        if (resultCode != 0) {
            onFailure();
            return 2;
        }
        return 0;
    }

    /**
     * The common handle's getOkaoHandle value is passed when creating the face detection,
     * face-parts and live-check handles, so this must succeed before those stages run.
     */
    private int initCommonV6() {
        okaoCommon = CommonV6.CreateHandle();
        if (okaoCommon == null) {
            onFailure();
            return 3;
        }
        return 0;
    }

    /**
     * Deletes the handles in reverse order of creation, then the last image, then the memory
     * areas. It returns 0 on full success or the number of the first failing step, from 1 to 10.
     */
    public int release() {
        // common
        ready = false;
        resultCode = 0;
        log("なりすまし防止判定ハンドル削除");
        // Each field is set to null only after its delete succeeds. On failure the failing handle
        // and all later ones stay set, so calling release again retries from that handle and skips
        // the ones already removed.
        if (liveCheck != null) {
            resultCode = liveCheck.DeleteHandle();
            if (resultCode != 0) {
                onFailure();
                return 1;
            }
            liveCheck = null;
        }
        log("視線・目つむり推定結果ハンドル削除");
        if (gazeBlinkResult != null) {
            resultCode = gazeBlinkResult.GB_DeleteResultHandle();
            if (resultCode != 0) {
                onFailure();
                return 2;
            }
            gazeBlinkResult = null;
        }
        log("視線・目つむり推定ハンドル削除");
        if (gazeBlink != null) {
            resultCode = gazeBlink.GB_DeleteHandle();
            if (resultCode != 0) {
                onFailure();
                return 3;
            }
            gazeBlink = null;
        }
        log("顔器官検出結果ハンドル削除");
        if (facePartsResult != null) {
            resultCode = facePartsResult.DeleteResultHandle();
            if (resultCode != 0) {
                onFailure();
                return 4;
            }
            facePartsResult = null;
        }

        log("顔器官検出ハンドル削除");
        if (facePartsDetection != null) {
            resultCode = facePartsDetection.DeleteHandle();
            if (resultCode != 0) {
                onFailure();
                return 5;
            }
            facePartsDetection = null;
        }

        log("顔検出結果ハンドル削除");
        if (faceDetectionResult != null) {
            resultCode = faceDetectionResult.DeleteResultHandle();
            if (resultCode != 0) {
                onFailure();
                return 6;
            }
            faceDetectionResult = null;
        }

        log("顔検出ハンドル削除");
        if (faceDetection != null) {
            resultCode = faceDetection.DeleteHandle();
            if (resultCode != 0) {
                onFailure();
                return 7;
            }
            faceDetection = null;
        }

        log("共通関数(V6)ハンドル削除");
        if (okaoCommon != null) {
            resultCode = okaoCommon.DeleteHandle();
            if (resultCode != 0) {
                onFailure();
                return 8;
            }
            okaoCommon = null;
        }

        // image data
        log("OKAOライブラリ実行：イメージデータ削除");
        // Here the image's delete status is not checked, unlike in detect.
        if (image != null) {
            image.deleteImageData();
            image = null;
        }

        log("バックアップメモリ領域の解放");
        // The areas are freed backup first, then work, which reverses the order initMemoryAreas
        // reserved them.
        resultCode = Common.freeBMemoryArea();
        if (resultCode != 0) {
            onFailure();
            return 9;
        }

        log("ワークメモリ領域の解放");
        resultCode = Common.freeWMemoryArea();
        if (resultCode != 0) {
            onFailure();
            return 10;
        }
        // Only a complete release drops the singleton; after any failure the same instance, with
        // ready false, is still returned by getInstance.
        instance = null;
        return 0;
    }

    /**
     * Resets all per-session state, then runs memory, common, face detection, face parts,
     * gaze/blink and live check in that order, returning the first non-zero stage code unchanged.
     * Codes 1 to 7 are specific: 1–2 for memory, 3 for the common handle, 4–7 for the first
     * face-detection steps. The size argument is only logged.
     */
    public int initialize(IntSize size, PointQuad config) {

        int returnCode = 0;
        String msg;

        // Clearing both flags first means any failed init leaves detect returning -1 until a later
        // initialize succeeds.
        initialized = false;
        ready = false;
        resultCode = 0;

        searchCycleFirst = 1;
        searchCycleSecond = 1;
        searchCycleThird = 1;
        image = null;
        faceCount = new Int();
        // One detection slot and 12 part points and flags, each point pre-created so the native
        // calls can fill existing objects.
        detectionInfos = new DetectionInfo[1];
        partPoints = new Point[12];
        partFlags = new int[12];
        eyeCloseRatioLeft = new Int();
        eyeCloseRatioRight = new Int();
        impostorResult = new Int();
        topLeft = new Point();
        topRight = new Point();
        bottomLeft = new Point();
        bottomRight = new Point();
        pose = 0;

        // Clearing the filter and validator keeps history from an earlier session out of the new
        // one.
        faceFilter.clear();
        detectionState.reset();
        for (int i = 0; i < 1; i++) {
            detectionInfos[i] = new DetectionInfo();
        }
        for (int i = 0; i < 12; i++) {
            partPoints[i] = new Point();
        }

        this.config = config;

        log("OKAO入力画像のサイズ：" + size.width + "x" + size.height);
        log("OKAOガイド枠のサイズ：" + this.config.toOkaoRect());

        msg = "初期化：OKAO共通関数V4";
        log(msg);
        // Memory areas must exist before the common handle, and the common handle before the
        // handles created against it.
        returnCode = this.initMemoryAreas();
        if (returnCode != 0) {
            return returnCode;
        }

        msg = "初期化：OKAO共通関数V6";
        log(msg);
        returnCode = this.initCommonV6();
        if (returnCode != 0) {
            return returnCode;
        }

        msg = "初期化：顔検出ライブラリ";
        log(msg);
        returnCode = this.initFaceDetection();
        if (returnCode != 0) {
            return returnCode;
        }

        msg = "初期化：顔器官検出ライブラリ";
        log(msg);
        returnCode = this.initFacePartsDetection();
        if (returnCode != 0) {
            return returnCode;
        }

        msg = "初期化：視線・目つむり推定ライブラリ";
        log(msg);
        returnCode = this.initGazeBlink();
        if (returnCode != 0) {
            return returnCode;
        }

        msg = "初期化：なりすまし防止判定ライブラリ";
        log(msg);
        returnCode = this.initLiveCheck();
        if (returnCode != 0) {
            return returnCode;
        }
        // Set together and only here, after all six stages have returned 0.
        ready = true;
        initialized = true;
        return returnCode;

    }

    /**
     * Processes one grayscale frame and leaves its results in fields. It returns -1 when
     * uninitialized, paused, or when the image cannot be replaced, 0 on success or on a frame
     * filtered out or without a face, and a stage code for native failures. Callers read eye
     * ratios, impostor result, status and face count through the getters afterwards.
     */
    public int detect(byte[] data, int width, int height) {

        resultCode = 0;
        String logMessage;

        // ライブラリを実行
        if (!initialized) {

            logMessage = "未初期化のままライブラリを実行しようとしています。";
            log(logMessage);
            return -1;

        }

        if (!ready) {
            logMessage = "ライブラリを実行しようとしましたが、無効化されています。";
            log(logMessage);
            return -1;
        }

        // 古いイメージデータを消す
        if (image != null) {
            log("OKAOライブラリ実行：古いイメージデータ削除");
            resultCode = image.deleteImageData();
            if (resultCode != 0) {
                onFailure();
                return -1;
            }
        }

        // イメージデータを生成する
        log("OKAOライブラリ実行：イメージデータ生成");
        // The same buffer, width and height are passed later to GB_Estimate, so they must describe
        // one frame for both calls.
        image = Image.createImageData(data, width, height, 1);
        if (image == null) {
            onFailure();
            return -1;
        }

        // Sentinels let the getters show that this frame did not reach a stage: -1 for eye ratios,
        // and -2 for the impostor result, which differs from the 0, 1 and 2 the judgement switch
        // names.
        eyeCloseRatioLeft.setIntValue(-1);
        eyeCloseRatioRight.setIntValue(-1);
        impostorResult.setIntValue(-2);
        detectionState.reset();

        log("OKAOライブラリ実行：顔検知ライブラリ実行");
        resultCode = faceDetection.Detect_GRAYFromImgHandle(image.getImageHandle(), 0, faceDetectionResult);

        if (resultCode != 0) {
            onFailure();
            return 1;
        }

        log("OKAOライブラリ実行：顔個数取得");
        resultCode = faceDetectionResult.GetResultCount(faceCount);
        if (resultCode != 0) {
            onFailure();
            return 2;
        }

        // No face is not an error: the status becomes NO_FACE, 0 is returned, and the live-check
        // state built up so far is left untouched.
        if (faceCount.getIntValue() == 0) {
            log("OKAOライブラリ実行：顔が検出できません。");
            detectionState.setStatus(EngineStatus.NO_FACE);
            return 0;
        }

        // The loop is bounded by faceCount, while detectionInfos has the single slot that matches
        // the maximum detection count of 1.
        for (int i = 0; i < faceCount.getIntValue(); i++) {

            log("OKAOライブラリ実行：顔検出結果取得");
            resultCode = faceDetectionResult.GetResultInfo(i, detectionInfos[i]);

            if (resultCode != 0) {
                onFailure();
                return 3;
            }

            log("OKAOライブラリ実行：顔位置情報設定");
            // The corners come from the center and halved sizes using integer division. For
            // example, center (320,240), width 101 and height 80 give top-left (270,200) and
            // bottom-right (370,280), so an odd width loses one pixel.
            int width_ = detectionInfos[i].GetWidth();
            int height_ = detectionInfos[i].GetHeight();
            int centerX = detectionInfos[i].GetptCenter().getX();
            int centerY = detectionInfos[i].GetptCenter().getY();

            topLeft.setX(centerX - width_ / 2);
            topLeft.setY(centerY - height_ / 2);
            topRight.setX(centerX + width_ / 2);
            topRight.setY(centerY - height_ / 2);
            bottomLeft.setX(centerX - width_ / 2);
            bottomLeft.setY(centerY + height_ / 2);
            bottomRight.setX(centerX + width_ / 2);
            bottomRight.setY(centerY + height_ / 2);

            pose = detectionInfos[i].GetPose();
            resultCode = facePartsDetection.SetPosition(topLeft, topRight, bottomLeft, bottomRight, pose, 600);
            if (resultCode != 0) {
                onFailure();
                return 4;
            }

            log("OKAOライブラリ実行：顔器官検出ライブラリ実行");
            resultCode = facePartsDetection.DetectPoint_GRAY(image.getImageHandle(), 0, facePartsResult);
            if (resultCode != 0) {
                onFailure();
                return 5;
            }

            log("OKAOライブラリ実行：顔器官検出結果取得");
            resultCode = facePartsResult.GetResult(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N, partPoints, partFlags);
            if (resultCode != 0) {
                onFailure();
                return 6;
            }

            log("OKAOライブラリ実行：顔器官検出結果取得（顔向き）");
            // New direction holders are made for each face; pitch is filled but only yaw and roll
            // are used afterwards.
            Int yaw = new Int();
            Int roll = new Int();
            Int pitch = new Int();
            resultCode = facePartsResult.GetFaceDirection(yaw, roll, pitch);
            if (resultCode != 0) {
                onFailure();
                return 7;
            }

            // Validation only records a status for getDetectionResultCode; it never ends the
            // frame.
            detectionState.validate(yaw.getIntValue(), roll.getIntValue(), partFlags, partPoints);

            faceFilter.push(partFlags);

            // With 0 the frame continues to live check. With 1 it returns early, keeping the
            // live-check state. With 2 it clears the live-check state and zeroes faceCount, so
            // getFaceCount and getDetectionInfo report no face.
            switch (faceFilter.evaluate()) {
                case 0:
                    break;
                case 1:
                    return 0;
                case 2:
                    log("OKAOライブラリ実行：顔器官検出の信頼度によるフィルタリング（生体検知をリセット）");
                    liveCheck.ClearHandle();
                    faceCount.setIntValue(0);
                    return 0;
            }

            log("OKAOライブラリ実行：顔器官位置情報設定");
            resultCode = gazeBlink.GB_SetPointFromHandle(facePartsResult);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A;
            }

            log("OKAOライブラリ実行：視線・目つむり推定ライブラリ実行");
            // 視線・目つむり推定ライブラリを実行する
            resultCode = gazeBlink.GB_Estimate(data, width, height, gazeBlinkResult);

            // Status -8 from the estimator is treated like an unusable face: faceCount is zeroed
            // and 0 returned without calling onFailure, and the live check is not fed this frame.
            if (resultCode == -8) {
                faceCount.setIntValue(0);
                return 0;
            }

            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.F;
            }

            log("OKAOライブラリ実行：目つむり度合い取得");
            // 目つむり度合いを取得する
            resultCode = gazeBlinkResult.GB_GetEyeCloseRatio(eyeCloseRatioLeft, eyeCloseRatioRight);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C;
            }

            log("OKAOライブラリ実行：顔器官位置情報設定");
            int yaw_ = yaw.getIntValue();
            int roll_ = roll.getIntValue();
            int eyeCloseRatioLeft_ = eyeCloseRatioLeft.getIntValue();
            int eyeCloseRatioRight_ = eyeCloseRatioRight.getIntValue();

            // なりすまし防止判定ライブラリに必要なパラメータを設定する
            resultCode = liveCheck.SetFaceCondition(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N, partPoints, partFlags,
                    yaw_, roll_, eyeCloseRatioLeft_, eyeCloseRatioRight_);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.S;
            }

            log("OKAOライブラリ実行：生体検知の実行(GRAY)");
            // 生体検知の実行
            resultCode = liveCheck.PreventImpostor_GRAY(image.getImageHandle(), 0, impostorResult);
            if (resultCode != 0) {
                onFailure();
                return MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.N;
            }

            int result = impostorResult.getIntValue();
            // With 0 the judgement keeps accumulating across frames; any other value clears the
            // handle so the next frame starts a new judgement. The value stays readable through
            // getImpostorResult until the next detect resets it.
            switch (result) {
                case 0:
                    log("なりすまし防止判定中...");
                    break;
                case 1:
                    log("なりすまし防止判定結果：生体");
                    liveCheck.ClearHandle();
                    break;
                case 2:
                    log("なりすまし防止判定結果：非生体");
                    liveCheck.ClearHandle();
                    break;
                default:
                    log("なりすまし防止判定結果：エラー！");
                    liveCheck.ClearHandle();
                    break;
            }
        }

        log("OKAOライブラリ正常終了");
        return 0;
    }

    /**
     * Returns the reused slot, which the next detect overwrites, or null when the index is
     * negative or not below faceCount. faceCount can be 0 even after a detected face when the
     * filter or the -8 path zeroed it; it is created in initialize, so calling this earlier throws
     * NullPointerException.
     */
    public DetectionInfo getDetectionInfo(int faceIndex) {
        if (faceIndex < 0) {
            return null;
        }
        if (faceIndex >= faceCount.getIntValue()) {
            return null;
        }
        return detectionInfos[faceIndex];
    }

    /**
     * Pausing through this keeps all handles; detect returns -1 until it is set true again.
     */
    public void setReady(boolean enabled) {
        this.ready = enabled;
    }

    /**
     * Reclassifies the input information. The live-check state is cleared and the new value is set
     * only when the tracker reports a reversal from the value currently in use. Otherwise any
     * judgement in progress continues. Throws if called before the live-check handle exists, if
     * the current value cannot be read, or if the new value cannot be set.
     */
    public void updateInputInfo(int inputInfo) {

        if (liveCheck == null) {
            throw new IllegalStateException("Not initialize LiveCheck.");
        }

        Int currentInputInfo = new Int();
        resultCode = liveCheck.GetInputImageInfo(currentInputInfo);
        if (resultCode != 0) {
            throw new IllegalStateException("Error LiveCheck GetInputImageInfo.");
        }

        // The raw value is classified first, and the live-check value read above is compared with
        // the classified one, not the raw input.
        int newInputInfo = inputTracker.classify(inputInfo);
        if (inputTracker.isReversal(currentInputInfo.getIntValue(), newInputInfo)) {

            // Clearing runs before the new value is set, so no judgement in progress spans both
            // input settings.
            liveCheck.ClearHandle();

            resultCode = liveCheck.SetInputImageInfo(newInputInfo);
            if (resultCode != 0) {
                throw new IllegalStateException("Error LiveCheck SetInputImageInfo.");
            }

        }

    }

    public boolean isReady() {
        return ready;
    }

    /**
     * These getters return the -1 or -2 sentinel when the last detect ended before the matching
     * stage, and throw NullPointerException before initialize has created the holders.
     */
    public Integer getEyeCloseRatioLeft() {
        return eyeCloseRatioLeft.getIntValue();
    }

    public Integer getEyeCloseRatioRight() {
        return eyeCloseRatioRight.getIntValue();
    }

    public Integer getImpostorResult() {
        return impostorResult.getIntValue();
    }

    /**
     * The status reflects only the most recent detect, since each call resets the validator first.
     */
    public EngineStatus getDetectionResultCode() {
        return detectionState.getStatus();
    }

    /**
     * This is the count after filtering; it is set to 0 when the filter resets or the estimator
     * returns -8, even though a face was detected.
     */
    public Integer getFaceCount() {
        return faceCount.getIntValue();
    }
}
