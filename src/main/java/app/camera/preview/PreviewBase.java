/*
 * Base for camera previews. It keeps the host activity, the container view, an optional
 * PreviewCallback and four area limits copied from a SizeConfig, and leaves start, stop, pause,
 * resume and release to subclasses. Static helpers measure the usable and the full display size,
 * each with a cache that only its setter fills. rotateJpeg lets subclasses turn captured JPEG
 * bytes by quarter turns.
 */
package app.camera.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class PreviewBase
{
  private static final String TAG = "a";
  /**
   * These caches are shared by all instances. A getter uses a cached value only when both sides
   * are positive, and it returns a copy so callers cannot change the cache.
   */
  private static Point cachedScreenSize = null, cachedRealSize = null;
  protected int minPreviewArea, maxPreviewArea, minPictureArea, maxPictureArea;
  protected Activity activity;
  protected ViewGroup container;
  protected PreviewCallback listener;

  /**
   * Same as the four-argument form with no callback; setListener can supply one later.
   */
  public PreviewBase(final Activity activity, final ViewGroup container, final SizeConfig sizeConfig) {
    this(activity, container, sizeConfig, null);
  }

  public PreviewBase(final Activity activity, final ViewGroup container, final SizeConfig sizeConfig, final PreviewCallback listener) {
    if (listener != null) {
      this.listener = listener;
    }

    this.activity = activity;
    this.container = container;

    // The limits are read once here, so sizeConfig must not be null.
    minPreviewArea = sizeConfig.getMinPreviewArea();
    maxPreviewArea = sizeConfig.getMaxPreviewArea();
    minPictureArea = sizeConfig.getMinPictureArea();
    maxPictureArea = sizeConfig.getMaxPictureArea();
  }

  /**
   * On builds at or past the M constant, returns the window bounds minus the navigation-bar and
   * display-cutout insets, counted even when those bars are hidden. Older builds use
   * Display.getSize. Nothing here writes the cache.
   */
  public static Point getScreenSize(Activity activity) {
    if (cachedScreenSize != null && cachedScreenSize.x > 0 && cachedScreenSize.y > 0) {
      return new Point(cachedScreenSize);
    }
    Display display;
    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M){
      display = activity.getDisplay();
    }else{
      display = activity.getWindowManager().getDefaultDisplay();
    }
    Point point = new Point(0,0);
    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
      WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
      Insets insets = windowMetrics.getWindowInsets()
              .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                      | WindowInsets.Type.displayCutout());
      point.x = windowMetrics.getBounds().width() - (insets.left + insets.right);
      point.y = windowMetrics.getBounds().height() - (insets.top + insets.bottom);
    }else{
      display.getSize(point);
    }
    return point;
  }

  public static void setScreenSize(final Point size) {
    // Stores the Point as passed, not a copy; a null or non-positive value makes getScreenSize
    // measure again.
    cachedScreenSize = size;
  }

  public static Point getRealSize(Activity activity) {
    if (cachedRealSize != null && cachedRealSize.x > 0 && cachedRealSize.y > 0) {
      return new Point(cachedRealSize);
    }

    Display display;
    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M){
      display = activity.getDisplay();
    }else{
      display = activity.getWindowManager().getDefaultDisplay();
    }
    Point point = new Point(0,0);
    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.J) {
      display.getRealSize(point);
    }else if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.I){
      try {
        Method mGetRawW = Display.class.getMethod("getRawWidth");
        Method mGetRawH = Display.class.getMethod("getRawHeight");
        point.set((Integer)mGetRawW.invoke(display), (Integer)mGetRawH.invoke(display));
      } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        Logger.error(TAG, e);
      }
    }
    return point;
  }

  public static void setRealSize(final Point size) {
    cachedRealSize = size;
  }

  public abstract void start();

  public void setListener(final PreviewCallback listener) {
    this.listener = listener;
  }

  /**
   * Decodes the JPEG, rotates it by (rotationType + 1) * 90 degrees, so 0 gives 90 and 2 gives
   * 270, and re-encodes it at quality 100. Bytes that cannot be decoded make decodeByteArray
   * return null, and the getWidth call then throws.
   */
  protected byte[] rotateJpeg(final byte[] jpeg, final int rotationType) {
    final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    final Matrix matrix = new Matrix();
    matrix.postRotate((rotationType + 1) * 90);
    final Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    output.compress(Bitmap.CompressFormat.JPEG, 100, baos);

    // Both bitmaps are recycled only after compress has written the encoded bytes.
    final byte[] data = baos.toByteArray();
    bitmap.recycle();
    output.recycle();

    return data;
  }

  public abstract void stop();

  public abstract void pause();

  public abstract void resume();

  public abstract void release();
}
