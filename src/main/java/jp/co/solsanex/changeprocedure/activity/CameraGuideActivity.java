/*
 * Walks the user through shooting guides before and between captures. onCreate picks the first
 * guide from the procedure code in AppReset: M01 gets the My Number front note, M02 the shot note
 * guide, and every other code the face guide. A RESULT_OK from request 2 can show a second guide;
 * otherwise it, like request 3, ends the activity with RESULT_OK. The back key is always consumed,
 * and it calls goBack only while backEnabled is true.
 */
package jp.co.solsanex.changeprocedure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.camera.guide.MyNumberBackGuideShootingNoteFragment;
import app.camera.guide.MyNumberFrontGuideShootingNoteFragment;
import app.camera.guide.ResidentGuideFragment;
import app.camera.guide.ShotNoteGuideFragment;
import app.state.AppReset;
import app.openaccount.fragment.FaceGuideFragment;

import jp.co.solsanex.openaccount.R;

public class CameraGuideActivity extends BaseActivity {

    /**
     * While false, the back key is ignored instead of calling goBack().
     */
    private boolean backEnabled = true;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    @Override
    public void goBack() {
        // With a single entry left, popping would leave an empty screen, so the activity finishes
        // instead.
        if (fragmentManager.getBackStackEntryCount() == 1){
            finish();
        } else {
            super.goBack();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, and the current guide stays on screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    AppReset state = getState();
                    // E01 and E02 skip the extra guide even when the camera mode is "1".
                    if (state.getSessionKey().equals("1") && !(state.getTitle().equals("E01") || state.getTitle().equals("E02"))) {
                        Fragment fragment;
                        String tag;

                        if (state.getTitle().equals("M01") || state.getTitle().equals("ME01")) {
                            fragment = MyNumberBackGuideShootingNoteFragment.newInstance();
                            tag = MyNumberBackGuideShootingNoteFragment.TAG;

                        } else if (state.getTitle().equals("M02") || state.getTitle().equals("ME02")) {
                            fragment = ResidentGuideFragment.newInstance();
                            tag = ResidentGuideFragment.TAG;
                        } else {
                            // A title outside both pairs returns here, neither showing a guide nor
                            // finishing.
                            return;
                        }
                        showFragmentWithTag(fragment, tag, true);
                        break;
                    }
                    // otherwise falls through and finishes with RESULT_OK
                case 3:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_camera_guide);
        Fragment fragment;

        AppReset state = getState();
        String procedureCode = state.getTitle();
        if (procedureCode.equals("M01")) {
            fragment = MyNumberFrontGuideShootingNoteFragment.newInstance();
        } else if (procedureCode.equals("M02")) {
            fragment = ShotNoteGuideFragment.newInstance();
        } else {
            fragment = FaceGuideFragment.newInstance();
        }

        showFragment(fragment, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (backEnabled && KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // With back disabled the key is still consumed, so it cannot be used to leave the
            // activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
