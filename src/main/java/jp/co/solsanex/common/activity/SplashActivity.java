/*
 * Plays a timed splash animation and then opens TopActivity. onCreate puts a new AccountSession on
 * the application, then either shows the splash layout or finishes at once. onResume posts a
 * SplashStep after 1500 ms. Each run advances the shared stage counter and reposts itself: stage 1
 * opens the shop doors, stage 2 zooms and fades the shop, and stage 3 starts TopActivity. onPause
 * removes the pending step.
 */
package jp.co.solsanex.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import jp.co.solsanex.common.AccountSession;
import jp.co.solsanex.common.OpenAccountApplication;
import jp.co.solsanex.openaccount.R;

public class SplashActivity extends FragmentActivity {

	private int stage = 1;
	private Handler handler = null;
	private SplashStep stepTask = null;

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		OpenAccountApplication app = (OpenAccountApplication) getApplication();
		// Any session the application already held is replaced each time this activity is created.
		app.session = new AccountSession();

		// The splash is shown if the intent sets "flag_intent_go_splash" or the activity was not
		// just brought to the front of an existing task; otherwise it closes.
		if(getIntent().getBooleanExtra("flag_intent_go_splash", false) ||
				(getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
			setContentView(R.layout.act_splash);
		} else {
			finish();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All keys, back included, are consumed, so keys cannot leave the splash.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Stage is not reset here, so the next onResume continues from the current stage.
		if (handler != null && stepTask != null) handler.removeCallbacks(stepTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume builds a fresh handler and step, and the first step waits 1500 ms.
		handler = new Handler(Looper.getMainLooper());
		stepTask = new SplashStep();
		handler.postDelayed(stepTask, 1500);
	}

	public class SplashStep implements Runnable {

		@Override
		public void run() {
			if (1 == stage) { //ロゴ表示
				stage = 2;
				//店舗イラスト表示
				findViewById(R.id.lytShopDoor).setVisibility(View.VISIBLE);
				findViewById(R.id.imgShop).setVisibility(View.VISIBLE);
				//ロゴ非表示
				findViewById(R.id.imgLogo).setVisibility(View.INVISIBLE);
				//ドアを開くアニメーション
				ImageView imgLeftDoor = (ImageView) findViewById(R.id.imgLeftDoor);
				ImageView imgRightDoor = (ImageView) findViewById(R.id.imgRightDoor);
				// Widths are read at run time, after layout, so each door slides exactly its own
				// width: a 200 px left door ends at x = -200 and the right door at +200.
				int leftSize = imgLeftDoor.getWidth();
				int rightSize = imgRightDoor.getWidth();

				TranslateAnimation anim0 = new TranslateAnimation(0.0f, -leftSize, 0.0f, 0.0f);
				TranslateAnimation anim1 = new TranslateAnimation(0.0f, rightSize, 0.0f, 0.0f);
				anim0.setDuration(1500L);
				// Fill-after keeps both doors at their open offsets once the animation ends.
				anim0.setFillAfter(true);
				anim1.setDuration(1500L);
				anim1.setFillAfter(true);
				imgLeftDoor.setAnimation(anim0);
				imgRightDoor.setAnimation(anim1);
			} else if (2 == stage) { // 店舗拡大・フェードアウト
				stage = 3;
				AnimationSet animSet = new AnimationSet(true);
				animSet.setDuration(1500L);
				animSet.setFillAfter(true);
				// Scales from 1.0 to 1.4 around the image centre while the alpha animation fades
				// it to 0, both over the set's 1500 ms.
				Animation anim0 = new ScaleAnimation(1.0f, 1.4f, 1.0f, 1.4f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); //店舗イラスト拡大アニメーション
				Animation anim1 = new AlphaAnimation(1.0f, 0.0f); //店舗イラスト透明アニメーション
				animSet.addAnimation(anim0);
				animSet.addAnimation(anim1);
				ImageView imgShop = (ImageView)findViewById(R.id.imgShop);
				imgShop.startAnimation(animSet);
			} else {
				if (3 == stage) {
					Intent intent = new Intent(SplashActivity.this, TopActivity.class);
					startActivity(intent);
					finish();
				}
				// Returning here skips the repost, which ends the chain.
				return;
			}
			//再描画まで待機
			handler.postDelayed(stepTask, 1500L);
		}
	}

}
