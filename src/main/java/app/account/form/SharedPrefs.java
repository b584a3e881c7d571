/*
 * Reads and writes typed values in one private SharedPreferences file, opened through getPrefs on
 * every call, and commits each write as soon as it is made.
 */
package app.account.form;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    /**
     * Every accessor goes through here, so all keys share one file, opened with MODE_PRIVATE so it
     * is private to the app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("tsph", Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String name, String def) {
        return getPrefs(context).getString(name, def);
    }

    /**
     * An absent key counts as 0, so adding 3 to an absent key stores 3, and adding 3 to a stored 4
     * stores 7. Under Java int arithmetic, sums past Integer.MAX_VALUE wrap to negative.
     */
    public static void addToIntPref(Context context, String name, int val) {
        int current = getIntPref(context, name);
        putIntPref(context, name, current + val);
    }

    public static boolean getBooleanPref(Context context, String name) {
        return getBooleanWithDefault(context, name, false);
    }

    /**
     * def is returned only when the key is absent; a stored false comes back as false even when
     * def is true.
     */
    public static boolean getBooleanWithDefault(Context context, String name, boolean def) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getBoolean(name, def);
    }

    /**
     * commit writes to storage before returning, so a read right after sees the new value.
     */
    public static void putIntPref(Context context, String name, int val) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putInt(name, val);
        edit.commit();
    }

    public static void putStringPref(Context context, String name, String val) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putString(name, val);
        edit.commit();
    }

    public static void putBooleanPref(Context context, String name, boolean val) {
        SharedPreferences.Editor edit = getPrefs(context).edit();
        edit.putBoolean(name, val);
        edit.commit();
    }

    public static boolean getBooleanDefaultTrue(Context context, String name) {
        return getBooleanWithDefault(context, name, true);
    }

    /**
     * Absent keys read as 0, the base that addToIntPref adds to.
     */
    public static int getIntPref(Context context, String name) {
        return getPrefs(context).getInt(name, 0);
    }

    /**
     * The fallback here is fixed rather than passed in as in getStringPref.
     */
    public static String getStringOrEmpty(Context context, String name) {
        return getPrefs(context).getString(name, "");
    }
}
