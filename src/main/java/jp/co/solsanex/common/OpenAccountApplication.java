package jp.co.solsanex.common;

import android.content.Context;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.FragmentManager;

import app.livecheck.LiveCheckApp;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import util001.notification.ErrReport;

import java.util.HashMap;
import java.util.Map;

public class OpenAccountApplication extends LiveCheckApp {
    public AccountSession session;
    public Map<String, String> stringValues;
    public HashMap<String, Object> attributes = new HashMap<>();

    static {
        // Runs once when the class loads, before attachBaseContext or onCreate.
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Started right after the base context is attached, so it is in place before onCreate and
        // the analytics setup run.
        ErrReport.start(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens look up their views through the activity in onStart, so a replaced
        // fragment's view must be gone by then, as with the fragment manager's former order.
        FragmentManager.enableNewStateManager(false);
        AnalyticsHelper.initAnalytics(this);
    }
}
