/*
 * Application subclass that publishes its running instance through a static getter and keeps a
 * process-wide initialized flag, reset to false on each onCreate.
 */
package app.livecheck;

import android.app.Application;

public class LiveCheckApp extends Application {

	private static LiveCheckApp instance;
	private static boolean initialized = false;

	public static void setInitialized(boolean initialized) {
		LiveCheckApp.initialized = initialized;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static LiveCheckApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initialized = false;
	}
}
