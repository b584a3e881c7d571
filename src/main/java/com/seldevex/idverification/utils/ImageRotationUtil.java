package com.seldevex.idverification.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 画像回転ユーティリティ
 */
public class ImageRotationUtil {

    /**
     * Bitmapを時計回りに回転します。
     *
     * @param source  回転するBitmap
     * @param degrees 回転角度
     * @param filter  trueの場合、補間して回転します
     * @return 回転したBitmap (0度の場合はsourceそのもの)
     */
    public static Bitmap rotate(Bitmap source, int degrees, boolean filter) {
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, filter);
    }
}
