/*
 * Each new instance logs one fixed info line and carries no message of its own.
 */
package app.verification.error;

import com.seldevex.idverification.utils.SdkErrorLogger;

public class CameraSupportException extends Exception {
    public CameraSupportException() {
        SdkErrorLogger.logInfo("GetSupportedCameraException");
    }
}
