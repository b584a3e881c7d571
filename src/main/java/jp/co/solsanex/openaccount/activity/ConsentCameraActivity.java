/*
 * Camera screen for the consent step. It checks the session, refuses restored instances by
 * restarting to splash, shows the consent guide fragment as its root, and hands permission results
 * to the camera preview fragment.
 */
package jp.co.solsanex.openaccount.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;

import app.camera.camera2.CameraPreviewFragment;

import app.openaccount.fragment.ConsentGuideFragment;

import jp.co.solsanex.openaccount.R;

public class ConsentCameraActivity extends BaseActivity {

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

    /**
     * onCreate（Activity）
     * @param savedInstanceState　インスタンス保存
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Failure has already restarted to splash, so setup stops here.
		if(!checkSession()){
			return;
		}

		if(savedInstanceState != null) {
			restartToSplash();
			return;
		}
		// 画面初期化
		setContentView(R.layout.act_camera);

		ConsentGuideFragment consentGuideFragment = (ConsentGuideFragment) ConsentGuideFragment.newInstance();
		// Added to the back stack as the root entry, so back from here ends the screen through
		// returnToMain.
		showFragment(consentGuideFragment, true);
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
		// Results are forwarded only when the preview container holds a CameraPreviewFragment.
		final Fragment fragment = fragmentManager.findFragmentById(R.id.lytFramePreview);
		if (fragment != null && fragment instanceof CameraPreviewFragment) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
