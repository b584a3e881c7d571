/*
 * Picks the first contour that simplifies to a quadrilateral matching a guide frame in size,
 * overlap and aspect ratio. The guide is turned into a point Mat for polygon tests and into a Rect
 * for its aspect ratio, and each contour is simplified and tested in turn. The caller owns the
 * returned Mat and must release it.
 */
package com.seldevex.idverification.domain.usecase.rectangle;

import android.graphics.Rect;

import com.seldevex.idverification.domain.usecase.utility.PointQuad;
import com.seldevex.idverification.domain.value.common.IdPhotoDirectionType;

import java.util.List;

import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.RotatedRect;
import org.opencv.imgproc.Imgproc;

class CardContourFinder
{
    /**
     * 受け取った輪郭から、枠とアスペクト比が近い
     * カードの輪郭を見つける
     *
     * @return 見つかったカードの四隅の座標。見つからない場合はnull
     */
    MatOfPoint2f findCardQuad(List<MatOfPoint> contours, PointQuad shapeQ, IdPhotoDirectionType type)
    {
        MatOfPoint2f shape = shapeQ.toMatOfPoint2f();
        MatOfPoint2f dst = new MatOfPoint2f();
        Rect shapeR = shapeQ.toRect();
        double cardAspect = shapeR.height() / (double) shapeR.width();
        // Aspect ratios are folded to be at least 1, so portrait and landscape shapes compare
        // alike.
        if (cardAspect < 1) cardAspect = 1 / cardAspect;

        double aspectThreshold = type == IdPhotoDirectionType.THICKNESS ? 0.2 : 0.1;
        double shapeArea = Imgproc.contourArea(shape);

        for (MatOfPoint cnt : contours)
        {
            MatOfPoint2f possible = new MatOfPoint2f(cnt.toArray());
            // The tolerance is 2% of the closed perimeter. dst is reused for every contour and is
            // the Mat that is returned on a match.
            Imgproc.approxPolyDP(possible, dst, Imgproc.arcLength(possible, true) * 0.02, true);
            RotatedRect box = Imgproc.minAreaRect(possible);
            possible.release();

            if ((int) dst.total() != 4) continue;

            // 頂点数が4なので四角系と判断して良さそう
            // 枠の面積の2割以上であること
            double contourA = Math.abs(Imgproc.contourArea(cnt));
            if (contourA < Math.abs(shapeArea) * 0.2) continue;
            int inidx = 0;
            for (Point p : dst.toArray())
            {
                // A corner on the guide edge counts as inside (result 0), and at least two corners
                // must be in or on the guide.
                if (Imgproc.pointPolygonTest(shape, p, false) >= 0) inidx++;
            }
            if (inidx < 2) continue;

            double aspect = box.size.height / box.size.width;
            if (aspect < 1) aspect = 1 / aspect;
            // 検出した枠のアスペクト比が枠のアスペクト比とそこまで違わないこと
            if (aspect < cardAspect - cardAspect * aspectThreshold
                    || aspect > cardAspect + cardAspect * aspectThreshold) continue;

            shape.release();
            return dst;
        }
        shape.release();
        dst.release();
        return null;
    }
}
