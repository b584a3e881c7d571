package com.seldevex.idverification.domain.usecase.utility;

import android.graphics.Bitmap;

import app.verification.error.ApiException;
import app.verification.result.ErrorCode;

import com.seldevex.idverification.domain.usecase.rectangle.geometry.ImageTransforms;
import com.seldevex.idverification.domain.value.common.MaskType;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

/**
 * Blacks out an area of an image. With MaskType.OFF the result is the input itself.
 */
public class MaskProcessor {

    private Bitmap input;
    private MaskType maskType;
    private android.graphics.Point[] area;
    private Bitmap result;

    /**
     * @param bitmap   image to mask
     * @param maskType ON masks the area, OFF leaves the image as it is
     * @param area     corners of the area in the image's pixels
     */
    public void setInput(Bitmap bitmap, MaskType maskType, android.graphics.Point[] area) {
        this.input = bitmap;
        this.maskType = maskType;
        this.area = area;
        this.result = null;
    }

    /**
     * Masks the area. On failure the exception carries ERROR and the area's corners.
     */
    public void apply() throws ApiException {
        if (maskType != MaskType.ON) {
            result = input;
            return;
        }
        Mat image = null;
        MatOfPoint polygon = null;
        try {
            image = ImageTransforms.bitmapToMat(input);
            Point[] corners = new Point[area.length];
            for (int i = 0; i < area.length; i++) {
                corners[i] = new Point(area[i].x, area[i].y);
            }
            polygon = new MatOfPoint(corners);
            List<MatOfPoint> polygons = new ArrayList<>();
            polygons.add(polygon);
            Imgproc.fillPoly(image, polygons, new Scalar(0, 0, 0, 255));
            result = ImageTransforms.matToBitmap(image);
        } catch (Exception e) {
            String[] points = new String[area == null ? 0 : area.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = String.valueOf(area[i]);
            }
            throw new ApiException(ErrorCode.ERROR, e, points);
        } finally {
            if (image != null) {
                image.release();
            }
            if (polygon != null) {
                polygon.release();
            }
        }
    }

    /**
     * The masked image, or null before apply.
     */
    public Bitmap getResult() {
        return result;
    }
}
