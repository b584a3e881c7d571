/*
 * Drives the camera2 pipeline in a fixed sequence. start creates the camera thread and opens the
 * camera once the TextureView has a surface. openCamera picks the lens, the sizes and the rotation
 * and creates both readers. The device callback then creates a session over the preview surface
 * and both readers, and the session callback starts a repeating request feeding the preview and
 * the low-resolution reader. Camera objects are guarded by lock and checked against stopped at
 * each step, so a late callback closes what it gets instead of storing it.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.Arrays;

/**
 * Streams YUV_420_888 camera frames to a FrameCallback while showing the preview on a TextureView.
 *
 * <p>Once the session runs, low-resolution frames go to onFrame (only while detection is enabled
 * and the state is CapturingLowRes). When onFrame returns true, one high-resolution still of the
 * same aspect ratio is taken and handed to onFrameSkipped. If that returns false, low-resolution
 * capture resumes; if it returns true, no more frames are delivered until setState(CapturingLowRes).
 * Every callback runs on the camera thread, with the rotation (0, 90, 180 or 270, clockwise) that
 * turns the frame upright for the display. Sizes returned by getLowResSize and getPreviewSize are in
 * that upright orientation.
 */
public class CameraController {

    /**
     * Only CapturingLowRes lets onFrame run, and only CapturingHighRes lets onFrameSkipped run.
     * Finish, the initial value, delivers nothing until onConfigured or setState changes it.
     */
    public enum CaptureState {
        CapturingLowRes,
        CapturingHighRes,
        Finish,
    }

    /** Frames are 16:9, matching the preview view (CustomTextureView). */
    private static final int ASPECT_WIDTH = 16;
    private static final int ASPECT_HEIGHT = 9;
    /** Largest low-resolution frame width. */
    private static final int LOW_RES_MAX_WIDTH = 1280;
    /** Largest high-resolution still area in pixels (5000 x 5000). */
    private static final int HIGH_RES_MAX_AREA = 5000 * 5000;

    /**
     * Guards the device, session, readers, preview surface, thread and stopped flag, which the
     * main thread, the camera thread and callers of stop use concurrently.
     */
    private final Object lock = new Object();

    private TextureView textureView;
    private CameraManager cameraManager;
    private int displayRotation;
    private FrameCallback callback;
    /**
     * Chooses the lens in openCamera and the sign of the display rotation in computeFrameRotation.
     */
    private boolean rearCamera;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader lowResReader;
    private ImageReader highResReader;
    private Surface previewSurface;

    private Size lowResSize;
    private Size highResSize;
    /**
     * Computed in openCamera, passed with each frame, and used by upright to swap width and
     * height.
     */
    private int frameRotation;
    /**
     * Set by stop and cleared by start. Each asynchronous step checks it under lock, so work that
     * finishes after stop is discarded.
     */
    private boolean stopped;

    /**
     * volatile because setState runs on the caller's thread while the listeners read and write the
     * state on the camera thread.
     */
    private volatile CaptureState state = CaptureState.Finish;
    /**
     * stop clears it under lock, so no frame reaches onFrame after stop even before the readers
     * are closed.
     */
    private volatile boolean detectionEnabled = false;

    /**
     * @param textureView     the view that shows the preview
     * @param cameraManager   the system camera service
     * @param displayRotation Surface.ROTATION_* of the display
     * @param callback        receives the frames and events
     * @param rearCamera      true for the back camera, false for the front camera
     */
    public void init(TextureView textureView, CameraManager cameraManager, int displayRotation, FrameCallback callback, boolean rearCamera) {
        // Only stores the arguments. start dereferences textureView, so init must come first.
        this.textureView = textureView;
        this.cameraManager = cameraManager;
        this.displayRotation = displayRotation;
        this.callback = callback;
        this.rearCamera = rearCamera;
    }

