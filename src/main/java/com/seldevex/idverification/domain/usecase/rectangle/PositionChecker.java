/*
 * Decides whether a card quad sits correctly in a guide quad, using only the axis-aligned extents
 * of both point sets. The card's lowest point must fall in a band at the bottom of the guide, and
 * its left and right ends must reach close to the guide's sides. The ratios come from
 * setThresholds(), or from the defaults until it is called.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;

import org.opencv.core.Point;

class PositionChecker
{
    private double topRatio = 0.2;
    private double widthTolerance = 0.08;
    private double sideTolerance = 0.08;

    /**
     * 判定に使う比率を設定する
     *
     * @param upDown 枠の高さに対する、カード底辺の許容範囲の比率
     * @param left   枠の幅に対する、カード左端の許容範囲の比率
     * @param right  枠の幅に対する、カード右端の許容範囲の比率
     */
    public void setThresholds(double upDown, double left, double right) {
        topRatio = upDown;
        this.widthTolerance = left;
        this.sideTolerance = right;
    }

    /**
     * カードの位置が正しいかどうか判定する。
     * <p>
     * カードの底辺は枠の底辺から枠の高さ×topRatioの範囲に存在し、
     * カードの左右端は枠の左右端付近まで達している必要がある。
     * </p>
     *
     * @param containedQuad 枠に含まれるQuad
     * @param containerQuad 枠
     * @return カードの位置が正しい場合はtrue
     */
    boolean isPositionValid(PointQuad containedQuad, PointQuad containerQuad)
    {
        final Point[] containerPoints = containerQuad.getPoints();
        final double containerMaxX = PointGeometry.maxX(containerPoints);
        final double containerMinX = PointGeometry.minX(containerPoints);
        final double containerMaxY = PointGeometry.maxY(containerPoints);
        final double containerMinY = PointGeometry.minY(containerPoints);
        final double containerWidth = containerMaxX - containerMinX;

        final Point[] containedPoints = containedQuad.getPoints();
        final double containedMaxX = PointGeometry.maxX(containedPoints);
        final double containedMinX = PointGeometry.minX(containedPoints);
        final double containedMaxY = PointGeometry.maxY(containedPoints);

        // Example: for a guide spanning y 100 to 300 with a ratio of 0.2, limitTopY is 260, so the
        // card's max Y must lie between 260 and 300.
        final double limitTopY = containerMaxY - (containerMaxY - containerMinY) * topRatio;
        final double overLapXLimitLeft = containerMinX + containerWidth * widthTolerance;
        final double overLapXLimitRight = containerMaxX - containerWidth * sideTolerance;

        if (containedMaxY > containerMaxY) {
            return false;
        } else if (containedMaxY < limitTopY) {
            return false;
        }

        // Example: for a guide spanning x 0 to 400 with tolerances of 0.08, the card needs minX at
        // most 32 and maxX at least 368; it may extend past the guide's sides.
        if (containedMinX > overLapXLimitLeft || containedMaxX < overLapXLimitRight) {
            return false;
        }

        return true;
    }

}
