package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Small stand-in for org.opencv.android.Utils of the OpenCV Android SDK, which the JVM OpenCV
 * package used by this build (org.openpnp:opencv) does not contain. It holds only the two
 * conversions the app uses, written in Java with Bitmap.getPixels/setPixels and Mat.get/put.
 * On an Android build with the OpenCV Android SDK, the SDK's own class takes its place.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Copies an ARGB_8888 or RGB_565 Bitmap into mat as CV_8UC4 RGBA.
     *
     * @param bmp                the source Bitmap
     * @param mat                the destination Mat; it is (re)allocated to the Bitmap's size
     * @param unPremultiplyAlpha true keeps the colours un-premultiplied, false stores them
     *                           premultiplied by alpha (the Bitmap's in-memory form)
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        byte[] data = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int a = (color >>> 24) & 0xff;
            int r = (color >> 16) & 0xff;
            int g = (color >> 8) & 0xff;
            int b = color & 0xff;
            if (!unPremultiplyAlpha && a != 0xff) {
                r = r * a / 255;
                g = g * a / 255;
                b = b * a / 255;
            }
            data[i * 4] = (byte) r;
            data[i * 4 + 1] = (byte) g;
            data[i * 4 + 2] = (byte) b;
            data[i * 4 + 3] = (byte) a;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, data);
    }

    /**
     * Copies a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat into an ARGB_8888 Bitmap of
     * the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        int width = mat.cols();
        int height = mat.rows();
        if (bmp.getWidth() != width || bmp.getHeight() != height) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        int type = mat.type();
        int channels;
        if (type == CvType.CV_8UC1) {
            channels = 1;
        } else if (type == CvType.CV_8UC3) {
            channels = 3;
        } else if (type == CvType.CV_8UC4) {
            channels = 4;
        } else {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }

        byte[] data = new byte[width * height * channels];
        Mat source = mat.isContinuous() ? mat : mat.clone();
        source.get(0, 0, data);
        if (source != mat) {
            source.release();
        }

        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int r;
            int g;
            int b;
            int a = 0xff;
            if (channels == 1) {
                r = data[i] & 0xff;
                g = r;
                b = r;
            } else {
                r = data[i * channels] & 0xff;
                g = data[i * channels + 1] & 0xff;
                b = data[i * channels + 2] & 0xff;
                if (channels == 4) {
                    a = data[i * channels + 3] & 0xff;
                }
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
