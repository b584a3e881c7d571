/*
 * Hosts the residence certificate capture screen. onCreate shows ResidentCaptureFragment under its
 * tag, and going back clears the captured photo and icon image from the shared AppReset state
 * before the parent goBack runs.
 */
package jp.co.solsanex.changeprocedure.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;

import app.camera.guide.ResidentCaptureFragment;
import app.state.AppReset;

import jp.co.solsanex.openaccount.R;

public class ResidentCameraActivity extends BaseActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void goBack() {
        // Both residence certificate pages are cleared only once fragmentManager exists, so the
        // next capture starts empty.
        if (fragmentManager != null) {
            AppReset state = getState();

            // The cast selects the setPhoto overload that takes a Bitmap.
            state.setPhoto((Bitmap) null);
            state.setIconImage(null);
        }
        // The parent goBack runs whether or not the images were cleared.
        super.goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_resident_camera);
        Fragment fragment = ResidentCaptureFragment.newInstance();

        showFragmentWithTag(fragment, ResidentCaptureFragment.TAG, true);
    }
}
