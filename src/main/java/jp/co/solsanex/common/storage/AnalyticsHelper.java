/*
 * Holds one process-wide analytics instance that initAnalytics must set before logScreenView is
 * called. Until then the static field is null and logging throws a NullPointerException.
 */
package jp.co.solsanex.common.storage;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    public static FirebaseAnalytics analytics;

    public static void initAnalytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logScreenView(Bundle bundle) {
        analytics.logEvent("screen_view", bundle);
    }
}
