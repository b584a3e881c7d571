/*
 * A TextureView that fits its measured size to a fixed aspect ratio inside the space its parent
 * offers: 16:9 when the offered width exceeds the height, 9:16 otherwise. It shrinks whichever
 * side is too long, then passes the fitted size on to TextureView's own measuring.
 */
package com.seldevex.idverification.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * テクスチャビュークラス<br>
 * ・横（16:9）または縦（9:16）の比率でサイズを決定する<br>
 */
public class CustomTextureView extends TextureView {

    //// 定数
    // 16:9 横
    private static final double RATIO_HORIZONTAL = 16.0 / 9;
    // 9:16 縦
    private static final double RATIO_VERTICAL = 9.0 / 16;


    public CustomTextureView(Context context) {

        super(context);
    }


    public CustomTextureView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }


    public CustomTextureView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }


    /**
     * Wider-than-tall specs pick 16:9, otherwise 9:16. For example, 1920x1080 gives ratio 1.78,
     * which is not below 1.78, so w = 1080 * 1.78 = 1920. A 1080x1920 spec gives ratio 0.5625, so
     * w = 1920 * 0.5625 = 1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Despite its name, true here means the offered space is landscape, and it selects the
        // 16:9 ratio.
        boolean isVertical = false;
        if (width > height) {
            isVertical = true;
        }

        // 比率
        double ratio = (double) width / height;
        double viewRatio;
        if (isVertical) {
            // 横向き (16 : 9)
            viewRatio = RATIO_HORIZONTAL;
        } else {
            // 縦向き (9 : 16)
            viewRatio = RATIO_VERTICAL;
        }

        int w = width;
        int h = height;

        // When the target is wider than the offered box the height is cut, otherwise the width is;
        // for 1000x500, 1.78 is not above 2.0, so w = (int) (500 * 1.78) = 888 and h stays 500.
        if (viewRatio > ratio) {
            h = (int) (width / viewRatio);
        } else {
            w = (int) (height * viewRatio);
        }

        setMeasuredDimension(w, h);

        // The rebuilt specs keep the parent's modes but carry the fitted size, so the superclass
        // measures to it.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.getMode(widthMeasureSpec));
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec));

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
