/*
 * String read and write helpers over private SharedPreferences files named by fileKey, always
 * opened through the application context.
 */
package app.web;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	private static SharedPreferences getPrefs(Context context, String name) {
		return context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String readPref(Context context, String fileKey, String key) {
		// A missing key reads as an empty string.
		return getPrefs(context, fileKey).getString(key, "");
	}

	public static void writePref(Context context, String fileKey,String key, String val) {
		getPrefs(context,fileKey).edit().putString(key,val).apply();
	}

}
