/*
 * Holds public static settings: an OkHttp JSON media type, an int timeout and six boxed Double
 * limits.
 */
package app.verification.config;

import okhttp3.MediaType;

public class AppConfig {
    /**
     * This field is not final, so any code may change it for all later readers.
     */
    public static int timeoutSeconds = 60;
    public static final MediaType jsonMediaType =
            MediaType.get("application/json;charset=utf-8");

    public static final Double minRatio = 1.0;
    public static final Double minThreshold = 35.0;
    public static final Double maxThreshold = 140.0;
    public static final Double maxHeight = 150.0;
    public static final Double stepSize = 10.0;
    public static final Double maxBytes = 1000.0;
}
