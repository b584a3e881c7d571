/*
 * Construction logs the given format string behind a fixed label, and the exception keeps no
 * message.
 */
package app.verification.error;

import com.seldevex.idverification.utils.SdkErrorLogger;

public class UnsupportedYuvFormatException extends Exception {
    public UnsupportedYuvFormatException(String cameraImageFormat) {
        SdkErrorLogger.logInfo("UnsupportedYUVFormatException - " + cameraImageFormat);
    }
}
