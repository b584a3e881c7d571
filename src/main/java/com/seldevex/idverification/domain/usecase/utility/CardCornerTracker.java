package com.seldevex.idverification.domain.usecase.utility;

import com.seldevex.idverification.domain.entity.wrapper.result.IdPhotoQualityResult;
import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Places the card guide in the guide view from the geometry the server returns (guide_frame) and
 * maps the card's areas into it.
 *
 * <p>The templates are in card millimetres, corners top-left, top-right, bottom-right,
 * bottom-left. The guide quad is the card template placed in view pixels: its long side is the
 * frame size ratio times the shorter view side, it is turned clockwise by the frame orientation
 * and placed by the offsets (X measured from the right, Y from the top, as for the live-check
 * guide). For the thickness shot the card is drawn tilted back: its height is foreshortened by
 * the cosine of the frame angle and its top edge is narrowed by the frame variable range. The
 * inner quad (mask area) and outer quad (picture area) follow the guide through the same
 * perspective mapping.
 */
public class CardCornerTracker {

    private MatOfPoint2f cardTemplate;
    private MatOfPoint2f maskTemplate;
    private MatOfPoint2f pictureTemplate;
    private int viewWidth;
    private int viewHeight;

    private MatOfPoint2f guideQuad;
    private MatOfPoint2f innerQuad;
    private MatOfPoint2f outerQuad;

    /**
     * @param card       card outline [mm]
     * @param mask       area masked on the card [mm]
     * @param picture    picture area on the card [mm]
     * @param viewWidth  guide view width [px]
     * @param viewHeight guide view height [px]
     */
    public void setTemplates(MatOfPoint2f card, MatOfPoint2f mask, MatOfPoint2f picture, int viewWidth, int viewHeight) {
        this.cardTemplate = card;
        this.maskTemplate = mask;
        this.pictureTemplate = picture;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * Places the guide for a front or back shot, the card facing the camera.
     *
     * @param result   guide geometry from the server
     * @param marginMm space kept free around the card inside the view [mm]
     */
    public void applyDetection(IdPhotoQualityResult result, double marginMm) {
        Point[] card = cardTemplate.toArray();
        place(card, result, marginMm);
    }

    /**
     * Places the guide for a thickness shot, the card tilted back.
     *
     * @param result   guide geometry from the server, including frame angle and variable range
     * @param marginMm space kept free around the card inside the view [mm]
     */
    public void applyThicknessDetection(IdPhotoQualityResult result, double marginMm) {
        Point[] card = cardTemplate.toArray();
        double left = PointGeometry.minX(card);
        double right = PointGeometry.maxX(card);
        double top = PointGeometry.minY(card);
        double bottom = PointGeometry.maxY(card);
        double centerX = (left + right) / 2;
        double foreshortening = Math.abs(Math.cos(Math.toRadians(result.getRotationY())));
        double topScale = 1.0 - result.getGlare();

        Point[] tilted = new Point[card.length];
        for (int i = 0; i < card.length; i++) {
            // 0 at the top edge, 1 at the bottom edge, which stays where it is
            double v = (card[i].y - top) / (bottom - top);
            double rowScale = topScale + (1.0 - topScale) * v;
            double x = centerX + (card[i].x - centerX) * rowScale;
            double y = bottom - (bottom - card[i].y) * foreshortening;
            tilted[i] = new Point(x, y);
        }
        place(tilted, result, marginMm);
    }

    private void place(Point[] shape, IdPhotoQualityResult result, double marginMm) {
        double sizeRatio = result.getBrightness();
        double offsetY = result.getSharpness();
        double offsetX = result.getContrast();
        double angle = Math.toRadians(result.getRotationX());
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        // turn clockwise (y grows downward) around the shape's centre
        double centerX = (PointGeometry.minX(shape) + PointGeometry.maxX(shape)) / 2;
        double centerY = (PointGeometry.minY(shape) + PointGeometry.maxY(shape)) / 2;
        Point[] turned = new Point[shape.length];
        for (int i = 0; i < shape.length; i++) {
            double dx = shape[i].x - centerX;
            double dy = shape[i].y - centerY;
            turned[i] = new Point(dx * cos - dy * sin, dx * sin + dy * cos);
        }
        double minX = PointGeometry.minX(turned);
        double minY = PointGeometry.minY(turned);
        double boxWidth = PointGeometry.maxX(turned) - minX;
        double boxHeight = PointGeometry.maxY(turned) - minY;

        Point[] card = cardTemplate.toArray();
        double cardLongSide = Math.max(PointGeometry.maxX(card) - PointGeometry.minX(card),
                PointGeometry.maxY(card) - PointGeometry.minY(card));
        double scale = Math.min(viewWidth, viewHeight) * sizeRatio / cardLongSide;
        scale = Math.min(scale, viewWidth / (boxWidth + marginMm * 2));
        scale = Math.min(scale, viewHeight / (boxHeight + marginMm * 2));

        double vacantX = viewWidth - boxWidth * scale;
        double vacantY = viewHeight - boxHeight * scale;
        double startX = vacantX - vacantX * offsetX;
        double startY = vacantY * offsetY;

        Point[] guide = new Point[turned.length];
        for (int i = 0; i < turned.length; i++) {
            guide[i] = new Point(startX + (turned[i].x - minX) * scale, startY + (turned[i].y - minY) * scale);
        }

        release(guideQuad);
        release(innerQuad);
        release(outerQuad);
        guideQuad = new MatOfPoint2f(guide);

        Mat transform = Imgproc.getPerspectiveTransform(cardTemplate, guideQuad);
        innerQuad = new MatOfPoint2f();
        outerQuad = new MatOfPoint2f();
        Core.perspectiveTransform(maskTemplate, innerQuad, transform);
        Core.perspectiveTransform(pictureTemplate, outerQuad, transform);
        transform.release();
    }

    private static void release(Mat mat) {
        if (mat != null) {
            mat.release();
        }
    }

    /**
     * The card guide in view pixels.
     */
    public MatOfPoint2f getGuideQuad() {
        return guideQuad;
    }

    /**
     * The mask area in view pixels.
     */
    public MatOfPoint2f getInnerQuad() {
        return innerQuad;
    }

    /**
     * The picture area in view pixels.
     */
    public MatOfPoint2f getOuterQuad() {
        return outerQuad;
    }

    /**
     * The mask area on the card [mm], for masking an image of the card itself.
     */
    public MatOfPoint2f getTrimQuad() {
        return maskTemplate;
    }

    /**
     * The picture area on the card [mm].
     */
    public MatOfPoint2f getResultQuad() {
        return pictureTemplate;
    }

    /**
     * The card outline [mm].
     */
    public MatOfPoint2f getCardTemplate() {
        return cardTemplate;
    }
}
