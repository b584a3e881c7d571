package app.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's cameras and for the display that gives a TextureView its surface, which
 * Robolectric does not have (tests only). Two cameras, back "0" and front "1", are registered with
 * Robolectric's ShadowCameraManager; both have their sensor turned 90 degrees and stream 960x540
 * and 1920x1080 in YUV_420_888 and JPEG. While a capture session holds a repeating request, and
 * once per capture, the camera renders what it sees (the {@link Scene} the test sets) into every
 * ImageReader the request targets, in the reader's size and format. Enable the shadows with
 * {@code @Config(shadows = {CameraDevice.Session.class, CameraDevice.Frame.class})}.
 */
public final class CameraDevice {

    /** What the camera sees, upright as on the screen. */
    public interface Scene {
        /** The ARGB pixels of the index-th image rendered into one reader, w x h. */
        int[] render(int index, int w, int h);
    }

    private static final int SENSOR_ORIENTATION = 90;
    private static volatile Scene scene;
    /** Images rendered so far, per reader. */
    private static final Map<ImageReader, Integer> RENDERED = new WeakHashMap<>();

    private CameraDevice() {
    }

    /** Registers the two cameras, which see what {@link #look} sets. */
    public static void install() {
        install(true);
    }

    /** Registers the back camera, and the front one if the phone has it. */
    public static void install(boolean front) {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK));
        if (front) {
            shadowOf(manager).addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT));
        }
    }

    /** Points the camera at another scene. */
    public static void look(Scene next) {
        scene = next;
    }

    private static CameraCharacteristics characteristics(int facing) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = shadowOf(c);
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, SENSOR_ORIENTATION);
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        // previews, and JPEG as the HAL's BLOB format (0x21)
        for (int format : new int[] {ImageFormat.YUV_420_888, 0x21}) {
            map.addOutputSize(format, new Size(960, 540)).addOutputSize(format, new Size(1920, 1080));
        }
        map.addOutputSize(new Size(960, 540)).addOutputSize(new Size(1920, 1080));
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return c;
    }

    /**
     * Draws the screen once, as the display does: every TextureView shown without a surface gets
     * one and its listener hears of it.
     */
    public static void present(View view) {
        if (view instanceof TextureView && view.isAttachedToWindow() && view.getWidth() > 0
                && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView texture = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(false);
            ReflectionHelpers.setField(TextureView.class, texture, "mSurface", surface);
            if (texture.getSurfaceTextureListener() != null) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                present(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A scene of one picture (a PNG among the test resources), stretched over the frame. */
    public static Scene picture(String resource) {
        int[][] source = new int[1][];
        int[] size = new int[2];
        load(resource, source, size);
        return (index, w, h) -> scale(source[0], size[0], size[1], w, h);
    }

    /** The pictures one after another, each for the given number of images, over and over. */
    public static Scene sequence(Object... pictureAndCount) {
        List<Scene> frames = new ArrayList<>();
        for (int i = 0; i < pictureAndCount.length; i += 2) {
            Scene one = picture((String) pictureAndCount[i]);
            for (int n = 0; n < (Integer) pictureAndCount[i + 1]; n++) {
                frames.add(one);
            }
        }
        return (index, w, h) -> frames.get(index % frames.size()).render(index, w, h);
    }

    public static void load(String resource, int[][] pixels, int[] size) {
        try (InputStream in = CameraDevice.class.getClassLoader().getResourceAsStream(resource)) {
            BufferedImage image = ImageIO.read(in);
            size[0] = image.getWidth();
            size[1] = image.getHeight();
            pixels[0] = image.getRGB(0, 0, size[0], size[1], null, 0, size[0]);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("test picture " + resource, e);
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

    /** The targets of a request that are ImageReader surfaces, with their readers. */
    private static List<ImageReader> readers(CaptureRequest request) {
        List<ImageReader> out = new ArrayList<>();
        for (Surface surface : request.getTargets()) {
            if (surface.getClass().getName().endsWith("ShadowImageReader$FakeSurface")) {
                Object shadowReader = ReflectionHelpers.getField(surface, "this$0");
                out.add(ReflectionHelpers.getField(shadowReader, "imageReader"));
            }
        }
        return out;
    }

    /** One image into each reader: its listener is told on its handler, as by a real stream. */
    private static void expose(List<ImageReader> readers) {
        for (ImageReader reader : readers) {
            Surface surface = reader.getSurface();
            Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * The camera's capture session: streams while a repeating request is set. Focus and exposure
     * settle at once: every result reports them locked and converged.
     */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session {
        @RealObject
        private CameraCaptureSession real;
        private volatile Runnable stream;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            Handler on = handler(handler);
            stream = new Runnable() {
                @Override
                public void run() {
                    if (stream != this) {
                        return;
                    }
                    capture(request, callback);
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
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            handler(handler).post(() -> capture(request, callback));
            return 1;
        }

        private void capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
            expose(readers(request));
            if (callback != null) {
                callback.onCaptureCompleted(real, request, TotalCaptureResultBuilder.newBuilder()
                        .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                        .set(CaptureResult.CONTROL_AE_STATE, CaptureResult.CONTROL_AE_STATE_CONVERGED)
                        .build());
            }
        }

        /** The given handler, or one on the calling thread's looper as Camera2 takes for null. */
        private static Handler handler(Handler handler) {
            return handler != null ? handler : new Handler(Looper.myLooper());
        }

        @Implementation
        protected void stopRepeating() {
            stream = null;
        }

        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        protected void close() {
            stream = null;
        }
    }

    /** An image of an ImageReader: the scene in the reader's size and format, at the sensor's turn. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image real;
        private Image.Plane[] planes;

        private ImageReader reader() {
            return ReflectionHelpers.callInstanceMethod(real, "getReader");
        }

        @Override
        @Implementation
        protected int getWidth() {
            return reader().getWidth();
        }

        @Override
        @Implementation
        protected int getHeight() {
            return reader().getHeight();
        }

        @Override
        @Implementation
        protected int getFormat() {
            return reader().getImageFormat();
        }

        @Implementation
        protected long getTimestamp() {
            return System.nanoTime();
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
        // the sensor sees the upright scene turned back by its orientation (90: upright width = h)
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
