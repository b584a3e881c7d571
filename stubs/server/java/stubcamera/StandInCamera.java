package stubcamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTotalCaptureResult;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's cameras under Robolectric, which has no camera: cameras registered
 * with Robolectric's CameraManager shadow, whose capture session answers every capture with focus
 * locked and exposure converged, and which put an image into every ImageReader a capture targets
 * (and, while a repeating request is set, into its readers over and over). The images are what
 * the camera sees ({@link #install(Context, boolean)} and {@link #look}: back and front cameras
 * whose sensors are turned 90 degrees) in the reader's size and format, YUV_420_888 or JPEG. Tests
 * use it with {@code @Config(shadows = {StandInCamera.Session.class, StandInCamera.Frame.class,
 * ShadowImageReader.class})}, and Robolectric's native graphics where the app works the pictures'
 * pixels: without ShadowImageReader listed, native graphics gives ImageReader a native shadow whose
 * surfaces the session can't fill (no shot). {@link #uninstall} ends it; the app's own camera
 * classes do the rest.
 */
public final class StandInCamera {

    /** What the camera sees, upright as on the screen. */
    public interface Scene {
        /** The ARGB pixels of the index-th image rendered into one reader, w x h. */
        int[] render(int index, int w, int h);
    }

    /** The camera's internal format of JPEG streams (HAL_PIXEL_FORMAT_BLOB), as its stream map holds them. */
    private static final int BLOB = 0x21;
    private static final int SENSOR_ORIENTATION = 90;
    private static volatile Scene scene;
    /** Images rendered so far, per reader. */
    private static final Map<ImageReader, Integer> RENDERED = new WeakHashMap<>();

    private StandInCamera() {
    }

    /**
     * Registers the back camera "0", and the front camera "1" if the phone has one, each streaming
     * previews, YUV_420_888 and JPEG at 960x540 and 1920x1080; they see what {@link #look} sets.
     * Activities started from then on get display-bound contexts.
     */
    public static void install(Context context, boolean front) {
        System.setProperty("robolectric.createActivityContexts", "true");
        CameraManager manager = context.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK));
        if (front) {
            shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT));
        }
    }

    private static CameraCharacteristics characteristics(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = shadowOf(c);
        camera.set(CameraCharacteristics.LENS_FACING, facing);
        camera.set(CameraCharacteristics.SENSOR_ORIENTATION, SENSOR_ORIENTATION);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : new Size[] {new Size(960, 540), new Size(1920, 1080)}) {
            map.addOutputSize(size).addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(BLOB, size);
        }
        camera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return c;
    }

    /** Points the camera at another scene. */
    public static void look(Scene next) {
        scene = next;
    }

    /** Ends what install changed outside Robolectric's own reset (the activity contexts). */
    public static void uninstall() {
        System.clearProperty("robolectric.createActivityContexts");
    }

    /** Gives a preview view the surface a device's window would (Robolectric renders none) and reports it available. */
    public static void attach(TextureView view) {
        view.setSurfaceTexture(new SurfaceTexture(0));
        if (view.getSurfaceTextureListener() != null) {
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    /** Draws the screen once, as a device's window does: every preview view shown without a surface gets one. */
    public static void present(View view) {
        if (view instanceof TextureView && view.isAttachedToWindow() && view.getWidth() > 0
                && ((TextureView) view).getSurfaceTexture() == null) {
            attach((TextureView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                present(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A scene of one picture (an image file), stretched over the frame. */
    public static Scene picture(File file) {
        int[][] source = new int[1][];
        int[] size = new int[2];
        load(file, source, size);
        return (index, w, h) -> scale(source[0], size[0], size[1], w, h);
    }

    /** The pictures one after another, each for the given number of images, over and over. */
    public static Scene sequence(Object... pictureAndCount) {
        List<Scene> frames = new ArrayList<>();
        for (int i = 0; i < pictureAndCount.length; i += 2) {
            Scene one = picture((File) pictureAndCount[i]);
            for (int n = 0; n < (Integer) pictureAndCount[i + 1]; n++) {
                frames.add(one);
            }
        }
        return (index, w, h) -> frames.get(index % frames.size()).render(index, w, h);
    }

    /** The ARGB pixels of an image file, and its width and height. */
    public static void load(File file, int[][] pixels, int[] size) {
        try {
            BufferedImage image = ImageIO.read(file);
            size[0] = image.getWidth();
            size[1] = image.getHeight();
            pixels[0] = image.getRGB(0, 0, size[0], size[1], null, 0, size[0]);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("camera picture " + file, e);
        }
    }

    /** Bilinear resize of ARGB pixels. */
    public static int[] scale(int[] src, int sw, int sh, int w, int h) {
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            double fy = Math.max(0, (y + 0.5) * sh / h - 0.5);
            int y0 = Math.min((int) fy, sh - 1);
            int y1 = Math.min(y0 + 1, sh - 1);
            double ay = fy - y0;
            for (int x = 0; x < w; x++) {
                double fx = Math.max(0, (x + 0.5) * sw / w - 0.5);
                int x0 = Math.min((int) fx, sw - 1);
                int x1 = Math.min(x0 + 1, sw - 1);
                double ax = fx - x0;
                int argb = 0xff000000;
                for (int shift = 0; shift < 24; shift += 8) {
                    double top = (src[y0 * sw + x0] >> shift & 0xff) * (1 - ax) + (src[y0 * sw + x1] >> shift & 0xff) * ax;
                    double bottom = (src[y1 * sw + x0] >> shift & 0xff) * (1 - ax) + (src[y1 * sw + x1] >> shift & 0xff) * ax;
                    argb |= (int) Math.round(top * (1 - ay) + bottom * ay) << shift;
                }
                out[y * w + x] = argb;
            }
        }
        return out;
    }

    /** The capture session of the camera: streams while a repeating request is set. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", minSdk = 28)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @RealObject
        private CameraCaptureSession session;
        private volatile Runnable stream;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            Handler on = handler(handler);
            stream = new Runnable() {
                @Override
                public void run() {
                    if (stream != this) {
                        return;
                    }
                    answer(request, callback);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                    if (stream == this) {
                        on.post(this);
                    }
                }
            };
            on.post(stream);
            return 1;
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            handler(handler).post(() -> answer(request, callback));
            return 1;
        }

        private void answer(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
            TotalCaptureResult result = ShadowTotalCaptureResult.newTotalCaptureResult();
            shadowOf(result).set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
            shadowOf(result).set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED);
            if (callback != null) {
                callback.onCaptureCompleted(session, request, result);
            }
            // one image into each ImageReader the request targets; its listener hears of it on its handler
            for (Surface target : request.getTargets()) {
                if (target.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                    Canvas canvas = target.lockCanvas(null);
                    target.unlockCanvasAndPost(canvas);
                }
            }
        }

        /** The given handler, or one on the calling thread's looper (the main one if it has none). */
        private static Handler handler(Handler handler) {
            return handler != null ? handler : new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }

        @Implementation
        protected void stopRepeating() {
            stream = null;
        }

        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        @Override
        protected void close() {
            stream = null;
        }
    }

    /**
     * The images of an ImageReader: the scene in the reader's size and format, as the sensor sees
     * it (turned back by its orientation).
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image real;
        private Image.Plane[] planes;

        private ImageReader reader() {
            return ReflectionHelpers.callInstanceMethod(real, "getReader");
        }

        @Implementation
        @Override
        protected int getWidth() {
            return reader().getWidth();
        }

        @Implementation
        @Override
        protected int getHeight() {
            return reader().getHeight();
        }

        @Implementation
        @Override
        protected int getFormat() {
            return reader().getImageFormat();
        }

        @Implementation
        protected Image.Plane[] getPlanes() {
            if (planes == null) {
                planes = render(reader());
            }
            return planes;
        }
    }

    private static Image.Plane[] render(ImageReader reader) {
        int w = reader.getWidth();
        int h = reader.getHeight();
        int index;
        synchronized (RENDERED) {
            index = RENDERED.getOrDefault(reader, 0);
            RENDERED.put(reader, index + 1);
        }
        // the sensor sees the upright scene turned back by 90 degrees (upright width = h)
        int[] upright = scene.render(index, h, w);
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                argb[y * w + x] = upright[x * h + (h - 1 - y)];
            }
        }
        if (reader.getImageFormat() == ImageFormat.JPEG) {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, w, h, argb, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Image.Plane[] {plane(direct(out.toByteArray()), 0, 0)};
        }
        byte[] yp = new byte[w * h];
        byte[] up = new byte[w * h / 4];
        byte[] vp = new byte[w * h / 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = c >> 16 & 0xff;
                int g = c >> 8 & 0xff;
                int b = c & 0xff;
                yp[y * w + x] = (byte) Math.round(16 + 0.257 * r + 0.504 * g + 0.098 * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    up[y / 2 * (w / 2) + x / 2] = (byte) Math.round(128 - 0.148 * r - 0.291 * g + 0.439 * b);
                    vp[y / 2 * (w / 2) + x / 2] = (byte) Math.round(128 + 0.439 * r - 0.368 * g - 0.071 * b);
                }
            }
        }
        return new Image.Plane[] {plane(direct(yp), w, 1), plane(direct(up), w / 2, 1), plane(direct(vp), w / 2, 1)};
    }

    private static ByteBuffer direct(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    private static Image.Plane plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
    }
}
