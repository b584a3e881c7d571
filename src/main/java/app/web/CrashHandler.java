/*
 * Uncaught-exception handler that logs the throwable's message and calls onFragmentsChanged on the
 * activity. It then hands the exception to whatever default handler was installed when it was
 * constructed.
 */
package app.web;

import android.util.Log;
import jp.co.dalsanor.page_3a.activity.BaseFragmentActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultUEH;
	private BaseFragmentActivity activity;
	
	public CrashHandler(BaseFragmentActivity act) {
		this.activity = act;
		defaultUEH  = Thread.getDefaultUncaughtExceptionHandler();
	}

	private void reportCrash(Throwable e) {
		Log.d("UNCAUGHT_HANDLER", "uncaughtException");
		Log.d("UNCAUGHT_HANDLER", String.valueOf(e.getMessage()));
		activity.onFragmentsChanged();
	}

	public void uncaughtException(Thread t, Throwable e) {
		reportCrash(e);
		defaultUEH.uncaughtException(t, e);
	}
}
