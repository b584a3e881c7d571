/*
 * Holds OpenCV corner points and converts them to Android points, a MatOfPoint2f, an axis-aligned
 * Rect in either of two Rect types, or an IntSize. The bounding conversions take PointGeometry's
 * minX, minY, maxX and maxY over all points and cast each to int. The array passed in and the one
 * getPoints returns are the same array this object holds, so setPoint and outside writes change
 * the same corners.
 */
package com.seldevex.idverification.domain.usecase.utility;

import android.graphics.Rect;

import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

public class PointQuad {
    private Point[] points;

    /**
     * Corners go top-left, top-right, bottom-right, bottom-left, which is clockwise on screen
     * because y grows downward; the int edges widen to double.
     */
    public PointQuad(android.graphics.Rect rect) {
        this.points = new Point[4];
        this.points[0] = new Point((double) rect.left, (double) rect.top);
        this.points[1] = new Point((double) rect.right, (double) rect.top);
        this.points[2] = new Point((double) rect.right, (double) rect.bottom);
        this.points[3] = new Point((double) rect.left, (double) rect.bottom);
    }

    /**
     * Takes however many points the mat holds, so size() need not be four.
     */
    public PointQuad(MatOfPoint2f point2f) {
        points = point2f.toArray();
    }

    public PointQuad(Point[] points) {
        this.points = points;
    }

    /**
     * Counts points, not pixels; getSize gives width and height.
     */
    public int size() {
        return points.length;
    }

    public Point getPoint(int index) {
        return points[index];
    }

    public void setPoint(int index, Point point) {
        points[index] = point;
    }

    public android.graphics.Point[] toAndroidPoints() {
        android.graphics.Point[] androidPoints = new android.graphics.Point[points.length];
        for (int i = 0; i < points.length; i++) {
            // The int cast truncates toward zero, so (12.9, -0.7) becomes (12, 0).
            androidPoints[i] = new android.graphics.Point((int) points[i].x, (int) points[i].y);
        }
        return androidPoints;
    }

    public MatOfPoint2f toMatOfPoint2f(){
        return new MatOfPoint2f(points);
    }

    /**
     * Same truncated bounds as toRect, built in the other Rect type.
     */
    public com.ixdadex.okao.Rect toOkaoRect(){
        int left = (int) PointGeometry.minX(points);
        int top = (int) PointGeometry.minY(points);
        int right = (int) PointGeometry.maxX(points);
        int bottom = (int) PointGeometry.maxY(points);
        return new com.ixdadex.okao.Rect(left, top, right, bottom);
    }

    public Point[] getPoints(){
        return points;
    }

    public Rect toRect(){
        int left = (int) PointGeometry.minX(points);
        int top = (int) PointGeometry.minY(points);
        int right = (int) PointGeometry.maxX(points);
        int bottom = (int) PointGeometry.maxY(points);
        return new Rect(left, top, right, bottom);
    }

    public IntSize getSize() {
        int left = (int) PointGeometry.minX(points);
        int top = (int) PointGeometry.minY(points);
        int right = (int) PointGeometry.maxX(points);
        int bottom = (int) PointGeometry.maxY(points);
        // Uses the truncated bounds: x from 10.7 to 50.2 gives left 10, right 50, width 40.
        return new IntSize(right-left, bottom-top);
    }
}
