/*
 * Validates a camera frame and throws UnsupportedYuvFormatException at the first failing check:
 * plane count, then image format, then plane 1's pixel stride.
 */
package com.seldevex.idverification.domain.usecase.utility;

import android.media.Image;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.verification.error.UnsupportedYuvFormatException;

public class ImageFormatChecker {
    /**
     * Never returns false: it returns true when all checks pass and throws otherwise.
     */
    public static boolean isValidImage(Image image) throws UnsupportedYuvFormatException {
        Image.Plane[] planes = image.getPlanes();
        // Runs first so the later reads of planes[1] and planes[2] stay in bounds.
        if (planes.length != 3){
            throw new UnsupportedYuvFormatException("プレーン数が不正 planes.length=" + planes.length);
        }
        if (image.getFormat() != MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.d){
            throw new UnsupportedYuvFormatException("ImageFormatが不正");
        }
        // Only plane 1 is tested: a stride of 1 or 2 passes, and any other value, such as 4,
        // throws.
        if (planes[1].getPixelStride() != 1) {
            // ピクセルストライドは1または2を許容する
            if (planes[1].getPixelStride() != 2) {
                throw new UnsupportedYuvFormatException(
                        "ピクセルストライドが不正 planes[0].getPixelStride()=" + planes[0].getPixelStride() +
                                " planes[1].getPixelStride()=" + planes[1].getPixelStride() +
                                " planes[2].getPixelStride()=" + planes[2].getPixelStride());
            }
        }
        return true;
    }
}
