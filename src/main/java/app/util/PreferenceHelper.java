/*
 * Stores a long value under a given key in the app's private SharedPreferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("", Context.MODE_PRIVATE);
    }

    public static void putLongPreference(Context context, String propertyName, long value) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(propertyName, value);
        // commit() writes synchronously and returns a success flag, which is ignored here.
        edit.commit();
    }
}
