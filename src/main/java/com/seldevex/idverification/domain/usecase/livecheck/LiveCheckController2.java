package com.seldevex.idverification.domain.usecase.livecheck;

import android.graphics.Bitmap;
import android.media.Image;

import com.seldevex.idverification.domain.usecase.livecheck.okao.OkaoLiveCheckEngine;
import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.seldevex.idverification.domain.usecase.utility.ReflectionDetector;
import com.seldevex.idverification.domain.value.common.LiveCheckStatus;

import app.verification.config.CameraSettings;
import app.verification.result.ErrorCode;

import org.opencv.core.MatOfPoint2f;

/**
 * Use to control liveness check process.
 * <p>
 * The class will receive frames from camera driver part, and manage Okao engine.
 */
public class LiveCheckController2 {

    /**
     * Interface to notify the liveness check result.
     */
    public interface Listener {
        /**
         * Called when the time limit of the liveness check has passed.
         *
         */
        void onComplete();

        /**
         * Called when any error occurred during the liveness check.
         *
         */
        void onError(ErrorCode code);
    }

    /**
     * Defines phases in liveness check.
     */
    public enum Phase {
        THROUGH,
        LIVE_CHECK,
        SHOOTING,
        FINISH
    }

    private ReflectionDetector reflectionDetector;
    private OkaoLiveCheckEngine engine;
    private Listener listener;
    private LiveCheckStatus status = LiveCheckStatus.NO_FACE;
    private Phase phase = Phase.THROUGH;
    private TimeoutTimer timer = new TimeoutTimer();
    private FrameRateCounter fps = new FrameRateCounter();
    private ValueDecreaseDetector hold = new ValueDecreaseDetector();
    private PositionHistory position = new PositionHistory();
    private RotatedFrameBuffer rotation_buffer = new RotatedFrameBuffer();
    private FrameCropper cropper = new FrameCropper();
    private Bitmap bitmap;
    private PointQuad region;
    private StatusMapper statusMapper = new StatusMapper();

    /**
     * Notify error.
     *
     * @param code Represents error occurred.
     */
    private void notifyError(ErrorCode code) {
        if (listener == null) {
            return;
        }
        listener.onError(code);
    }

    /**
     * Gets the status of liveness check.
     *
     * @return Status of liveness check.
     */
    LiveCheckStatus getStatus() {
        return status;
    }

    /**
     * Processes one camera frame while the liveness check is running.
     *
     * @param image    Camera frame.
     * @param rotation Rotation of the frame in degrees (0, 90, 180 or 270).
     */
    public void processFrame(Image image, int rotation) {

        // Frames are ignored until start succeeds and after the check has finished or failed.
        if (engine == null || !engine.isReady()) {
            return;
        }

        // Clearing ready makes later frames return early, so onComplete fires once per run.
        if (timer.isExpired()) {
            engine.setReady(false);
            listener.onComplete();
            return;
        }

        fps.tick();

        // A frame that throws NullPointerException is skipped. Any other failure is reported as an
        // error.
        try {
            engine.updateInputInfo(fps.getFps());
            rotation_buffer.rotateFrame(image, rotation);
            cropper.setFrame(image, rotation);
        } catch (NullPointerException exception) {
            // Skip frames that cannot be read
            return;
        } catch (Exception exception) {
            engine.setReady(false);
            listener.onError(ErrorCode.F_AP0101_512);
            return;
        }

        // On acceptance the engine stops, and the crop uses the same image and rotation as the
        // frame the engine checked.
        if (checkFrame(rotation_buffer.getData(), rotation_buffer.getWidth(), rotation_buffer.getHeight())) {
            engine.setReady(false);
            phase = Phase.FINISH;
            status = LiveCheckStatus.SUCCESS;
            bitmap = cropper.rotateAndCrop(this.region);
        }
    }

