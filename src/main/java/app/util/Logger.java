/*
 * Thin wrappers over android.util.Log that log a throwable's message with its stack trace. log
 * writes at debug level and the others at error level.
 */
package app.util;

import android.util.Log;

public class Logger {

    public static void log(String tag, Throwable e) {
        Log.d(tag, e.getMessage(), e);
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void logError(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void logMessage(String tag, String message) {
        // A null message is logged as "".
        Log.e(tag, message == null ? "" : message);
    }
}
