/*
 * Document-shooting camera screen built on BaseActivity's session and fragment helpers. A fresh
 * start shows the shooting guide fragment, and runtime permission results are handed to the camera
 * preview fragment.
 */
package jp.co.solsanex.openaccount.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import androidx.fragment.app.Fragment;

import app.camera.camera2.CameraPreviewFragment;

import app.openaccount.fragment.GuideShottingFragment;

import jp.co.solsanex.openaccount.R;

public class CameraActivity extends BaseActivity {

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

		// On failure checkSession has already restarted to splash, so setup stops here.
		if(!checkSession()){
			return;
		}

		// A restored instance is not rebuilt; the app restarts from splash instead.
		if(savedInstanceState != null) {
			restartToSplash();
			return;
		}
		// 画面初期化
		setContentView(R.layout.act_camera);

		GuideShottingFragment guideShottingFragment = (GuideShottingFragment) GuideShottingFragment.newInstance();
		// This is the single back stack entry that goBack treats as the root.
		showFragment(guideShottingFragment, true);
	}

	/**
	 * カメラの許可を求めるダイアログの結果を受け取る
	 * つまりカメラプレビューFragment(CameraPreviewFragment)のリクエストパーミッションを呼ぶ
	 */
	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded only when the lytFramePreview container holds a
		// CameraPreviewFragment; otherwise they are dropped here.
		final Fragment fragment = fragmentManager.findFragmentById(R.id.lytFramePreview);
		if (fragment != null && fragment instanceof CameraPreviewFragment) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
