/*
 * Computes the axis-aligned bounding rectangle of four points, grown or shrunk by margins that are
 * proportional to its width and height.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import android.graphics.Rect;

import com.seldevex.idverification.domain.usecase.rectangle.geometry.PointGeometry;

import org.opencv.core.Point;

public class QuadBounds
{
    /**
     * 4つの座標の外接矩形を求める。
     *
     * @param quad 四角形の四隅の座標
     * @param expX 矩形の左側と右側のマージン（矩形の幅に対する倍率）
     * @param expY 矩形の上側と下側のマージン（矩形の高さに対する倍率）
     * @return 外接矩形。座標が4つでない場合やマージンが±0.5を超える場合はnull
     */
    public static Rect toPaddedRect(final Point[] quad, final float expX, final float expY)
    {
        if (quad.length != 4) return null;
        // Returns null for anything other than four points or for margins outside -0.5 to 0.5; a
        // negative margin shrinks the rect.
        if (expX < -0.5 || expX > 0.5 || expY < -0.5 || expY > 0.5) return null;

        double left = PointGeometry.minX(quad);
        double top = PointGeometry.minY(quad);
        double right = PointGeometry.maxX(quad);
        double bottom = PointGeometry.maxY(quad);
        double rightLeft = right - left;
        // Example: x 10..110 and y 20..70 with 0.02 and 0.03 give margins 2 and 1 (1.5 truncated),
        // so the result is Rect(8, 19, 112, 71).
        int left2 = (int) ((float) rightLeft * expX);
        double bottomTop = bottom - top;
        int top2 = (int) ((float) bottomTop * expY);
        int newLeft = (int) left - left2;
        int newTop = (int) top - top2;
        return new Rect(newLeft, newTop, (int) rightLeft + left2 * 2 + newLeft, (int) bottomTop + top2 * 2 + newTop);
    }
}
