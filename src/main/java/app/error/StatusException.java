/*
 * Unchecked error carrying a status code, which BaseHttpClient turns into the returned response's
 * statusCode instead of throwing.
 */
package app.error;

public class StatusException extends RuntimeException {
    private int code;

    public StatusException(int code) {
        super();
        this.code = code;
    }

    public StatusException(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
