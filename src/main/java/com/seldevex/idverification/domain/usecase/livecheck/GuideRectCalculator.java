/*
 * Computes a square guide area inside a frame, sized from the frame's shorter side and placed by
 * the two offsets from LiveCheckParam; the constructor replaces the field defaults with those
 * values.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

import android.graphics.Rect;

import com.seldevex.idverification.domain.entity.detection.param.LiveCheckParam;
import com.seldevex.idverification.domain.usecase.utility.IntSize;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;

public class GuideRectCalculator {

    private double guideOffsetX = 0.5;
    private double guideOffsetY = 0.5;
    private double guideSizeRatio = 0.8;

    public GuideRectCalculator(LiveCheckParam param) {
        guideOffsetX = param.getGuideOffsetX();
        guideOffsetY = param.getGuideOffsetY();
        guideSizeRatio = param.getGuideSizeRatio();
    }

    public PointQuad computeGuideRect(IntSize size) {
        int width = size.width;
        int height = size.height;
        // For a 640x480 frame with ratio 0.8 the side is 384, leaving 256 pixels free across and
        // 96 down.
        int side = (int)((width >= height ? height : width) * guideSizeRatio);

        int vacantX = size.width - side;
        int vacantY = size.height - side;

        // The X offset counts back from the right: offset 0.5 gives startX 256 - 128 = 128, 0.0
        // gives 256 and 1.0 gives 0. startY is 0.5 * 96 = 48; the -1 below makes right and bottom
        // inclusive, giving 511 and 431.
        int startX = vacantX - (int)((double)vacantX * guideOffsetX);
        int startY = (int)((double)vacantY * guideOffsetY);

        Rect rect = new Rect(startX, startY, startX + side - 1, startY + side - 1);

        return new PointQuad(rect);
    }

}
