/*
 * Converts camera frames and bitmaps to and from OpenCV matrices, rotates and perspective-warps
 * them, and moves quadrilateral corners toward or away from their center. A YUV_420_888 Image goes
 * through yuvImageToMat to an RGBA Mat, is turned by rotateMat and becomes an ARGB_8888 Bitmap in
 * imageToRotatedBitmap. warpBitmap goes the other way, through bitmapToMat, a perspective warp and
 * matToBitmap. All methods are static and keep no state, and Mats passed in by the caller, such as
 * dst or destinationPoints, are filled or read but not released here.
 */
package com.seldevex.idverification.domain.usecase.rectangle.geometry;

import android.graphics.Bitmap;
import android.media.Image;

import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;

import app.verification.error.ValidationException;

import java.nio.ByteBuffer;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 矩形に関する画像演算のクラスです。
 */
public class ImageTransforms {
    /**
     * 指定された画像の変形を行います。
     *
     * @param sourceImage         変形対象画像
     * @param destinationPoints   変形後の四隅
     * @param destinationSize     変形後の画像のサイズ
     * @return 指定された画像を変形した画像
     */
    public static Bitmap warpBitmap(Bitmap sourceImage, MatOfPoint2f destinationPoints, Size destinationSize) {

        // 入力画像のMatを取得
        Mat srcMat = ImageTransforms.bitmapToMat(sourceImage);

        int width = srcMat.width();
        int height = srcMat.height();

        // 変形前の画像の四隅を設定
        Point[] sourcePoints = new Point[4];
        // The source corners run top-left, top-right, bottom-right, bottom-left at the pixel
        // edges, so a 640x480 bitmap gives (640,0) and (640,480); destinationPoints must hold four
        // points in this same order.
        sourcePoints[0] = new Point(0, 0);
        sourcePoints[1] = new Point(width, 0);
        sourcePoints[2] = new Point(width, height);
        sourcePoints[3] = new Point(0, height);
        MatOfPoint2f srcMatOfPoint2f = new MatOfPoint2f(sourcePoints);

        // 画像変形
        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(srcMatOfPoint2f, destinationPoints);
        // The result replaces srcMat's contents at destinationSize, so the width and height read
        // above no longer describe it; output pixels not covered by the warped source get the
        // default constant border of zeros.
        Imgproc.warpPerspective(srcMat, srcMat, perspectiveTransform, destinationSize, Imgproc.INTER_LINEAR);

        Bitmap warpBitmap = ImageTransforms.matToBitmap(srcMat);
        // Only the Mats made here are released; destinationPoints stays the caller's to release.
        srcMat.release();
        srcMatOfPoint2f.release();
        perspectiveTransform.release();

        return warpBitmap;
    }

    /**
     * 指定されたImageをOpenCVで扱えるBitmapに変換します。
     *
     * @param source             入力画像
     * @param displayOrientation ディスプレイの向き
     * @return 引数sourceを変換し 、ディスプレイの向きに合わせて回転した画像
     */
    public static Bitmap imageToRotatedBitmap(Image source, int displayOrientation) {
        // source imageをRGBAの画像に変化
        Mat mat = new Mat();
        // When source is null, yuvImageToMat returns without touching mat, so mat stays empty.
        ImageTransforms.yuvImageToMat(source, mat);

        // 画像をディスプレイの向きに合わせて回転
        ImageTransforms.rotateMat(mat, mat, displayOrientation);

        // The bitmap is sized after rotation, so a 90 or 270 turn swaps the sides, e.g. a 640x480
        // frame becomes 480x640.
        Bitmap rotatedBitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, rotatedBitmap);

