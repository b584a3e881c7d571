/*
 * Constructing one logs a fixed info line, and no message is stored.
 */
package app.verification.error;

import com.seldevex.idverification.utils.SdkErrorLogger;

public class ValidationException extends Exception {
    public ValidationException() {
        SdkErrorLogger.logInfo("ValidationException");
    }
}
