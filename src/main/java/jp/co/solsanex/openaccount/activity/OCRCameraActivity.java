/*
 * OCR camera screen for identity cards. It locks the screen to portrait and picks its first
 * fragment from the card type in the session: a driver's licence gets ShootingGuideFragment and a
 * My Number card gets MyNumberCardNoteFragment. Any other type leaves the container empty. The
 * back key can be turned off, and permission results go to OcrCameraFragment.
 */
package jp.co.solsanex.openaccount.activity;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.seldevex.idverification.domain.value.common.CardType;

import app.openaccount.fragment.MyNumberCardNoteFragment;
import app.openaccount.fragment.OcrCameraFragment;
import app.openaccount.fragment.ShootingGuideFragment;
import app.document.model.DocumentSession;

import jp.co.solsanex.openaccount.R;

public class OCRCameraActivity extends BaseActivity {

    private boolean backEnabled = true;

    /**
     * Set from the static session in onCreate and used only to read the card type.
     */
    private DocumentSession session2;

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
	    //画面を縦向きに固定
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.act_ocr_camera);

        session2 = getSession();

		Fragment f = null;
		CardType type = session2.getCardType();
		if (type == CardType.DRIVER_LICENSE) {
		    f = ShootingGuideFragment.newInstance();
		} else if (type == CardType.MY_NUMBER_CARD) {
		    f = MyNumberCardNoteFragment.newInstance();
		} else {
		    // No fragment is shown for another card type; with an empty back stack, back then ends
		    // the screen through returnToMain.
		    return;
		}

		// Added to the back stack as the root entry that goBack keeps.
		showFragment(f, true);
	}

    /*
     戻るボタンの制御
     */
    public void setBackEnabled(boolean backEnabled) {
        // Stores the flag that onKeyDown checks before letting back leave this screen.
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
        // The back key is always consumed, whether or not it led to goBack.
        return true;
    }

	/**
	 * カメラの許可を求めるダイアログの結果を受け取る
	 * つまりOCRカメラFragment(OcrCameraFragment)のリクエストパーミッションを呼ぶ
	 */
	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are forwarded only when lytFragment currently holds an OcrCameraFragment.
		final Fragment fragment = fragmentManager.findFragmentById(R.id.lytFragment);
		if (fragment != null && fragment instanceof OcrCameraFragment) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
