/*
 * Completion screen. Its home button returns to MainActivity. When the stored "storeRatingOAFlag"
 * preference is "1", it requests the in-app review flow one second after setup. On every resume it
 * logs an analytics screen view whose type and id come from the launching intent's extras.
 */
package jp.co.solsanex.openaccount.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.View;

import com.google.android.play.core.review.ReviewInfo;

import com.google.android.play.core.tasks.Task;

import app.account.form.SharedPrefs;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;

public class CompleteActivity extends BaseActivity {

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

		// A restored instance also goes back to splash rather than rebuilding the screen.
		if (savedInstanceState != null) {
			restartToSplash();
			return;
		}

		setContentView(R.layout.act_complete);

        // メイン遷移ボタンのリスナー登録
        View btnHome = findViewById(R.id.btnHome);
        btnHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens MainActivity and finishes, so the completion screen is not left in the
                // task.
                Intent i = new Intent(CompleteActivity.this,
                        MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        // アプリのストア評価の獲得を提案するAPI
        if(SharedPrefs.getStringPref(this, "storeRatingOAFlag", "0").equals("1")){
            // The Handler is on the main looper, so the review request runs on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            // The delay is 1000 ms, counted from the end of onCreate.
            handler.postDelayed(new Runnable(){
                public void run(){
                    final com.google.android.play.core.review.ReviewManager reviewManager = com.google.android.play.core.review.ReviewManagerFactory.create(CompleteActivity.this);
                    reviewManager.requestReviewFlow().addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(final Task<ReviewInfo> task) {
                            // Only a successful request yields a ReviewInfo to launch; a failed
                            // request is ignored.
                            if(task.isSuccessful()){
                                // レビューのためのフローを起動
                                final ReviewInfo reviewInfo = task.getResult();
                                // The completion listener is empty, so the review outcome is not
                                // used.
                                reviewManager.launchReviewFlow(CompleteActivity.this, reviewInfo).addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(final Task<Void> task) {
                                    }
                                });
                            }
                        }
                    });
                }
            }, 1000);
        }
	}

    @Override
    public void onResume(){
        super.onResume();

        // 申込区分 初期設定
        String applyType        = getIntent().getStringExtra("apply_type");
        // Defaults to false when the extra is absent.
        Boolean certificateFlg  = getIntent().getBooleanExtra("certificate_auth_flg", false);

        Bundle screenParam = new Bundle();
        String screenId = "";
        // "entry_work" with the certificate flag maps to "04"/"4-15", "entry_work" alone maps to
        // "02"/"2-15", and anything else, including a missing extra, maps to "01"/"1-15".
        if ("entry_work".equals(applyType)) {
            if (certificateFlg) {
                screenParam.putString("screen_type", "04");
                screenId = "4-15";
            } else {
                screenParam.putString("screen_type", "02");
                screenId = "2-15";
            }
        } else {
            screenParam.putString("screen_type", "01");
            screenId = "1-15";
        }
        screenParam.putString("screen_id", screenId);
        screenParam.putString("screen_name", "完了画面");
        // Because this runs in onResume, each return to the screen logs another view.
        AnalyticsHelper.logScreenView(screenParam);
    }

}
