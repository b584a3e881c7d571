/*
 * Shrinks a bitmap so its longer side fits a pixel limit, and crops a bitmap to the area that a
 * child view covers over a base view showing it. The crop methods convert view pixel sizes and
 * positions into bitmap pixels through a ratio between the base view and the bitmap, then cut that
 * rectangle with Bitmap.createBitmap. One crop method takes its ratio from widths in float math.
 * The other works in integer cross-multiplication and uses a height-based ratio when there is no
 * header. All methods are static and share no state.
 */
package app.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 画像処理に関するクラス
 *
 *  Bitmap系のメソッドはユーティリティクラスとして
 *  ここに書く
 *
 */

public class ImageProcessor {

    /**
     * Bitmapを、設定されたサイズへスケーリングする
     * @param src 元のBitmap
     * @param dstPx 基準にしたいサイズ(ピクセル単位)
     * @return 長辺がdstPx以下ならsrc、そうでなければ縮小したBitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstPx) {
        int drivingAxisBefore = 0;
        // 基準にしたい辺の長さ
        if (src.getWidth() >= src.getHeight()) {
            if (src.getWidth() <= dstPx) {
                // The same Bitmap object is returned, not a copy, when no shrinking is needed.
                return src;
            }
            drivingAxisBefore = src.getWidth();
        } else {
            if (src.getHeight() <= dstPx) {
                return src;
            }
            drivingAxisBefore = src.getHeight();
        }
        // スケール
        double scale = (double) drivingAxisBefore / (double) dstPx;
        // Both sides are divided by the same factor, keeping the aspect ratio; for 4000x3000 with
        // dstPx 1000, scale is 4.0 and the result is 1000x750, with int casts truncating any
        // fraction.
        return Bitmap.createScaledBitmap(src, (int)(src.getWidth() / scale), (int)(src.getHeight() / scale), true);
    }

    /**
     * holder ViewのサイズをもとにBitmapのトリミング
     *
     * @param base_bmp          : ベースとなるBitmap
     * @param manipulator       : 幅・高さ・座標取得のために使うView
     * @return crop_bmp         : 結果
     */
    public static final Bitmap cropBitmapToViews(Bitmap base_bmp, View base_view, View manipulator, int header_height) {
        int base_height = base_view.getHeight();
        int base_width = base_view.getWidth();
        int mnp_height = manipulator.getHeight();
        int mnp_width = manipulator.getWidth();
        int mnp_pos_x = manipulator.getLeft();
        int mnp_pos_y = manipulator.getTop();
        int pos_y_offset = 0;

        int shown_bmp_height = base_bmp.getHeight();
        int shown_bmp_width = base_bmp.getWidth();

        // View pixels divided by this ratio give bitmap pixels; a 1080-wide view over a 2160-wide
        // bitmap gives 0.5, so a 100px child becomes 200 bitmap pixels.
        float ratio = (float)base_width / (float)shown_bmp_width;

        int shown_manipulator_height = (int)(mnp_height / ratio);
        int shown_manipulator_width = (int)(mnp_width / ratio);
        int base_shown_height = (int) (base_height / ratio);
        int pos_y_manipulator = 0;
        // Half the bitmap height left over after the view's visible height is removed, used to
        // centre the crop vertically when the bitmap is taller than the view shows.
        pos_y_offset = (shown_bmp_height - base_shown_height) / 2;
        pos_y_manipulator = (int)((mnp_pos_y + header_height) / ratio);
        int pos_x_manipulator = (int)(mnp_pos_x / ratio);

        // With no header the vertical centring offset is added; with a header, the header height
        // was already added to the child's top before scaling.
        if (header_height == 0) {
            pos_y_manipulator += pos_y_offset;
        } else {
            // When the view's height, scaled by the width ratio, exceeds the bitmap, the bitmap
            // fits by height instead, so every value is recomputed from the height ratio and x
            // gains half the unused bitmap width.
            if (base_shown_height > shown_bmp_height) {
                ratio = (float)base_height / (float)shown_bmp_height;
                shown_manipulator_height = (int)((float)mnp_height / ratio);
                shown_manipulator_width = (int)((float)mnp_width / ratio);
                pos_x_manipulator = (int)((float)mnp_pos_x / ratio) + ((shown_bmp_width - (int)((float)base_width /ratio))/2);
                pos_y_manipulator = (int)((float)(mnp_pos_y + header_height) / ratio);
            }
        }
        // Bitmap.createBitmap throws IllegalArgumentException if the rectangle reaches outside
        // base_bmp or has zero width or height.
        return Bitmap.createBitmap(base_bmp,
                pos_x_manipulator, pos_y_manipulator,
                shown_manipulator_width, shown_manipulator_height);
    }

    /**
     * holder ViewのサイズをもとにBitmapのトリミング(ピクセル整数で処理)
     *
     * @param base_bmp          : ベースとなるBitmap
     * @param manipulator       : 幅・高さ・座標取得のために使うView
     * @return crop_bmp         : 結果
     */
    public static final Bitmap cropBitmapToViewsInt(Bitmap base_bmp, View base_view, View manipulator, int header_height) {
        int base_height = base_view.getHeight();
        int base_width = base_view.getWidth();
        int mnp_height = manipulator.getHeight();
        int mnp_width = manipulator.getWidth();
        int mnp_pos_x = manipulator.getLeft();
        int mnp_pos_y = manipulator.getTop();
        int pos_y_offset = 0;

        int shown_bmp_height = base_bmp.getHeight();
        int shown_bmp_width = base_bmp.getWidth();

        float ratio = (float)base_height / (float)shown_bmp_height;

        // Multiplying before dividing keeps integer precision; a 300px child over a 1500px-high
        // view on a 3000px-high bitmap gives 600.
        int shown_manipulator_height = mnp_height * shown_bmp_height / base_height;
        int shown_manipulator_width = mnp_width * shown_bmp_width / base_width;
        int base_shown_width = (int)(base_width / ratio);
        // Despite its name, this is a horizontal offset: half the bitmap width not covered by the
        // view when scaled by the height ratio.
        pos_y_offset = (shown_bmp_width - base_shown_width) / 2;
        int pos_x_manipulator = mnp_pos_x * shown_bmp_width / base_width;
        int pos_y_manipulator = (mnp_pos_y + header_height) * shown_bmp_height / base_height;

        // Without a header, x and width switch to the height ratio plus the centring offset; for a
        // 1000x2000 view over a 1500x1500 bitmap, ratio is 1.333, the shown width is 750 and the
        // offset is 375.
        if (header_height == 0) {
            pos_x_manipulator = (int)(mnp_pos_x / ratio) + pos_y_offset;
            shown_manipulator_width = (int)(mnp_width / ratio);
        }

        return Bitmap.createBitmap(base_bmp,
                pos_x_manipulator, pos_y_manipulator,
                shown_manipulator_width, shown_manipulator_height);
    }
}