    /**
     * Start to check liveness.
     *
     * @param size               Image size, to use to initialize the
     *                           {@code OkaoLiveCheckEngine} instance.
     * @param timeout            Time limitation in milli seconds.
     * @param region             Region of the face in the frame.
     * @param reflection_support Whether reflections are checked.
     * @param listener           Listener to notify result.
     */
    void start(IntSize size, int timeout, PointQuad region, boolean reflection_support, Listener listener) {

        // Reflection checks run only when a detector exists.
        if (reflection_support) {
            reflectionDetector = new ReflectionDetector();
        }
        this.listener = listener;
        engine = OkaoLiveCheckEngine.getInstance();
        if (engine.initialize(size, region) != 0) {
            notifyError(ErrorCode.F_AP0101_511);
            return;
        }
        // The region is stored only after the engine has initialised.
        this.region = region;
        phase = Phase.LIVE_CHECK;
        status = LiveCheckStatus.NO_FACE;
        timer.start(timeout);
        position.setTolerance(CameraSettings.getInstance().imageFormat);
        position.reset();
        hold.reset();
        fps.reset();

        // Ready is set last, so frames are processed only after all histories are reset.
        engine.setReady(true);
    }

    /**
     * Simulates the liveness check every frames.
     * <p>
     * This methods control {@code engine} of {@code OkaoLiveCheckEngine} type.
     * And this method simulates the liveness check of the images by snapshots taken
     * by the camera.
     *
     * @return {@code true} when the frame is accepted as the final shot.
     */
    boolean checkFrame(byte[] image, int width, int height) {

        // Simulate liveness check.
        int retCode = engine.detect(image, width, height);
        // -1 skips just this frame. Any other nonzero code stops the engine.
        if (retCode == -1) {
            // failed at engine.detect
            return false;
        }

        if (retCode != 0) {
            engine.setReady(false);
            notifyError(ErrorCode.F_AP0101_513);
            return false;
        }

        // Losing the face or seeing more than one restarts the check from LIVE_CHECK and clears
        // both histories.
        if (engine.getFaceCount() != 1) {
            phase = Phase.LIVE_CHECK;
            position.reset();
            hold.reset();
        } else     if (hold.isDecreasing(engine.getDetectionInfo(0).GetHoldCount())) {
            phase = Phase.LIVE_CHECK;
            position.reset();
        }

        position.addSample(engine.getEyeCloseRatioLeft(), engine.getEyeCloseRatioRight());

        // A reflection returns before the phase switch, so it blocks progress in every phase.
        if (reflectionDetector != null) {
            MatOfPoint2f regionMat = region.toMatOfPoint2f();
            reflectionDetector.feedFrame(image, width, height);
            reflectionDetector.setRegion(regionMat);
            boolean reflected = reflectionDetector.isReflected(regionMat, 0.01, 4);
            regionMat.release();
            if (reflected) {
                status = LiveCheckStatus.REFLECTION;
                return false;
            }
        }

        switch (phase) {
            case THROUGH:
                return false;
            case LIVE_CHECK:
                // An impostor result of 1 moves to SHOOTING. The shot is taken on a later frame,
                // not this one.
                if (engine.getImpostorResult() == 1) {
                    phase = Phase.SHOOTING;
                    status = LiveCheckStatus.SHOOTING;
                    return false;
                } else {
                    status = statusMapper.map(engine.getDetectionResultCode());
                }
                return false;
            case SHOOTING:
                // In SHOOTING, the frame is accepted only when the eye-close ratio history is
                // reported within range.
                if (position.isWithinRange()) {
                    return true;
                }
                return false;
            case FINISH:

                break;
        }
        return false;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Stop liveness check process.
     * <p>
     * Releases the engine used by this instance.
     */
    void stop() {
        // The engine is set to null before any error is reported, so a repeated stop and later
        // frames return early.
        if (engine == null) {
            return;
        }
        int retCode = engine.release();
        engine = null;
        if (retCode != 0) {
            notifyError(ErrorCode.F_AP0101_514);
        }
        if (reflectionDetector != null) {
            reflectionDetector.release();
            reflectionDetector = null;
        }
    }
}
