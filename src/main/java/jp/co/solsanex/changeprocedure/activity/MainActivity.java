/*
 * Entry screen of the change procedure. Once the session check passes, it lays out the home
 * screen, makes sure the Tsph directory exists and shows HomeFragment.
 */
package jp.co.solsanex.changeprocedure.activity;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.camera.guide.HomeFragment;

import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

public class MainActivity extends BaseActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!checkSession()) {
            return;
        }

        // recreated after being killed: restart from splash
        if (savedInstanceState != null) {
            // goToSplash clears the whole task, so no restored screen stays behind the splash
            // screen.
            goToSplash();
            return;
        }

        setContentView(R.layout.act_main_change_procedure);

        FileStorage.ensureTsphDir(this);

        // show home fragment
        showFragment(HomeFragment.newInstance(), true);
    }
}
