/*
 * Base for the change-procedure screens, adding to the openaccount BaseActivity a lazily created
 * AppReset state shared through a static field, plus session-timeout handling. onPause touches the
 * session time. onResume calls setSuspended(false), then, for every screen except MainActivity,
 * either returns to MainActivity when the session has expired or writes the suspend_start_time
 * preference. goToMain and goToSplash each start their target and finish the current activity.
 */
package jp.co.solsanex.changeprocedure.activity;

import android.content.Intent;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.PreferenceHelper;
import app.state.AppReset;
import app.web.AppLinkUtils;

import jp.co.solsanex.common.activity.SplashActivity;

public class BaseActivity extends jp.co.solsanex.openaccount.activity.BaseActivity {

    /**
     * Static, so every screen reads the same AppReset instance.
     */
    private static AppReset state;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    public static void initState() {
        state = AppReset.getInstance();
    }

    public static AppReset getState() {
        if (state == null) {
            initState();
        }
        return state;
    }

    private void releaseResources() {

        // update session time
        AppLinkUtils.touchSessionTime();
    }

    public void saveSuspendStartTime() {
        // Writes 0 under suspend_start_time; onDestroy and every non-expired onResume call this.
        PreferenceHelper.putLongPreference(this, "suspend_start_time", 0L);
    }

    public void addFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, tag);
        // Plain commit throws IllegalStateException if it is called after the activity state has
        // been saved.
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveSuspendStartTime();
    }

    @Override
    protected void onPause() {
        releaseResources();
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();

        setSuspended(false);

        // main activityは対象外
        if (this instanceof MainActivity) {
            return;
        }

        // return to MainActivity when the session has expired
        if (isSuspended()) {
            goToMain();
        } else {
            saveSuspendStartTime();
        }
    }

    public boolean isSuspended() {
        return AppLinkUtils.isSessionExpired();
    }

    public void goToMain() {
        // main activityに遷移
        // FLAG:Activityをそのタスクのトップレベルに載せる
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity and
        // hands the intent to that instance instead of creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    public void goToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK empties the whole task before the splash screen starts, so no
        // earlier screen stays underneath.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("flag_intent_go_splash", true);
        startActivity(intent);
        finish();
    }
}
