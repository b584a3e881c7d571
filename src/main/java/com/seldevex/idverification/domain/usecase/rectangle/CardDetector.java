/*
 * Finds an ID card inside a guide quadrilateral on camera frames, reports a DetectionStatus, and
 * crops the guide area from a full frame. Call configure() first to set the direction, frame size
 * and guide. Then, for each frame, preprocess() fills a gray Mat from the YUV image. detect()
 * blurs that Mat, extracts edges or thresholds it, finds contours, asks CardContourFinder for a
 * quad, maps the quad back to frame coordinates and validates it. The working Mats are allocated
 * once, reused across frames and freed by release().
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.error.ApiException;
import app.verification.result.ErrorCode;

import com.seldevex.idverification.domain.entity.detection.param.RectangleAdvancedSetting;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.ImageTransforms;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;
import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.seldevex.idverification.domain.usecase.utility.ReflectionDetector;
import com.seldevex.idverification.domain.value.common.DetectionStatus;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CardDetector {
    private final RectangleAdvancedSetting setting;
    private CardContourFinder finder = new CardContourFinder();
    private PositionChecker checker = new PositionChecker();
    private ValueHistory valueHistory = new ValueHistory();
    private DetectionStatus status;
    /**
     * Holds every Mat allocated in the constructor so that release() can free them all in one
     * pass.
     */
    private List<Mat> matPool;
    /**
     * The guide quad in frame coordinates (frameWidth x frameHeight); configure() sets it, and
     * detect(), validateQuad() and cropCard() need it.
     */
    private MatOfPoint2f guideContour;
    /**
     * The latest quad in frame coordinates, or null; each detect() releases and replaces it.
     */
    private MatOfPoint2f detectedQuad;
    private Mat gray;
    private Mat original;
    private Mat pyramidMat;
    private Mat smoothed;
    private Mat edges;
    private Mat hierarchy;
    private ReflectionDetector reflectionDetector = new ReflectionDetector();
    private Mat yuvMat;
    private Mat rgbMat;
    private MatOfDouble meanMat;
    private MatOfDouble stdMat;
    private int frameWidth;
    private int frameHeight;
    private IdPhotoDirectionType photoDirection;
    /**
     * Selects how the next frame is turned into gray. 0 uses the Y plane with Canny edges; 1 and 2
     * take RGB channels 1 and 2 with a binary threshold; 3 and 4 take channels 1 and 2 with an
     * inverted threshold. It advances on each frame where no quad is found and wraps from 5 back
     * to 0.
     */
    private int channelIndex = 0;

    public CardDetector(RectangleAdvancedSetting setting) {
        this.setting = setting;
        this.gray = new Mat();
        this.original = new Mat();
        this.pyramidMat = new Mat();
        this.smoothed = new Mat();
        this.edges = new Mat();
        this.hierarchy = new Mat();
        this.yuvMat = new Mat();
        this.rgbMat = new Mat();
        this.meanMat = new MatOfDouble();
        this.stdMat = new MatOfDouble();
        matPool = new ArrayList<>();
        matPool.add(gray);
        matPool.add(original);
        matPool.add(pyramidMat);
        matPool.add(smoothed);
        matPool.add(edges);
        matPool.add(hierarchy);
        matPool.add(meanMat);
        matPool.add(stdMat);
        matPool.add(yuvMat);
        matPool.add(rgbMat);
        status = DetectionStatus.NOT_DETECT;
        // These set PositionChecker's bottom, left and right ratios, which are used only for
        // THICKNESS cards.
        this.checker.setThresholds(setting.underThreshold, setting.leftThreshold, setting.rightThreshold);
    }

    /**
     * Returns the first failing check in this order: missing or non-four-point quad, the
     * THICKNESS-only checks, a corner outside the guide, too small an area, and then reflection.
     * It returns SUCCESS only if every check passes.
     */
    private DetectionStatus validateQuad(MatOfPoint2f quad) {
        if (quad == null) return DetectionStatus.NOT_DETECT;
        if ((int) quad.total() != 4) return DetectionStatus.NOT_DETECT;

        if (this.photoDirection == IdPhotoDirectionType.THICKNESS) {
            DetectionStatus checkRslt = checkThickness(quad);
            if (checkRslt != DetectionStatus.SUCCESS) return checkRslt;
        }

        for (Point p : quad.toArray()) {
            // A single corner strictly outside the guide fails the check; corners on the guide
            // edge pass.
            if (Imgproc.pointPolygonTest(this.guideContour, p, false) < 0) {
                return DetectionStatus.OUT_OF_GUIDE;
            }
        }
        double targetArea = Math.abs(Imgproc.contourArea(this.guideContour));
        double area = Math.abs(Imgproc.contourArea(quad));

        double ratioThreshold = this.photoDirection == IdPhotoDirectionType.THICKNESS
                ? this.setting.cardAreaThreshold3d : this.setting.cardAreaThreshold2d;
        // Example: with a guide area of 100000 and a ratio of 0.5, a quad under 50000 is
        // TOO_SMALL.
        if (area < targetArea * ratioThreshold) return DetectionStatus.TOO_SMALL;

        // reflection check
        double eliminateRate = this.photoDirection == IdPhotoDirectionType.THICKNESS ? 0.9 : 0.97;
        double inOutPercentage = this.photoDirection == IdPhotoDirectionType.THICKNESS ? 0.01 : 0.002;
        reflectionDetector.setDetectionArea(
                new IntSize(this.frameWidth, this.frameHeight),
                eliminateRate, this.guideContour,
                quad
        );
        if (reflectionDetector.isReflected(this.guideContour, inOutPercentage, 4)) {
            return DetectionStatus.REFLECTION;
        }
        return DetectionStatus.SUCCESS;
    }

    /**
     * The order matters: an area below 40% of the guide gives TOO_SMALL before the position and
     * angle checks run.
     */
    private DetectionStatus checkThickness(MatOfPoint2f quad) {
        double targetArea = Math.abs(Imgproc.contourArea(this.guideContour));
        double area = Math.abs(Imgproc.contourArea(quad));

        if (area < targetArea * 0.4) return DetectionStatus.TOO_SMALL;
        if (!this.checker.isPositionValid(new PointQuad(quad), new PointQuad(this.guideContour)))
            return DetectionStatus.BOTTOM_POS_NG;

        org.opencv.core.Point[] guidePoints = this.guideContour.toArray();
        org.opencv.core.Point[] cardPoints = quad.toArray();
        double guideAngle = PointGeometry.minAngle(guidePoints);
        double cardAngle = PointGeometry.minAngle(cardPoints);

        final double angleThreshold = this.setting.angleThreshold;
        // Example: with a guide minAngle of 70 and a threshold of 5, a card above 75 is TOO_FLAT
        // and one below 65 is TOO_STEEP.
        if (cardAngle > guideAngle + angleThreshold) {
            return DetectionStatus.TOO_FLAT;
        } else if (cardAngle < guideAngle - angleThreshold) {
            return DetectionStatus.TOO_STEEP;
        }
        return DetectionStatus.SUCCESS;
    }

    /**
     * Needs configure() to have set the guide and preprocess() to have filled gray for the current
     * frame.
     */
    public void detect() {
        // blur image
        Imgproc.pyrDown(this.gray, this.pyramidMat, new Size(this.gray.cols() / 2, this.gray.rows() / 2));
        Imgproc.pyrUp(this.pyramidMat, this.smoothed, this.gray.size());

        // find edges
        var almostBlack = 0;
        var almostWhite = 127;
        var max = 255;
        if (channelIndex == 0) {
            // The Y plane gets Canny edges with thresholds 0 and 100, while colour channels are
            // split into two levels at 127.
            Imgproc.Canny(smoothed, edges, almostBlack, 100);
        } else if (channelIndex > 2) {
            Imgproc.threshold(smoothed, edges, almostWhite, max, Imgproc.THRESH_BINARY_INV);
        } else {
            Imgproc.threshold(smoothed, edges, almostWhite, max, Imgproc.THRESH_BINARY);
        }
        Mat kernel = new Mat();
        // An empty kernel makes OpenCV use its default 3x3 element, which joins small gaps in the
        // edges before the contour search.
        Imgproc.dilate(edges, edges, kernel, new org.opencv.core.Point(-1, 1), 1);
        kernel.release();

        // making contours
        List<MatOfPoint> hunComtours = new ArrayList<>();
        // RETR_EXTERNAL keeps only the outermost contours, so outlines nested inside the card are
        // ignored.
        Imgproc.findContours(edges, hunComtours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        // align base rect
        var base = new PointQuad(this.guideContour);
        var originSize = new IntSize(this.frameWidth, this.frameHeight);
        var grayScaleSize = new IntSize(this.smoothed.width(), this.smoothed.height());
        // The guide is stored in frame coordinates, so it is scaled to gray size before it is
        // compared with the contours.
        var grayScaleBase = PointGeometry.fitPointsToSize(base, originSize, grayScaleSize, false);

        // find card
        MatOfPoint2f result = finder.findCardQuad(hunComtours, grayScaleBase, this.photoDirection);
        if (result != null) {
            PointQuad alignedBase = new PointQuad(result.toArray());
            result.release();
            // The found quad is scaled back from gray size to frame size, so validation and
            // getQuad() work in frame coordinates.
            var grayScaleBase2 = PointGeometry.fitPointsToSize(alignedBase, grayScaleSize, originSize, true);
            result = new MatOfPoint2f(grayScaleBase2.getPoints());
        }

        // replace previous result
        if (this.detectedQuad != null) this.detectedQuad.release();
        this.detectedQuad = result;

        if (this.detectedQuad == null) {
            channelIndex++;
            if (channelIndex == 5) channelIndex = 0;
        }

        // validate
        this.status = this.validateQuad(result);

        // release memory
        for (MatOfPoint contour : hunComtours) contour.release();
        hunComtours.clear();
    }

    /**
     * The channelIndex left by the last detect() decides whether only the Y plane is read or a
     * full colour conversion is done.
     */
    public void preprocess(Image yuv, int sensorRotation) {
        if (channelIndex == 0) {
            // use Y plane as gray score
            ImageTransforms.yPlaneToMat(yuv, gray);
        } else {
            ImageTransforms.yuvImageToMat(yuv, yuvMat);
            Imgproc.cvtColor(yuvMat, rgbMat, MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.n);

            if (channelIndex > 2) {
                // Indices 3 and 4 map back to channels 1 and 2; detect() tells them apart by
                // inverting the threshold.
                Core.extractChannel(rgbMat, gray, channelIndex - 2);
            } else {
                Core.extractChannel(rgbMat, gray, channelIndex);
            }
        }

        // gray is rotated in place, so the size it has after rotation is what detect() scales the
        // guide into.
        ImageTransforms.rotateMat(gray, gray, sensorRotation);

        if (channelIndex == 0) {
            // The reflection detector gets the same source as this frame: the gray Mat for Y-plane
            // frames and the raw YUV image otherwise.
            reflectionDetector.setGrayImage(gray);
        } else {
            reflectionDetector.setYuvImage(yuv, sensorRotation);
        }
    }

    /**
     * Must run before preprocess() and detect(), and it also clears any previous quad and status.
     * The guide Mat is stored as given and is not added to matPool.
     */
    public void configure(IdPhotoDirectionType dir, int frameWidth, int frameHeight, MatOfPoint2f guide) {
        this.photoDirection = dir;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.guideContour = guide;
        this.reset();
        valueHistory.clear();
    }

    /**
     * Pads the guide's bounding rect by 2% of its width and 3% of its height on each side and maps
     * it from frame size to gray size and then to the full-resolution original. It then warps that
     * area into an upright rectangle whose width and height are the lengths of its first and
     * second edges.
     */
    public Bitmap cropCard(Image yuvImage, int rotation) throws ApiException {
        var rect = new PointQuad(new Rect(0, 0, 0, 0));
        try {
            ImageTransforms.yuvImageToMat(yuvImage, this.original);
            ImageTransforms.rotateMat(this.original, this.original, rotation);
            var rectR = QuadBounds.toPaddedRect(
                    (new PointQuad(this.guideContour)).getPoints(), 0.02F, 0.03F);

            var originSize = new IntSize(this.frameWidth, this.frameHeight);
            var graySize = new IntSize(this.gray.width(), this.gray.height());
            var oriSize = new IntSize(this.original.width(), this.original.height());
            var guideOnGrayQ = new PointQuad(rectR);
            var guideOnGrayInternal = PointGeometry.fitPointsToSize(guideOnGrayQ, originSize, graySize, false);
            var guideOnOriQ = PointGeometry.fitPointsToSize(guideOnGrayInternal, graySize, oriSize, false);

            var guideOnOriP = guideOnOriQ.getPoint(0);
            var guideOnOriP2 = guideOnOriQ.getPoint(1);
            var guideOnOriP3 = guideOnOriQ.getPoint(2);

            var oriWidth = (int) PointGeometry.distance(guideOnOriP, guideOnOriP2);
            var oriHeight = (int) PointGeometry.distance(guideOnOriP2, guideOnOriP3);
            rect = new PointQuad(new Rect(0, 0, oriWidth, oriHeight));
            Mat src = guideOnOriQ.toMatOfPoint2f();
            Mat dst = rect.toMatOfPoint2f();
            Mat transform = Imgproc.getPerspectiveTransform(src, dst);
            Mat cropped = new Mat();
            Imgproc.warpPerspective(this.original, cropped, transform, new Size(oriWidth, oriHeight));
            Bitmap bitmap = ImageTransforms.matToBitmap(cropped);
            src.release();
            dst.release();
            transform.release();
            cropped.release();
            return bitmap;
        } catch (Exception e) {
            // Any failure is wrapped together with the target rect's corners; if the failure
            // happens before that rect is built, the corners are those of the empty 0,0,0,0 rect.
            throw new ApiException(
                    ErrorCode.ERROR,
                    e,
                    new String[]{
                            String.valueOf(rect.getPoint(0)),
                            String.valueOf(rect.getPoint(1)),
                            String.valueOf(rect.getPoint(2)),
                            String.valueOf(rect.getPoint(3))
                    }
            );
        }
    }

    public DetectionStatus getStatus() {
        return this.status;
    }

    public MatOfPoint2f getQuad() {
        return this.detectedQuad;
    }

    /**
     * A second call returns at once because matPool is set to null. The guide and the detected
     * quad are not in the pool and are not freed here.
     */
    public void release() {
        if (this.matPool == null) {
            return;
        }
        for (Mat mat : this.matPool) {
            if (mat == null) {
                continue;
            }
            mat.release();
        }
        this.matPool.clear();
        this.matPool = null;
        reflectionDetector.release();
    }

    /**
     * Drops the quad reference without releasing it and sets the status to NOT_DETECT.
     */
    public void reset() {
        this.detectedQuad = null;
        this.status = DetectionStatus.NOT_DETECT;
    }
}