        mat.release();
        return rotatedBitmap;
    }

    /**
     * 指定された画像をOpenCVで扱えるMatに変換します。
     *
     * @param source MatにしたたいYUV420888形式のImage
     * @param dst    Matに変更された後に上書きされるオブジェクト
     */
    public static void yuvImageToMat(Image source, Mat dst) {

        // A null source leaves dst as it was.
        if (source == null) {
            return;
        }
        Image.Plane[] imgPS = source.getPlanes();

        int w = source.getWidth();
        int h = source.getHeight();

        // Plane 1 holds U; a pixel stride of 2 means U and V samples are interleaved in one
        // semi-planar buffer, and any other stride is handled as separate planes.
        int chromaPixelStride = imgPS[1].getPixelStride();

        Mat matYuv = new Mat();

        if (chromaPixelStride == 2) { // Chroma channels are interleaved
            if (imgPS[0].getPixelStride() != 1) {
                throw new AssertionError();
            }
            if (imgPS[2].getPixelStride() != 2) {
                throw new AssertionError();
            }
            // Y Plane
            ByteBuffer yPS = imgPS[0].getBuffer();
            ByteBuffer uPS = imgPS[1].getBuffer();
            ByteBuffer vPS = imgPS[2].getBuffer();

            // These Mats wrap the plane buffers without copying, with each plane's row stride as
            // the step so row padding is skipped; the chroma Mats have half the width and height
            // and two channels, one per interleaved pair.
            Mat yMat = new Mat(h, w, CvType.CV_8UC1, yPS, imgPS[0].getRowStride());
            Mat uMat = new Mat(h / 2, w / 2, CvType.CV_8UC2, uPS, imgPS[1].getRowStride());
            Mat vMat = new Mat(h / 2, w / 2, CvType.CV_8UC2, vPS, imgPS[2].getRowStride());

            // In semi-planar memory the U and V buffers start one byte apart: V at U+1 means UVUV
            // order (NV12) and V at U-1 means VUVU (NV21); the plane whose buffer starts first is
            // passed as the interleaved chroma plane.
            long addrDiff = vMat.dataAddr() - uMat.dataAddr();
            if (addrDiff > 0) {
                if (addrDiff != 1) {
                    throw new AssertionError();
                }
                Imgproc.cvtColorTwoPlane(yMat, uMat, matYuv, Imgproc.COLOR_YUV2RGBA_NV12);

            } else {
                if (addrDiff != -1) {
                    throw new AssertionError();
                }
                Imgproc.cvtColorTwoPlane(yMat, vMat, matYuv, Imgproc.COLOR_YUV2RGBA_NV21);
            }

        } else { // Chroma channels are not interleaved
            // Builds a packed I420 frame: all Y rows, then the U plane, then the V plane, each a
            // quarter of Y; for 640x480 that is 307200 + 76800 + 76800 = 460800 bytes, which is
            // 640 x 720.
            byte[] yuvBytes = new byte[w * (h + h / 2)];

            ByteBuffer yPS = imgPS[0].getBuffer();
            ByteBuffer uPS = imgPS[1].getBuffer();
            ByteBuffer vPS = imgPS[2].getBuffer();

            yPS.position(0);
            // Copies w bytes per row and jumps over the row-stride padding; the jump is skipped
            // after the last row because the buffer may end right after its pixels and
            // ByteBuffer.position throws beyond the limit.
            for (int i = 0; i < h; i++) {
                yPS.get(yuvBytes, i * w, w);
                if (i < h - 1) {
                    yPS.position(yPS.position() + imgPS[0].getRowStride() - w);
                }
            }
            int dstIdx = w * h;

            // Padding per chroma row, taken from the U plane's row stride and applied to both
            // chroma planes; each chroma sample is read as one byte here.
            int rowPadding = imgPS[1].getRowStride() - w / 2;

            // With no padding each chroma plane is one contiguous w*h/4 block and is copied in a
            // single read.
            if (rowPadding == 0) {
                uPS.position(0);
                uPS.get(yuvBytes, dstIdx, w * h / 4);
                dstIdx += w * h / 4;

                vPS.position(0);
                vPS.get(yuvBytes, dstIdx, w * h / 4);
            } else {
                // Otherwise each of the h/2 rows copies w/2 bytes and then skips the padding,
                // again not after the last row.
                for (int i = 0; i < h / 2; i++) {
                    uPS.get(yuvBytes, dstIdx, w / 2);
                    dstIdx += w / 2;

                    if (i < h / 2 - 1) {
                        uPS.position(uPS.position() + rowPadding);
                    }
                }

                for (int i = 0; i < h / 2; i++) {
                    vPS.get(yuvBytes, dstIdx, w / 2);
                    dstIdx += w / 2;

                    if (i < h / 2 - 1) {
                        vPS.position(vPS.position() + rowPadding);
                    }
                }
            }

            // COLOR_YUV2RGBA_I420 expects the packed frame as one single-channel Mat h*3/2 rows
            // tall; the 4 asks for a four-channel RGBA result.
            Mat yuvMat = new Mat(h + (h / 2), w, CvType.CV_8UC1);
            yuvMat.put(0, 0, yuvBytes);

            Imgproc.cvtColor(yuvMat, matYuv, Imgproc.COLOR_YUV2RGBA_I420, 4);
            yuvMat.release();
        }

        // copyTo reallocates dst to the RGBA size and type, so the caller's Mat gets its own data
        // rather than a view of the Image buffers.
        matYuv.copyTo(dst);
        matYuv.release();
    }

    /**
     * 指定された画像のY成分のみを抽出してMatに変換します。
     *
     * @param source MatにしたたいYUV420888形式のImage
     * @param dst    Matに変更された後に上書きされるオブジェクト
     */
    public static void yPlaneToMat(Image source, Mat dst) {
        if (source == null) {
            return;
        }
        // Only plane 0, the luminance, is read, giving a one-channel grayscale Mat; the wrapping
        // Mat uses the row stride to skip padding, and copyTo gives dst its own copy apart from
        // the Image's buffer.
        ByteBuffer buffer = source.getPlanes()[0].getBuffer();
        int width = source.getWidth();
        int height = source.getHeight();
        Mat mat = new Mat(height, width, CvType.CV_8UC1, buffer, source.getPlanes()[0].getRowStride());
        mat.copyTo(dst);
        mat.release();
    }

    /**
     * 指定されたMatを回転します。
     *
     * @param src    回転するMat
     * @param dst    回転したMat
     * @param degree 回転角度
     */
    public static void rotateMat(Mat src, Mat dst, int degree) {
        // 90 is a transpose then a horizontal flip, a clockwise turn; 270 is a transpose then a
        // vertical flip, counter-clockwise; 180 flips both axes. For 0 nothing is written, so dst
        // is unchanged unless it is the same Mat as src.
        switch (degree) {
            case 0:
                return;
            case 90:
                Core.transpose(src, dst);
                Core.flip(dst, dst, 1);
                return;
            case 180:
                Core.flip(src, dst, -1);
                return;
            case 270:
                Core.transpose(src, dst);
                Core.flip(dst, dst, 0);
                return;
            default:
                throw new IllegalArgumentException("引数 displayOrientation の値は、0/90/180/270のいずれかの値で指定してください。");
        }
    }

    /**
     * Matをandroid.graphics.Bitmapに変換します。
     *
     * @param source Bitmapに変換したいMat
     * @return {@link Mat}から変換されたBitmap
     */
    public static Bitmap matToBitmap(Mat source) {
        // The bitmap takes the Mat's columns as width and rows as height, and Utils.matToBitmap
        // fills it from the Mat's pixels.
        Bitmap output = Bitmap.createBitmap(source.cols(), source.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(source, output);
        return output;
    }

    /**
     * Bitmapをopencvのmatに変換します。
     *
     * @param source Matに変換したいBitmap
     * @return {@link Bitmap}を変換したMat
     */
    public static Mat bitmapToMat(Bitmap source) {
        // A null bitmap gives an empty Mat instead of an exception.
        if (source == null) {
            return new Mat();
        }

        Mat output = new Mat();
        // false keeps pixel values as stored, without un-premultiplying alpha; the result is a
        // four-channel RGBA Mat.
        Utils.bitmapToMat(source, output, false);
        return output;
    }

    /**
     * 指定された四隅の位置を一定位置ずらします。
     *
     * @return {@link PointQuad}を変換された値
     */
    public static PointQuad expandCorners(PointQuad points, double diffFactor, IntSize size) throws ValidationException {
        if (points == null || size == null) {
            throw new ValidationException();
        }

        if (points.size() == 0) {
            throw new ValidationException();
        }

        // diffFactor in [-1, 1] gives a scale factor 1 + 2*diffFactor from -1 to 3: 0 keeps the
        // corners, negative values pull them inward, and -0.5 collapses them onto the center.
        if (diffFactor < -1 || diffFactor > 1) {
            throw new ValidationException();
        }

        // 領域の中心座標を計算
        double centerX = 0;
        double centerY = 0;
        for (int i = 0; i < points.size(); i++) {
            centerX += points.getPoint(i).x;
            centerY += points.getPoint(i).y;
        }
        centerX /= points.size();
        centerY /= points.size();

        // 中心から各頂点へのベクトルを計算
        // ベクトルの長さを (1 + 2 * diffFactor) 倍にすることで、各頂点の位置を変更
        PointQuad expandedCorners = new PointQuad(new Point[4]);
        for (int i = 0; i < points.size(); i++) {
            double x = points.getPoint(i).x - centerX;
            double y = points.getPoint(i).y - centerY;
            // Example: center (100,100), corner (50,60), diffFactor 0.1: factor 1.2 turns the
            // offset (-50,-40) into (-60,-48), giving (40,52).
            double newX = centerX + x * (1 + 2 * diffFactor);
            double newY = centerY + y * (1 + 2 * diffFactor);

            // 境界チェック
            if (newX < 0) {
                newX = 0;
            }
            if (newY < 0) {
                newY = 0;
            }
            if (newX > size.width) {
                newX = size.width;
            }
            if (newY > size.height) {
                newY = size.height;
            }

            // 新しい座標を設定
            expandedCorners.setPoint(i, new Point(newX, newY));
        }

        return expandedCorners;
    }
}
