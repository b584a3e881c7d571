/*
 * Home screen. A fresh start launches an AccountInfoTask, makes sure a storage directory exists
 * and shows HomeFragment as the root. Each window focus change records the header height in a
 * static field that BaseActivity.getHeadHeight returns. BaseActivity's onRestart and onStop skip
 * their submitted-state and timeout handling for this class.
 */
package jp.co.solsanex.openaccount.activity;

import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import app.openaccount.fragment.HomeFragment;
import app.cache.loader.AccountInfoTask;

import jp.co.solsanex.common.storage.FileStorage;
import jp.co.solsanex.openaccount.R;

public class MainActivity extends BaseActivity {

    /**
     * Kept so that onDestroy can cancel a still-running load.
     */
    private AccountInfoTask loader = null;

    // 見出しエリアの高さ
    private static int headHeight = 0;

    public boolean enabled = true;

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
			// 環境変更等で、強制的にスプラッシュへ遷移
			restartToSplash();
			return;
		}
		loader = new AccountInfoTask(this);
		// The task is started before the layout is set and is given an empty string argument.
		loader.execute("");
		setContentView(R.layout.act_main);

		FileStorage.ensureTsphDir(this);

		HomeFragment homeFragment = (HomeFragment) HomeFragment.newInstance();
		showFragment(homeFragment, true);
	}

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only a load that is not already cancelled, then drops the reference.
        if (loader != null && !loader.isCancelled()) {
            loader.cancel();
            loader = null;
        }
    }


    /**
     * Viewのイベント取得
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        super.onWindowFocusChanged(hasFocus);
        // Measured on focus change, when the layout has real sizes; the layout must contain
        // lytHead or this call throws.
        headHeight = findViewById(R.id.lytHead).getHeight();

    }

    public static int getHeadHeight() {
        return headHeight;
    }
}
