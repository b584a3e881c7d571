/*
 * Events a preview reports: lifecycle changes, a new size, a CaptureRequest.Builder to adjust
 * using the camera characteristics, errors, and captured picture bytes.
 */
package app.camera.preview;

import android.graphics.Point;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

public interface PreviewCallback
{
  void onStarted();

  void onSizeChanged(final Point size);

  void onConfigure(final CaptureRequest.Builder builder, CameraCharacteristics characteristics);

  void onError(final Exception e);

  void onPictureTaken(final byte[] data);

  void onStopped();

  void onPaused();

  void onReleased();
}
