/*
 * Sizes a TextureView to a preview size set through setPreviewSize. That method stores the size,
 * derives aspectRatio on builds where SDK_INT reaches the M constant, and requests a layout so
 * that onMeasure applies one of two sizing rules.
 */
package app.camera.camera2;

import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectTextureView extends TextureView
{
  /**
   * Zero means the ratio is unset, and onMeasure then keeps the spec sizes.
   */
  private float aspectRatio = 0;
  private int previewWidth = 0, previewHeight = 0;

  public AspectTextureView(final Context context) {
    this(context, null);
  }

  public AspectTextureView(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectTextureView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setPreviewSize(final int width, final int height) {
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Size cannot be negative.");
    }

    previewWidth = width;
    previewHeight = height;

    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
      aspectRatio = previewWidth / previewHeight;
    }

    // Makes the view measure again with the new preview size.
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);

    // On builds at or past the M constant, when the size is no wider than tall, the width is
    // previewHeight divided by aspectRatio and rounded, and the height is previewHeight itself
    // rather than the spec height.
    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M && previewWidth <= previewHeight) {
      float reverseAspectRatio = 1/aspectRatio;
      if (aspectRatio == 0) { //aspect ratio is not set yet
        setMeasuredDimension(width, height);
      }else {
        setMeasuredDimension(
            Math.round(previewHeight * reverseAspectRatio),
            previewHeight
        );
      }
    }else{
      // Otherwise the preview ratio is fitted inside the spec box. For a 1080x1920 spec and a
      // 640x480 preview, 1920*640/480 = 2560 exceeds 1080, so the view becomes 1080 wide and
      // 1080*480/640 = 810 tall.
      if (previewWidth == 0 || previewHeight == 0) {
        setMeasuredDimension(width, height);
      }else if (width < height * previewWidth / previewHeight) {
        setMeasuredDimension(width, width * previewHeight / previewWidth);
      }else{
        setMeasuredDimension(height * previewWidth / previewHeight, height);
      }
    }
  }
}
