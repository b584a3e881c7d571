/*
 * Turns the stored camera frame into a Bitmap through an OpenCV Mat, rotates it by an angle picked
 * from the frame rotation, and cuts out the given region widened vertically. setFrame must be
 * called before rotateAndCrop, or it throws IllegalStateException.
 */
package com.seldevex.idverification.domain.usecase.livecheck;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;

import com.seldevex.idverification.domain.usecase.rectangle.geometry.ImageTransforms;
import com.seldevex.idverification.domain.usecase.utility.PointQuad;

import org.opencv.core.Mat;

class FrameCropper {
    private Image   image;
    private int     rotation;

    static {
        // Loads the OpenCV native library once per class load, before any Mat is created here.
        System.loadLibrary("opencv_java4");
    }

    Bitmap rotateAndCrop(PointQuad region) {
        if(image == null) {
            throw new IllegalStateException();
        }

        Mat image = new Mat();
        ImageTransforms.yuvImageToMat(this.image, image);
        Bitmap source = ImageTransforms.matToBitmap(image);
        // The Mat's native memory is freed as soon as the Bitmap exists.
        image.release();

        Matrix matrix = new Matrix();
        float degree;

        // Only 0, 90, 180 and 270 are accepted; 0 and 180 swap angles, so 0 rotates by 180 and 180
        // leaves the image unrotated.
        switch(rotation) {
        case 0:
            degree = 180f;
            break;
        case 90:
            degree = 90f;
            break;
        case 180:
            degree = 0f;
            break;
        case 270:
            degree = 270f;
            break;
        default:
            throw new IllegalStateException();
        }

        matrix.setRotate(degree);
        Bitmap rotatedSource = Bitmap.createBitmap(source,0,0,source.getWidth(),source.getHeight(),matrix,true);

        // Widen the region vertically by a quarter of its height on each side.
        Rect frame = region.toRect();
        // Example: a region 200..300 high gives margin 25, so the crop spans 175..325, 150 pixels
        // tall.
        int margin = frame.height() / 4;
        frame.top -= margin;
        frame.bottom += margin;

        if(frame.top < 0) {
            frame.top = 0;
        }

        // Only top and bottom are clamped, and against the rotated bitmap's height.
        if(frame.bottom > rotatedSource.getHeight()) {
            frame.bottom = rotatedSource.getHeight();
        }


        Bitmap croppedImpage = Bitmap.createBitmap(rotatedSource,frame.left,frame.top,frame.width(),frame.height());

        // Both intermediate bitmaps are freed once the crop is taken.
        rotatedSource.recycle();
        source.recycle();

        return(croppedImpage);
    }

    void setFrame(Image image, int rotation) {
        this.image = image;
        this.rotation = rotation;
    }
}
