/*
 * Builds an axis-aligned rectangle as four OpenCV corner points and turns such point sets into
 * Android integer points.
 */
package com.seldevex.idverification.domain.usecase.rectangle.geometry;

import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

/**
 * 矩形を表すデータであるMatOfPoint2fを作成するクラスです。
 */
public class RectangleShapes {
    /**
     * 指定された領域を表す矩形のデータを返します。
     *
     * @param x      領域の左上のX座標
     * @param y      領域の左上のY座標
     * @param width  領域の幅
     * @param height 領域の高さ
     * @return 指定された領域を表す矩形のMatOfPoint2fデータ
     */
    public static MatOfPoint2f createRectangle(double x, double y, double width, double height) {

        // Corners run top-left, top-right, bottom-right, bottom-left with y pointing down, the
        // same order warpBitmap uses for its source corners.
        Point[] cornerPoints = new Point[4];
        cornerPoints[0] = new Point(x, y);
        cornerPoints[1] = new Point(x + width, y);
        cornerPoints[2] = new Point(x + width, y + height);
        cornerPoints[3] = new Point(x, y + height);

        return new MatOfPoint2f(cornerPoints);
    }

    /**
     * 本クラスで利用する、MatOfPoint2fをandroid.graphics.Point配列に変換するコンビニエンスメソッド
     *
     * @param point2f 本クラスのcreateRectangleで生成されるMatOfPoint2fオブジェクト
     * @return 引数point2fをandroid.graphics.Pointの配列に変換した値
     */
    public static android.graphics.Point[] toAndroidPoints(MatOfPoint2f point2f) {
        Point[] cvPoints = point2f.toArray();
        android.graphics.Point[] points = new android.graphics.Point[cvPoints.length];

        for (int i = 0; i < cvPoints.length; i++) {
            // The int cast truncates toward zero, so 12.7 becomes 12 and -0.5 becomes 0.
            points[i] = new android.graphics.Point((int) cvPoints[i].x, (int) cvPoints[i].y);
        }

        return points;
    }
}
