package stubcamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Stand-in for the device's back camera under Robolectric, which has no camera: a camera "0"
 * registered with Robolectric's CameraManager shadow, whose capture session answers every capture
 * with focus locked and exposure converged, and whose still captures (requests with a JPEG
 * orientation) deliver the JPEG of an image file to the ImageReader they target. Tests use it with
 * {@code @Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class})},
 * {@link #install} and {@link #uninstall}; the app's own camera classes do the rest.
 */
public final class StandInCamera {

    /** The camera's internal format of JPEG streams (HAL_PIXEL_FORMAT_BLOB), as its stream map holds them. */
    private static final int BLOB = 0x21;
    private static volatile byte[] jpeg;

    private StandInCamera() {
    }

    /**
     * Registers the camera; its pictures are the JPEG file image. Activities started from then on
     * get display-bound contexts, as on a device (the camera code asks them for their display).
     */
    public static void install(Context context, File image) throws IOException {
        System.setProperty("robolectric.createActivityContexts", "true");
        jpeg = Files.readAllBytes(image.toPath());
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(characteristics);
        camera.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 960)).addOutputSize(new Size(1920, 1080))
                .addOutputSize(BLOB, new Size(1280, 960)).addOutputSize(BLOB, new Size(1920, 1080))
                .build());
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** Ends what install changed outside Robolectric's own reset (the activity contexts). */
    public static void uninstall() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** Gives a preview view the surface a device's window would (Robolectric renders none) and reports it available. */
    public static void attach(TextureView view) {
        view.setSurfaceTexture(new SurfaceTexture(0));
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
    }

    /** The capture session of the camera. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", minSdk = 28)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSession session;

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            Runnable answer = () -> {
                TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
                shadowOf(result).set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
                shadowOf(result).set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
                if (callback != null) {
                    callback.onCaptureCompleted(session, request, result);
                }
                if (request.get(CaptureRequest.JPEG_ORIENTATION) != null) {
                    for (Surface target : request.getTargets()) {
                        Canvas canvas = target.lockCanvas(null);
                        target.unlockCanvasAndPost(canvas);
                    }
                }
            };
            new Handler(handler != null ? handler.getLooper() : Looper.getMainLooper()).post(answer);
            return 1;
        }
    }

    /** The images of an ImageReader: the JPEG of the file, in one plane. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            return new Image.Plane[] {new Image.Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(jpeg);
                }
            }};
        }
    }
}
