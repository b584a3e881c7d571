/*
 * Keeps one shared, lazily created CameraSettings object whose twelve public int fields any caller
 * can read or change. getInstance builds the object on its first call and returns that same object
 * afterwards. The constructor fills every field through applyDefaults, which can also be called
 * later to reset all twelve, overwriting any changes. Three of the defaults are copied from static
 * fields of the imported class rather than written as literals.
 */
package app.verification.config;

import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

public class CameraSettings {
    // Singleton instance
    private static CameraSettings instance;

    public int mode;
    public int format;
    public int quality;
    public int retries;
    public int maxRetries;

    public int width;
    public int imageFormat;
    public int height;
    public int previewWidth;
    public int frameSkip;
    public int frameRate;
    public int encoding;

    // Private constructor for Singleton
    private CameraSettings() {
        applyDefaults();
    }

    // Singleton accessor
    public static CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    // Apply default values
    public void applyDefaults() {
        mode = 1;
        // The imported static is read when applyDefaults runs, so this field takes whatever value
        // that static holds at that moment.
        format = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.t;
        quality = 2;
        retries = 5;
        maxRetries = 5;

        width = 90;
        imageFormat = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.O;
        height = 200;

        previewWidth = 90;
        frameSkip = 5;
        frameRate = 72;
        encoding = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.n;
    }
}
