/*
 * Hosts a photo capture flow, switching between a camera fragment and a shot preview fragment in
 * the shared container. Intent extras choose the start: previewFlag 0 opens the camera, and any
 * other value opens the preview of the session's front image. frontType and photoType are passed
 * to each fragment the activity creates. Back navigation is driven by the names of back-stack
 * entries, which showFragment sets to each fragment's simple class name. The hardware back key is
 * swallowed, and BaseActivity2 skips the expiry restart for this activity.
 */
package jp.co.solsanex.mynumber.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import app.mynumber.fragments.CameraFragment;
import app.mynumber.fragments.ShotPreviewFragment;

import jp.co.solsanex.openaccount.R;

import app.camera.camera2.CameraPreviewFragment;

public class CameraActivity extends BaseActivity2 {

    private int previewFlag;

    private int frontType;
    private int photoType;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureAppInitialized()) {
            return;
        }

        // A recreated instance is not rebuilt; the flow restarts from the splash screen instead.
        if (savedInstanceState != null) {
            goToSplash();
            return;
        }
        setContentView(R.layout.act_my_camera);

        Intent intent = getIntent();
        // Defaults when an extra is missing: frontType 1, photoType 1, previewFlag 0.
        this.frontType = intent.getIntExtra("frontType", 1);
        this.photoType = intent.getIntExtra("mPhotoType", 1);
        this.previewFlag = intent.getIntExtra("previewFlag", 0);

        Fragment fragment = null;
        if (previewFlag == 0) {
            fragment = CameraFragment.newInstance(this.frontType, this.photoType);
        } else {
            Bitmap bitmap = BaseActivity2.getSession().getFrontImage();
            fragment = ShotPreviewFragment.newInstance(this.frontType, this.photoType, bitmap);
        }
        showFragment(fragment, fragment.getClass().getSimpleName(), true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the base class this does not call goBack, so the hardware back key does nothing
        // here; goBack stays reachable through onClickHeadBack.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // デフォルトの処理は行わせない
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only to a CameraPreviewFragment in lytFramePreview; the result is dropped for
        // any other fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lytFramePreview);
        if (null != fragment && fragment instanceof CameraPreviewFragment) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void goBack() {
        int backStackCount = fragmentManager.getBackStackEntryCount();

        String name = fragmentManager.getBackStackEntryAt((backStackCount - 1)).getName();

        // Traces: a stack of [CameraFragment] finishes; [ShotPreviewFragment] alone pushes a new
        // CameraFragment; [CameraFragment, ShotPreviewFragment] goes to super.goBack, which pops
        // back to the camera.
        if (name.equals(CameraFragment.class.getSimpleName())) {
            // カメラ画面が最前面の場合はActivityを終了する
            finish();
        } else {
            String firstName = fragmentManager.getBackStackEntryAt(0).getName();
            String targetName = ShotPreviewFragment.class.getSimpleName();
            boolean isSelfieCheckFragment = false;
            if (backStackCount==1 && firstName.equals(targetName)) {
                // バックスタックがプレビュー画面のみの場合
                isSelfieCheckFragment = true;
            }

            if(isSelfieCheckFragment){
                // カメラ画面を表示する
                Fragment fragment = CameraFragment.newInstance(this.frontType, this.photoType);
                showFragment(fragment, fragment.getClass().getSimpleName(), true);
            } else {
            	super.goBack();
            }
        }
    }

}
