package util001.notification;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the crash-report service that the application starts (the service can't be had
 * here). It records uncaught exceptions in the log, then hands them on to the handler that was
 * in place before.
 */
public final class ErrReport {

    private ErrReport() {
    }

    public static void start(Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("ErrReport", application.getPackageName() + " crashed in " + thread.getName(), error);
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
