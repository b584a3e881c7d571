/*
 * Serves as the entry screen: after the same initialization and recreation checks as
 * CameraActivity, it calls FileStorage.ensureTsphDir and shows HomeMyNumberFragment. BaseActivity2
 * exempts it from the inactivity timeout, and the session reset in restartToMain leads back here
 * from InitialActivity.
 */
package jp.co.solsanex.mynumber.activity;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;

import app.mynumber.fragments.HomeMyNumberFragment;

import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

public class MainMyNumberActivity extends BaseActivity2 {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
        MainMyNumberActivity.class.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureAppInitialized()) {
            return;
        }

        if (savedInstanceState != null) {
            goToSplash();
            return;
        }
        setContentView(R.layout.act_main_mynumber);

        FileStorage.ensureTsphDir(this);

        // Fragment表示
        Fragment fragment = HomeMyNumberFragment.newInstance();
        // As the only back-stack entry, back on this screen finishes the activity rather than
        // emptying the container.
        replaceMainFragment(fragment, true);
    }
}
