/*
 * Holds an error code, a cause and either one message or a message array. The getters substitute
 * ErrorCode.ERROR, an empty string or this exception when the code, message or cause is null.
 */
package app.verification.error;

import app.verification.result.ErrorCode;

public class ApiException extends Exception {
    private ErrorCode code;
    /**
     * These values are kept in this class's own fields instead of being passed to Exception, so
     * the inherited getCause and getMessage return null.
     */
    private Exception cause;
    private String message;
    private String[] messages;

    public ApiException(ErrorCode code, Exception cause, String message) {
        this.code = code;
        this.cause = cause;
        this.message = message;
    }

    public ApiException(ErrorCode code, Exception cause, String[] messages) {
        this.code = code;
        this.cause = cause;
        this.messages = messages;
    }

    public ErrorCode getCode() {
        return code == null ? ErrorCode.ERROR : code;
    }

    public String getErrorMessage() {
        return message == null ? "" : message;
    }

    /**
     * Returns null when the single-message constructor was used.
     */
    public String[] getMessages() {
        return messages;
    }

    public Exception getRootCause() {
        return cause == null ? this : cause;
    }
}
