/*
 * Activity base that gates entry on an application session and offers helpers to add, find and
 * remove fragments by tag. onCreate installs a crash handler, then either sends the user to the
 * splash screen and finishes, or turns off the enter animation and stores the support
 * FragmentManager in the inherited field. The fragment helpers all go through that field, so they
 * work only after onCreate has passed the session check; on the splash path the field stays null.
 */
package jp.co.dalsanor.page_3a.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.web.AppLinkUtils;
import app.web.CrashHandler;

import jp.co.solsanex.common.OpenAccountApplication;
import jp.co.solsanex.common.activity.SplashActivity;

public class BaseFragmentActivity extends BaseWebActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Returns null when no fragment carries this tag.
     */
    public Fragment findFragment(String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    public void showFragment(Fragment fragment, String tag) {
        // fragmentをaddする
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, tag);
        // Allowing state loss lets the add go through after the activity state has been saved, but
        // the change is then lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    // hook for subclasses, does nothing here
    public void onFragmentsChanged() {

    }

    public void removeFragment(Fragment fragment) {
        // A null fragment is ignored, so the result of findFragment can be passed straight in.
        if (!AppLinkUtils.isNull(fragment)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // install crash handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // start splash activity when there is no session
        OpenAccountApplication application = (OpenAccountApplication) getApplication();
        Object session = application.session;
        if (AppLinkUtils.isNull(session)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        overridePendingTransition(0, 0);

        // Save Fragment Manager
        fragmentManager = getSupportFragmentManager();
    }
}
