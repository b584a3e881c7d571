/*
 * Unchecked wrapper for a failed request's cause, which BaseHttpClient logs and rethrows.
 */
package app.error;

public class RequestException extends RuntimeException {
    public RequestException(Exception cause) {
        super(cause);
    }
}
