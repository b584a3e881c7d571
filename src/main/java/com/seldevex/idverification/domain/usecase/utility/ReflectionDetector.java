package com.seldevex.idverification.domain.usecase.utility;

import android.media.Image;

import com.seldevex.idverification.domain.usecase.rectangle.geometry.ImageTransforms;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds light reflections (blown-out highlights) on a card or face in a gray frame.
 *
 * <p>Give the frame (setGrayImage, setYuvImage or feedFrame) and the area to look at
 * (setDetectionArea or setRegion), then ask isReflected. A pixel counts as blown out at
 * SATURATION_LEVEL or above; blown-out spots smaller than the given size are ignored.
 */
public class ReflectionDetector {

    private static final int SATURATION_LEVEL = 250;

    private Mat gray = new Mat();
    private Mat mask = new Mat();
    private Mat bright = new Mat();
    /** The area polygon in frame pixels. */
    private Point[] area;
    /** Size of the space the area and regions are given in, or null for frame pixels. */
    private IntSize areaSpace;

    /**
     * Uses a gray frame (copied).
     */
    public void setGrayImage(Mat grayImage) {
        grayImage.copyTo(gray);
    }

    /**
     * Uses the Y plane of a YUV_420_888 frame, turned clockwise by rotation degrees.
     */
    public void setYuvImage(Image image, int rotation) {
        ImageTransforms.yPlaneToMat(image, gray);
        ImageTransforms.rotateMat(gray, gray, rotation);
    }

    /**
     * Uses a gray frame of width x height bytes.
     */
    public void feedFrame(byte[] data, int width, int height) {
        gray.create(height, width, CvType.CV_8UC1);
        gray.put(0, 0, data);
    }

    /**
     * Looks at the detected card, shrunk around its centre to exclude its edges.
     *
     * @param size          size of the space guide and quad are given in
     * @param eliminateRate share of the card kept, e.g. 0.97
     * @param guide         the guide, in the same space
     * @param quad          the detected card, in the same space
     */
    public void setDetectionArea(IntSize size, double eliminateRate, MatOfPoint2f guide, MatOfPoint2f quad) {
        Point[] corners = quad.toArray();
        double centerX = 0;
        double centerY = 0;
        for (Point corner : corners) {
            centerX += corner.x / corners.length;
            centerY += corner.y / corners.length;
        }
        Point[] shrunk = new Point[corners.length];
        for (int i = 0; i < corners.length; i++) {
            shrunk[i] = new Point(centerX + (corners[i].x - centerX) * eliminateRate,
                    centerY + (corners[i].y - centerY) * eliminateRate);
        }
        this.area = shrunk;
        this.areaSpace = size;
    }

    /**
     * Looks at a region given in frame pixels.
     */
    public void setRegion(MatOfPoint2f region) {
        this.area = region.toArray();
        this.areaSpace = null;
    }

    /**
     * Whether the share of blown-out pixels in the area, limited to region, is above ratio.
     *
     * @param region   polygon the check is limited to, in the same space as the area
     * @param ratio    allowed share of blown-out pixels, e.g. 0.01
     * @param spotSize smallest blown-out spot counted [px]
     */
    public boolean isReflected(MatOfPoint2f region, double ratio, int spotSize) {
        if (gray.empty() || area == null) {
            return false;
        }
        mask.create(gray.rows(), gray.cols(), CvType.CV_8UC1);
        mask.setTo(new Scalar(0));
        fill(mask, area, 255);

        Mat regionMask = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_8UC1);
        fill(regionMask, region.toArray(), 255);
        Core.bitwise_and(mask, regionMask, mask);
        regionMask.release();

        int total = Core.countNonZero(mask);
        if (total == 0) {
            return false;
        }

        Imgproc.threshold(gray, bright, SATURATION_LEVEL - 1, 255, Imgproc.THRESH_BINARY);
        if (spotSize > 1) {
            Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(spotSize, spotSize));
            Imgproc.morphologyEx(bright, bright, Imgproc.MORPH_OPEN, kernel);
            kernel.release();
        }
        Core.bitwise_and(bright, mask, bright);
        int saturated = Core.countNonZero(bright);
        return saturated > total * ratio;
    }

    /**
     * Fills a polygon given in the area space into a frame-sized mask.
     */
    private void fill(Mat target, Point[] polygon, int value) {
        Point[] points = polygon;
        if (areaSpace != null) {
            points = PointGeometry.fitPointsToSize(new PointQuad(polygon), areaSpace,
                    new IntSize(gray.cols(), gray.rows()), false).getPoints();
        }
        MatOfPoint contour = new MatOfPoint(points);
        List<MatOfPoint> contours = new ArrayList<>();
        contours.add(contour);
        Imgproc.fillPoly(target, contours, new Scalar(value));
        contour.release();
    }

    /**
     * Frees the frame buffers. The detector can be used again afterwards.
     */
    public void release() {
        gray.release();
        mask.release();
        bright.release();
        area = null;
    }
}