    /**
     * Opens the camera once the TextureView is ready. Call on the main thread.
     */
    public void start() {
        synchronized (lock) {
            stopped = false;
            // Each start gets a fresh thread and looper, since stop quits the previous thread.
            cameraThread = new HandlerThread("CameraControllerThread");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
        // An already available surface never fires onSurfaceTextureAvailable, so the camera is
        // opened directly.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Closes the camera and stops delivering frames. It may be called more than once, from any
     * thread, including from inside a FrameCallback method.
     */
    public void stop() {
        // Teardown runs under the same lock that openCamera, createSession and onConfigured hold
        // while checking stopped, so it cannot interleave with them.
        synchronized (lock) {
            stopped = true;
            detectionEnabled = false;
            // Each field is nulled after closing, so a second stop does nothing.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (lowResReader != null) {
                lowResReader.close();
                lowResReader = null;
            }
            if (highResReader != null) {
                highResReader.close();
                highResReader = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (cameraThread != null) {
                // quitSafely lets queued messages finish. Nothing here waits for the thread, so
                // stop called from a callback on that thread does not block on itself.
                cameraThread.quitSafely();
                cameraThread = null;
            }
        }
    }

    /**
     * Takes effect on the next low-resolution frame. A still that is already requested is still
     * delivered.
     */
    public void enableDetection() {
        detectionEnabled = true;
    }

    public void disableDetection() {
        detectionEnabled = false;
    }

    /**
     * Setting CapturingLowRes resumes onFrame delivery; setting Finish stops both listeners from
     * calling back.
     */
    public void setState(CaptureState state) {
        this.state = state;
    }

    /**
     * Size of the frames passed to onFrame, upright.
     */
    public Size getLowResSize() {
        // Null until openCamera has chosen the sizes.
        return upright(lowResSize);
    }

    /**
     * Size of the still passed to onFrameSkipped, upright.
     */
    public Size getPreviewSize() {
        return upright(highResSize);
    }

    private Size upright(Size size) {
        if (size == null) {
            return null;
        }
        // A 1280x720 frame at rotation 90 is reported as 720x1280. At rotation 0 or 180 the size
        // is returned unchanged.
        if (frameRotation == 90 || frameRotation == 270) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Opening waits for the SurfaceTexture because createSession needs
            // textureView.getSurfaceTexture().
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private void openCamera() {
        try {
            int lensFacing = rearCamera ? CameraMetadata.LENS_FACING_BACK : CameraMetadata.LENS_FACING_FRONT;
            String cameraId = CameraSizes.findCameraId(cameraManager, lensFacing);
            // A missing camera becomes an IllegalStateException, so the catch below reports it
            // through onError like any other opening failure.
            if (cameraId == null) {
                throw new IllegalStateException("No camera with lens facing " + lensFacing);
            }
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Size[] sizes = CameraSizes.getYuvSizes(characteristics);
            lowResSize = chooseLowResSize(sizes);
            highResSize = chooseHighResSize(sizes, lowResSize);
            // chooseLowResSize returns null only for an empty size array, and chooseHighResSize
            // then returns null as well.
            if (lowResSize == null || highResSize == null) {
                throw new IllegalStateException("No YUV_420_888 output size");
            }
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            // A missing SENSOR_ORIENTATION is treated as 0.
            frameRotation = computeFrameRotation(sensorOrientation == null ? 0 : sensorOrientation);

            // Readers and the open request are created only after rechecking stopped under lock,
            // so a stop that ran while sizes were chosen leaves nothing open.
            synchronized (lock) {
                if (stopped) {
                    return;
                }
                // Each reader can hold two images. acquireLatestImage, used for the low-resolution
                // reader, needs at least two to be able to drop older frames.
                lowResReader = ImageReader.newInstance(lowResSize.getWidth(), lowResSize.getHeight(), ImageFormat.YUV_420_888, 2);
                lowResReader.setOnImageAvailableListener(lowResListener, cameraHandler);
                highResReader = ImageReader.newInstance(highResSize.getWidth(), highResSize.getHeight(), ImageFormat.YUV_420_888, 2);
                highResReader.setOnImageAvailableListener(highResListener, cameraHandler);
                // The device callback and both reader listeners run on the camera thread's
                // handler.
                cameraManager.openCamera(cameraId, deviceCallback, cameraHandler);
            }
        } catch (CameraAccessException | SecurityException | IllegalStateException | IllegalArgumentException e) {
            // Failures are reported, not thrown. The thread started by start keeps running until
            // stop.
            callback.onError(e);
        }
    }

    /**
     * Clockwise rotation that turns a sensor frame upright for the current display rotation.
     */
    private int computeFrameRotation(int sensorOrientation) {
        int displayDegrees;
        switch (displayRotation) {
            case Surface.ROTATION_90:
                displayDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayDegrees = 270;
                break;
            default:
                displayDegrees = 0;
                break;
        }
        // Rear camera with sensor 90: display 0 gives (90 - 0 + 360) % 360 = 90, and display 90
        // gives 0. Adding 360 keeps the result non-negative, so sensor 0 with display 270 gives
        // 90.
        if (rearCamera) {
            return (sensorOrientation - displayDegrees + 360) % 360;
        }
        // Front camera: the display angle is added instead. Sensor 270 with display 90 gives (270
        // + 90) % 360 = 0.
        return (sensorOrientation + displayDegrees) % 360;
    }

    /**
     * The widest 16:9 size up to LOW_RES_MAX_WIDTH; without one, the largest size up to that
     * width; without one, the smallest size.
     */
    private static Size chooseLowResSize(Size[] sizes) {
        // For 1920x1080, 1280x720 and 640x480, the first pass picks 1280x720. With no 16:9 size,
        // for example 1280x960 and 640x480, the second pass picks 1280x960 by area. On equal
        // widths or areas the earlier size wins, because the comparisons are strict.
        Size best = null;
        for (Size size : sizes) {
            if (isWide(size) && size.getWidth() <= LOW_RES_MAX_WIDTH
                    && (best == null || size.getWidth() > best.getWidth())) {
                best = size;
            }
        }
        if (best != null) {
            return best;
        }
        for (Size size : sizes) {
            if (size.getWidth() <= LOW_RES_MAX_WIDTH && (best == null || area(size) > area(best))) {
                best = size;
            }
        }
        if (best != null) {
            return best;
        }
        // Reached only when every size is wider than 1280.
        for (Size size : sizes) {
            if (best == null || area(size) < area(best)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The largest size up to HIGH_RES_MAX_AREA with the same aspect ratio as the low-resolution
     * size; without one, the low-resolution size itself.
     */
    private static Size chooseHighResSize(Size[] sizes, Size lowRes) {
        if (lowRes == null) {
            return null;
        }
        // Starting from the low-resolution size means the result is never smaller than it.
        Size best = lowRes;
        for (Size size : sizes) {
            // Tests equal aspect by cross-multiplying in long, without division. 3840x2160 matches
            // 1280x720 because 3840*720 and 2160*1280 are both 2764800.
            boolean sameAspect = (long) size.getWidth() * lowRes.getHeight() == (long) size.getHeight() * lowRes.getWidth();
            // Larger sizes are skipped: 7680x4320 is 33177600 pixels, above 25000000.
            if (sameAspect && area(size) <= HIGH_RES_MAX_AREA && area(size) > area(best)) {
                best = size;
            }
        }
        return best;
    }

    private static boolean isWide(Size size) {
        // Exact integer check, so a size only close to 16:9 does not count.
        return size.getWidth() * ASPECT_HEIGHT == size.getHeight() * ASPECT_WIDTH;
    }

    private static long area(Size size) {
        return (long) size.getWidth() * size.getHeight();
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            synchronized (lock) {
                // A camera that opens after stop is closed at once and never stored.
                if (stopped) {
                    camera.close();
                    return;
                }
                cameraDevice = camera;
            }
            // Called before the session exists, so no frame has arrived yet.
            callback.onStarted();
            createSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // The stored device is cleared only if it is this one, so a stale callback cannot null
            // a newer device. A disconnect reports no error.
            camera.close();
            synchronized (lock) {
                if (cameraDevice == camera) {
                    cameraDevice = null;
                }
            }
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            camera.close();
            synchronized (lock) {
                if (cameraDevice == camera) {
                    cameraDevice = null;
                }
            }
            callback.onError(new IllegalStateException("Camera error " + error));
        }
    };

    private void createSession() {
        try {
            synchronized (lock) {
                // A stop or a lost device ends here with no error reported.
                if (stopped || cameraDevice == null) {
                    return;
                }
                SurfaceTexture texture = textureView.getSurfaceTexture();
                // The preview buffer gets the low-resolution size, so the preview and the analysed
                // frames have the same shape.
                texture.setDefaultBufferSize(lowResSize.getWidth(), lowResSize.getHeight());
                previewSurface = new Surface(texture);
                // A request can target only surfaces given to the session. The repeating request
                // uses the first two, and captureHighRes uses the third.
                cameraDevice.createCaptureSession(
                        Arrays.asList(previewSurface, lowResReader.getSurface(), highResReader.getSurface()),
                        sessionCallback,
                        cameraHandler);
            }
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException e) {
            callback.onError(e);
        }
    }

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            try {
                synchronized (lock) {
                    // A session configured after stop or after the device was lost is closed, not
                    // kept.
                    if (stopped || cameraDevice == null) {
                        session.close();
                        return;
                    }
                    captureSession = session;
                    CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    builder.addTarget(previewSurface);
                    builder.addTarget(lowResReader.getSurface());
                    builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    // Repeats a preview request with continuous-picture autofocus and no capture
                    // callback.
                    session.setRepeatingRequest(builder.build(), null, cameraHandler);
                    // Set only after the repeating request is in place, so frames reach onFrame
                    // from here on.
                    state = CaptureState.CapturingLowRes;
                }
            } catch (CameraAccessException | IllegalStateException e) {
                callback.onError(e);
                return;
            }
            // The upright size is reported outside the lock, for example 720x1280 for a 1280x720
            // frame at rotation 90.
            Size size = getLowResSize();
            callback.onSizeChanged(size.getWidth(), size.getHeight(), frameRotation);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            callback.onError(new IllegalStateException("Camera session configuration failed"));
        }
    };

    private void captureHighRes() {
        try {
            synchronized (lock) {
                if (stopped || cameraDevice == null || captureSession == null) {
                    return;
                }
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                builder.addTarget(highResReader.getSurface());
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // A single still is taken alongside the repeating request. While state is
                // CapturingHighRes, the low-resolution frames that request keeps producing are
                // dropped.
                captureSession.capture(builder.build(), highResCaptureCallback, cameraHandler);
            }
        } catch (CameraAccessException | IllegalStateException e) {
            // A failed request returns to low-resolution capture so that detection continues.
            state = CaptureState.CapturingLowRes;
            callback.onError(e);
        }
    }

    private final CameraCaptureSession.CaptureCallback highResCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            // A failed still or a lost buffer produces no image. Without this reset, the state
            // would stay CapturingHighRes and neither listener would deliver again.
            resumeLowResAfterHighResLoss();
        }

        @Override
        public void onCaptureBufferLost(CameraCaptureSession session, CaptureRequest request, Surface target, long frameNumber) {
            resumeLowResAfterHighResLoss();
        }
    };

    private void resumeLowResAfterHighResLoss() {
        // Changes only CapturingHighRes, so a state set meanwhile through setState is kept.
        if (state == CaptureState.CapturingHighRes) {
            state = CaptureState.CapturingLowRes;
        }
    }

    private final ImageReader.OnImageAvailableListener lowResListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image;
            try {
                // acquireLatestImage drops older queued frames so analysis sees the newest. An
                // IllegalStateException, such as when the maximum number of images is already
                // acquired, skips this event.
                image = reader.acquireLatestImage();
            } catch (IllegalStateException e) {
                return;
            }
            if (image == null) {
                return;
            }
            // The finally closes the image on every path, handing its buffer back to the reader.
            // The callback must not keep the Image after it returns.
            try {
                if (state != CaptureState.CapturingLowRes || !detectionEnabled) {
                    return;
                }
                // The state is rechecked after onFrame because the callback may call setState.
                // Only a state that is still CapturingLowRes moves to CapturingHighRes.
                if (callback.onFrame(image, frameRotation) && state == CaptureState.CapturingLowRes) {
                    state = CaptureState.CapturingHighRes;
                    captureHighRes();
                }
            } finally {
                image.close();
            }
        }
    };

    private final ImageReader.OnImageAvailableListener highResListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image;
            try {
                // Takes stills in arrival order; one still is requested per switch to
                // CapturingHighRes.
                image = reader.acquireNextImage();
            } catch (IllegalStateException e) {
                return;
            }
            if (image == null) {
                return;
            }
            try {
                // A still arriving after the state has left CapturingHighRes is closed unused.
                if (state != CaptureState.CapturingHighRes) {
                    return;
                }
                // The recheck keeps a state that the callback itself set, such as Finish, from
                // being overwritten with CapturingLowRes.
                if (!callback.onFrameSkipped(image, frameRotation) && state == CaptureState.CapturingHighRes) {
                    state = CaptureState.CapturingLowRes;
                }
            } finally {
                image.close();
            }
        }
    };
}
