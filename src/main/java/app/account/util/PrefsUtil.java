/*
 * Wraps one private SharedPreferences file behind static getters and setters for strings,
 * booleans, ints and longs. Every call fetches the same file through getPrefs, so all keys,
 * including KEY_UUID and KEY_ENC_PASS_KEY, share one namespace.
 */
package app.account.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharePreferenceWrapper
 *
 */
public class PrefsUtil {
	
	// UUID格納キー
    public static final String KEY_UUID = "keyUuid";
    public static final String KEY_ENC_PASS_KEY = "encPassKey";

    /**
     * プリファレンスを取得
     */
    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    /**
     * String型の値を取得（Defaultが""）
     */
    public static String getStringPref(Context context, String key) {
        // A missing key returns an empty string, so callers test for empty rather than null.
        return getStringPref(context, key, "");
    }

    /**
     * String型の値を取得（Default指定）
     */
    public static String getStringPref(Context context, String key, String _default) {
        return getPrefs(context).getString(key, _default);
    }

    /**
     * Boolean型の値を取得（Defaultがtrue）
     */
    public static boolean getBooleanPref(Context context, String key) {
        // A missing boolean key reads as true, not false.
        return getBooleanPref(context, key, true);
    }

    /**
     * Boolean型の値を取得（Default指定）
     */
    public static boolean getBooleanPref(Context context, String key, boolean _default) {
        return getPrefs(context).getBoolean(key, _default);
    }

    /**
     * int型の値を取得（Defaultが0）
     */
    public static int getIntPref(Context context, String key) {
        // A missing int key reads as 0, and a missing long key reads the same way below.
        return getIntPref(context, key, 0);
    }

    /**
     * int型の値を取得（Default指定）
     */
    public static int getIntPref(Context context, String key, int _default) {
        return getPrefs(context).getInt(key, _default);
    }

    /**
     * long型の値を取得（Defaultが0）
     */
    public static long getLongPref(Context context, String key) {
        return getLongPref(context, key, 0);
    }

    /**
     * long型の値を取得（Default指定）
     */
    public static long getLongPref(Context context, String key, long _default) {
        return getPrefs(context).getLong(key, _default);
    }

    /**
     * String型の値を設定
     */
    public static void putStringPref(Context context, String key, String value) {
        // commit writes to disk synchronously and blocks the calling thread until it finishes;
        // every setter here uses it.
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Boolean型の値を設定
     */
    public static void putBooleanPref(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * int型の値を設定
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * long型の値を設定
     */
    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * int型の値に加算
     */
    public static void addIntPref(Context context, String key, int value) {
        // A missing key counts as 0, so adding 3 and then -1 stores 3 and then 2. The sum wraps on
        // int overflow.
        int current = getIntPref(context, key);
        putIntPref(context, key, current + value);
    }

}
