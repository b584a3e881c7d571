/*
 * Pure calculations on OpenCV points: coordinate extents, Euclidean distance, the angle at a
 * vertex, the smallest angle of a closed polygon, and mapping corner points from one image size
 * onto another. minAngle builds on angleAt by walking the points as a closed ring. All methods are
 * static and keep no state.
 */
package com.seldevex.idverification.domain.usecase.rectangle.geometry;

import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;

import org.opencv.core.Point;

/**
 * 点の集合に関する計算を行うクラスです。
 */
public class PointGeometry {
    /**
     * 点集合からX成分の最大値を取得します。
     *
     * @param points 点集合
     * @return 点集合x軸成分の最大値
     */
    public static double maxX(Point[] points) {
        // -Double.MAX_VALUE is the lowest finite double (Double.MIN_VALUE is the smallest positive
        // one), so any real x replaces it; an empty array returns this sentinel.
        double maxX = -Double.MAX_VALUE;
        for (Point point : points) {
            if (point.x > maxX)
                maxX = point.x;
        }
        return maxX;
    }

    /**
     * 点集合からX成分の最小値を取得します。
     *
     * @param points 点集合
     * @return 点集合x軸成分の最小値
     */
    public static double minX(Point[] points) {
        // An empty array returns Double.MAX_VALUE.
        double minX = Double.MAX_VALUE;
        for (Point point : points) {
            if (point.x < minX)
                minX = point.x;
        }
        return minX;
    }

    /**
     * 点集合からY成分の最大値を取得します。
     *
     * @param points 点集合
     * @return 点集合y軸成分の最大値
     */
    public static double maxY(Point[] points) {
        double maxY = -Double.MAX_VALUE;
        for (Point point : points) {
            if (point.y > maxY)
                maxY = point.y;
        }
        return maxY;
    }

    /**
     * 点集合からY成分の最小値を取得します。
     *
     * @param points 点集合
     * @return 点集合y軸成分の最小値
     */
    public static double minY(Point[] points) {
        double minY = Double.MAX_VALUE;
        for (Point point : points) {
            if (point.y < minY)
                minY = point.y;
        }
        return minY;
    }

    /**
     * 2点間の距離を取得します。
     *
     * @param startPoint 始点
     * @param endPoint   終点
     * @return 2点間の距離
     */
    public static double distance(Point startPoint, Point endPoint) {
        double lenX = Math.abs(startPoint.x - endPoint.x);
        double lenY = Math.abs(startPoint.y - endPoint.y);

        // Euclidean distance, e.g. (0,0) to (3,4) gives 5.
        return Math.sqrt(lenX * lenX + lenY * lenY);
    }

    /**
     * 3点を用いて角度を計算します。
     *
     * @param base   基準の座標
     * @param startPoint  始点
     * @param endPoint    終点
     * @return 基準の座標における角度（度）
     */
    public static double angleAt(Point base, Point startPoint, Point endPoint) {
        double v1_x = startPoint.x - base.x;
        double v1_y = startPoint.y - base.y;
        double v2_x = endPoint.x - base.x;
        double v2_y = endPoint.y - base.y;

        // Dot product over the product of lengths gives the cosine, so the result is the unsigned
        // angle from 0 to 180 degrees; base (0,0), start (1,0), end (0,1) give dot 0 and 90. If
        // either point equals base the denominator is zero and the result is NaN.
        double radian = Math.acos((v1_x * v2_x + v1_y * v2_y) / Math.sqrt((v1_x * v1_x + v1_y * v1_y) * (v2_x * v2_x + v2_y * v2_y)));
        return Math.toDegrees(radian);
    }

    /**
     * 点集合から最小の角度を取得します。
     *
     * @param points 点集合
     * @return 点集合の角度の最小値
     */
    public static double minAngle(Point[] points) {
        // The points form a closed ring: each vertex uses the previous and next points, the first
        // wrapping to the last and the last to the first. A square gives 90 at every vertex and as
        // the result. NaN angles never pass the < test, and an empty array returns
        // Double.MAX_VALUE.
        int pointsLen = points.length - 1;
        int i, p1, p2;

        double maxAngle = Double.MAX_VALUE;
        for (i = 0; i <= pointsLen; i++) {
            p1 = (i == 0) ? pointsLen : (i - 1);
            p2 = (i == pointsLen) ? 0 : i + 1;
            double angle = angleAt(points[i], points[p1], points[p2]);
            if (angle < maxAngle) {
                maxAngle = angle;
            }
        }
        return maxAngle;
    }

    /**
     * 指定された四隅をサイズに合うように変更します。
     *
     * @param sourcePoints       四隅
     * @param sourceSize         四隅の根拠画像のサイズ
     * @param destinationSize    希望のサイズ
     * @param destinationIsLarge 指定されたサイズが大きいか否か
     * @return 希望のサイズに変更された四隅
     */
    public static PointQuad fitPointsToSize(PointQuad sourcePoints, IntSize sourceSize, IntSize destinationSize, boolean destinationIsLarge) {
        // Scales by width first; if the height then falls short of the destination
        // (destinationIsLarge) or overshoots it (not large), scales by height instead. With true
        // the image covers the destination and the overflow is cropped evenly; with false it fits
        // inside and the negative cut adds a centered margin.
        double ratio = destinationSize.width / (double) sourceSize.width;
        int newWidth = (int) (sourceSize.width * ratio);
        int newHeight = (int) (sourceSize.height * ratio);

        if ((!destinationIsLarge && newHeight > destinationSize.height)
                || (destinationIsLarge && newHeight < destinationSize.height)) {
            ratio = destinationSize.height / (double) sourceSize.height;
            newWidth = (int) (sourceSize.width * ratio);
            newHeight = (int) (sourceSize.height * ratio);
        }

        // Example: 640x480 to 1080x1920 with true: ratio 1.6875 gives height 810 < 1920, so ratio
        // becomes 4, size 2560x1920, cutW 1480, cutH 0, and x maps to 4x - 740. Sizes are
        // truncated to int but the points use the unrounded ratio.
        int cutW = newWidth - destinationSize.width;
        int cutH = newHeight - destinationSize.height;

        Point[] newPoints = new Point[sourcePoints.size()];
        for (int i = 0; i < sourcePoints.size(); i++) {
            double newX = sourcePoints.getPoint(i).x * ratio - cutW / 2.0;
            double newY = sourcePoints.getPoint(i).y * ratio - cutH / 2.0;
            newPoints[i] = new Point(newX, newY);
        }

        return new PointQuad(newPoints);
    }
}
