/*
 * Shows a captured bitmap full-screen in landscape with a header title and a footer message.
 * Tapping the header's next button finishes the activity with RESULT_OK. newInstance puts the
 * bitmap in the arguments, onCreate moves it into previewBitmap and removes it from the bundle,
 * and onStart draws it. onCreateView forces landscape and hides the status bar, and onStart hides
 * the header layout. onDestroyView and onDestroy show the header again, and onDestroy also brings
 * back the status bar.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class ShotPreviewFragment2 extends Fragment {
	/**
	 * Assigned in onStart. The destroy callbacks check it for null, because they can run without
	 * onStart having run.
	 */
	private BaseActivity activity=null;
	/**
	 * Filled in onCreate from the arguments and drawn in onStart.
	 */
	private Bitmap previewBitmap=null;

	// 遷移時に画像を渡す。
	public static Fragment newInstance(Bitmap inBitmap) {
		Fragment fragment=new ShotPreviewFragment2();
		Bundle args= new Bundle();
		// This key must match the one onCreate reads and then removes.
		args.putParcelable("BitmapImage",inBitmap);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onDestroy() {
		// Brings back the header and status bar hidden in onStart() and onCreateView. This is skipped
		// when onStart() never set the activity.
		if(activity!=null){
			activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
			if(android.os.Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
				WindowInsetsController controller = activity.getWindow().getInsetsController();
				if(controller != null) {
					controller.show(WindowInsets.Type.statusBars());
				}
			} else {
				activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		super.onDestroy();
	}
	@Override
	public void onDestroyView() {


		super.onDestroyView();
		// onDestroyView can run without onDestroy, for a fragment kept on the back stack, so the
		// header is restored here as well.
		if(activity!=null) {
			activity.findViewById(R.id.lytHead)
					.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Bundle b = new Bundle();
		// Logs the view on each resume with a fixed screen type, id and name.
		b.putString("screen_type" ,"04");
		b.putString("screen_id", "CF-3");
		b.putString("screen_name", "同意書撮影確認画面");
		AnalyticsHelper.logScreenView(b);
	}
	@Override
	public void onStart() {

		super.onStart();

		activity = (BaseActivity)getActivity();
		// The header is hidden so the preview can use the whole screen. onDestroy() and onDestroyView() make it
		// visible again.
		activity.findViewById(R.id.lytHead).setVisibility(View.GONE);
		final ImageView pictImage=(ImageView)activity.findViewById(R.id.imgShotPreview);
		// The bitmap comes from onCreate; FIT_XY then stretches it to the view's bounds without
		// keeping its aspect ratio.
		pictImage.setImageBitmap(previewBitmap);
		pictImage.setAdjustViewBounds(true);
		TextView headText=(TextView)activity.findViewById(R.id.txtShotPreviewHeadTitle);
		TextView testtext=(TextView)activity.findViewById(R.id.txtShotPreviewFoootMsg);
		pictImage.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
		headText.setText(R.string.head_title_ID_410_2);
		testtext.setText(R.string.ID_410_2_msg);
		// アクションボタン設定、次へ飛ぶようにする。
		activity.findViewById(R.id.btnHeadNext).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {


						// 終了、呼び出し元に処理を戻す
						Intent intent=new Intent();
						Bundle b=new Bundle();

						intent.putExtras(b);
						activity.setResult(Activity.RESULT_OK,intent);
						activity.finish();
					}
				});
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		// Landscape is requested before the view is inflated, each time the view is created.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// 全画面(ステータスバー非表示)にする
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// On API 30 and above the status bar is hidden through the insets controller; older
			// versions use the fullscreen window flag, which onDestroy clears.
			WindowInsetsController controller = getActivity().getWindow().getInsetsController();
			if(controller != null) {
				controller.hide(WindowInsets.Type.statusBars());
			}
		} else {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		return inflater.inflate(R.layout.frg_shot_preview,
				container, false);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {

		super.onConfigurationChanged(conf);

	}


	@Override
	public void onCreate(Bundle inData) {

		super.onCreate(inData);

		// 引数の取得
		Bundle args = getArguments();
		// The fragment must come from newInstance; otherwise getArguments() returns null and this
		// line throws.
		Parcelable param=args.getParcelable("BitmapImage");
		// The bundle entry is removed once read, so the arguments no longer hold the bitmap.
		previewBitmap = (Bitmap)param;
		// パラメータは伝達したら削除
		getArguments().remove("BitmapImage");

	}
}
