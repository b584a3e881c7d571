/*
 * Face-shooting camera screen. It hosts FaceCameraFragment, lets a caller turn the back key off,
 * forwards permission results to that fragment, and turns results for request code 1 into
 * finishing this screen. Only a result of RESULT_OK passes a result back to whoever started this
 * activity.
 */
package jp.co.solsanex.openaccount.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.openaccount.fragment.FaceCameraFragment;

import jp.co.solsanex.openaccount.R;

public class FaceCameraActivity extends BaseActivity {

    /**
     * Starts true, so back works until setBackEnabled(false) is called.
     */
    private boolean backEnabled = true;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Failure has already restarted to splash, so setup stops here.
        if(!checkSession()){
            return;
        }

        if (savedInstanceState != null) {
            restartToSplash();
            return;
        }

        // 画面初期化
        setContentView(R.layout.act_face_camera);

        // The fragment is added to the back stack, so it is the root entry that goBack keeps.
        showFragment(FaceCameraFragment.newInstance(), true);
    }

    /*
     戻るボタンの制御
     */
    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When back is disabled the key is consumed; every other key goes to super.onKeyDown.
        if (backEnabled && KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
        } else if (KeyEvent.KEYCODE_BACK != keyCode) {
            return super.onKeyDown(keyCode, event);
        }
        // Reached for the back key in both cases; for example, back while disabled matches neither
        // branch and still returns true.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. RESULT_OK sets RESULT_OK with an empty extras bundle and
        // finishes; result code 2 finishes without calling setResult here. Any other pair is
        // ignored.
        switch(resultCode) {
            case Activity.RESULT_OK:
                switch(requestCode) {
                    case 1:
                        // 返却データを渡し、画面終了
                        Intent resultIntent = new Intent();
                        Bundle bundle = new Bundle();
                        resultIntent.putExtras(bundle);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        break;
                }
                break;
            case 2:
                switch(requestCode) {
                    case 1:
                        finish();
                        break;
                }
                break;
        }
    }


    /**
     * カメラの許可を求めるダイアログの結果を受け取る
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other camera screens, this one looks in lytFragment and forwards only to
        // FaceCameraFragment.
        final Fragment fragment = fragmentManager.findFragmentById(R.id.lytFragment);
        if (fragment != null && fragment instanceof FaceCameraFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
