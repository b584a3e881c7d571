/*
 * Shows one captured image for review, picked by the preview_type argument. Types 1 and 2 are the
 * license front and back, and 3 and 4 the my-number card front and back, each with its own title
 * and footer text. While shown, the window is portrait and fullscreen and the header is hidden.
 * The header next button opens LicenseBackGuideFragment after type 1; types 2 to 4 finish the
 * activity with RESULT_OK.
 */
package app.camera.guide;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.state.AppReset;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.openaccount.R;

/**
 * 撮影済み画像のプレビュー画面。
 */
public class ShotPreviewFragment extends Fragment {

    /**
     * Package-visible; assigned in onActivityCreated() and read by the click listeners and by
     * onDestroy().
     */
    BaseActivity activity;

    /**
     * The type goes into the arguments Bundle so it survives the framework recreating the
     * fragment, where a constructor parameter would be lost.
     */
    public static Fragment newInstance(final int previewType)
    {
        Fragment fragment = new ShotPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("preview_type",previewType);
        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The status bar is hidden here, and onActivityCreated() hides the header; onDestroy() shows both again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = getActivity().getWindow().getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        }
        else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return inflater.inflate( R.layout.frg_procedure_preview, container, false );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        activity = (BaseActivity) getActivity();
        activity.findViewById(R.id.lytHead).setVisibility(MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A);

        AppReset storeState = BaseActivity.getState();
        // getArguments() is only set by newInstance, so a fragment built any other way fails here.
        int previewType = getArguments().getInt("preview_type");

        View.OnClickListener clickListener;

        // タイトルヘッダ
        TextView reviewTitle = (TextView)activity.findViewById(R.id.txtShotPreviewHeadTitle);
        // 表示内容
        TextView txtContent = (TextView)activity.findViewById(R.id.txtShotPreviewFoootMsg);
        // プレビュー画像
        ImageView imgReviewPreview = (ImageView)activity.findViewById(R.id.imgShotPreview);
        // 進むボタン
        Button btnNext = (Button)activity.findViewById(R.id.btnHeadNext);

        // Each case shows a different stored bitmap: 1 getBackground, 2 getBanner, 3
        // getCoverImage, 4 getLogoImage.
        switch(previewType){
            case 1:   // 運転免許証表面
                // 画像表示
                imgReviewPreview.setImageBitmap(storeState.getBackground());
                // タイトル表示
                reviewTitle.setText(activity.getString(R.string.head_title_license_front_confirm));
                txtContent.setText(activity.getString(R.string.license_front_confirm_foot_msg));
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the front, the flow continues to the back guide in the same
                        // activity instead of finishing.
                        activity.showFragment( LicenseBackGuideFragment.newInstance(), true );
                    }
                };
                break;
            case 2:    // 運転免許証裏面
                // 画像表示
                imgReviewPreview.setImageBitmap(storeState.getBanner());
                // タイトル表示
                reviewTitle.setText(activity.getString(R.string.head_title_license_back_confirm));
                txtContent.setText(activity.getString(R.string.license_back_confirm_foot_msg));
                // Types 2 to 4 center the footer text; type 1 keeps the gravity from the layout.
                txtContent.setGravity(Gravity.CENTER_HORIZONTAL);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Ending with RESULT_OK passes the finished capture back to whoever
                        // started this activity for a result.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                };
                break;
            case 3: // マイナンバー表面
                // 画像表示
                imgReviewPreview.setImageBitmap(storeState.getCoverImage());
                // タイトル表示
                reviewTitle.setText(activity.getString(R.string.head_title_mynumber_front_confirm));
                txtContent.setText(activity.getString(R.string.my_number_confirm_foot_msg));
                txtContent.setGravity(Gravity.CENTER_HORIZONTAL);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                };
                break;
            case 4:  // マイナンバー裏面
                // 画像表示
                imgReviewPreview.setImageBitmap(storeState.getLogoImage());
                // タイトル表示
                reviewTitle.setText(activity.getString(R.string.head_title_mynumber_back_confirm));
                txtContent.setText(activity.getString(R.string.my_number_back_confirm_foot_msg));
                txtContent.setGravity(Gravity.CENTER_HORIZONTAL);
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                };
                break;
            // Any other type returns before setting a listener, leaving the image, texts and next
            // button as the layout defines them.
            default:
                return;
        }
        btnNext.setOnClickListener(clickListener);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Undoes onCreateView and onActivityCreated(): header visible, status bar shown. Nothing is restored if onActivityCreated()
     * never set activity.
     */
    @Override
    public void onDestroy() {
        // A null activity means onActivityCreated() never ran, so only the status bar hidden in
        // onCreateView stays as it was.
        if (activity != null) {
            activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
            if ( Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
                final WindowInsetsController controller = activity.getWindow().getInsetsController();
                if (controller != null) {
                    controller.show(WindowInsets.Type.statusBars());
                }
            }
            else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        super.onDestroy();
    }

}
