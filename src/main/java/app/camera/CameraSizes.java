package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.seldevex.idverification.domain.value.common.CameraType;

/**
 * Looks up cameras and the YUV_420_888 frame sizes they can stream.
 */
public class CameraSizes {

    /**
     * Returns the YUV_420_888 output sizes of the first camera facing the given way, or an empty
     * array when there is no such camera.
     */
    public static Size[] getSupportedSizes(CameraType cameraType, Context context) throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String cameraId = findCameraId(manager, cameraType.getLensFacing());
        if (cameraId == null) {
            return new Size[0];
        }
        return getYuvSizes(manager.getCameraCharacteristics(cameraId));
    }

    /**
     * Returns the id of the first camera facing the given way (CameraMetadata.LENS_FACING_*), or
     * null.
     */
    static String findCameraId(CameraManager manager, int lensFacing) throws CameraAccessException {
        for (String cameraId : manager.getCameraIdList()) {
            Integer facing = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == lensFacing) {
                return cameraId;
            }
        }
        return null;
    }

    /**
     * Returns the YUV_420_888 output sizes of a camera, or an empty array.
     */
    static Size[] getYuvSizes(CameraCharacteristics characteristics) {
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map == null) {
            return new Size[0];
        }
        Size[] sizes = map.getOutputSizes(ImageFormat.YUV_420_888);
        return sizes == null ? new Size[0] : sizes;
    }
}
