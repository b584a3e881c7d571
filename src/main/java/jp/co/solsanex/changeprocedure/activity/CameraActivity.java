/*
 * Opens the capture screen and picks the CameraCaptureFragment mode from the procedure code in the
 * shared AppReset state, then shows the fragment under its tag.
 */
package jp.co.solsanex.changeprocedure.activity;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;

import app.camera.guide.CameraCaptureFragment;
import app.state.AppReset;

import jp.co.solsanex.openaccount.R;

public class CameraActivity extends BaseActivity {

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_camera);
        AppReset state = getState();

        Fragment fragment;

        // Mapping: M01 gives 3 for the front and 4 when is_my_number_back is true, M02 gives 1 and
        // ME01 gives 4. getTitle must not return null, or equals throws NullPointerException.
        if (state.getTitle().equals("M01")) {
            boolean isMyNumberBack = getIntent().getBooleanExtra("is_my_number_back", false);
            if (!isMyNumberBack) {
                fragment = CameraCaptureFragment.newInstance(3);
            } else {
                fragment = CameraCaptureFragment.newInstance(4);
            }
        } else if (state.getTitle().equals("M02")) {
            fragment = CameraCaptureFragment.newInstance(1);
        } else if (state.getTitle().equals("ME01")) {
            fragment = CameraCaptureFragment.newInstance(4);
        } else {
            // Any other code leaves the layout without a capture fragment.
            return;
        }

        showFragmentWithTag(fragment, CameraCaptureFragment.TAG, true);
    }
}
