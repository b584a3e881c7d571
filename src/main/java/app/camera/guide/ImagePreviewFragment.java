/*
 * Shows the front and back images held in the shared state, one at a time, with prev and next
 * buttons to switch between them. The header's next button finishes the host activity with
 * RESULT_OK. onCreateView locks portrait and hides the status bar; onActivityCreated hides the
 * header, loads both bitmaps and wires the buttons; onDestroy shows the header and status bar
 * again.
 */
package app.camera.guide;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.state.AppReset;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.openaccount.R;

public class ImagePreviewFragment extends Fragment {
    private BaseActivity activity;
    /**
     * Read from getPhoto; when it is null, first_image keeps whatever the layout gives it.
     */
    private Bitmap frontBitmap = null;
    /**
     * Read from getIconImage; when it is null, both switch buttons are hidden, so only one page
     * can be seen.
     */
    private Bitmap backBitmap = null;

    public static Fragment newInstance(){
        return new ImagePreviewFragment();
    }

    @Override
    public void onDestroy() {
        // activity is only assigned in onActivityCreated, so a fragment destroyed before that
        // skips the restore.
        if (activity != null) {
            activity.findViewById(R.id.lytHead).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.M) {
                final WindowInsetsController insetsController = activity.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                activity.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = getActivity().getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
            }
        }else{
            getActivity().getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        return inflater.inflate(R.layout.frg_multi_preview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        activity.findViewById(R.id.lytHead).setVisibility(View.GONE);

        AppReset state =  BaseActivity.getState();

        frontBitmap = state.getPhoto();
        backBitmap = state.getIconImage();

        ImageView img1 = activity.findViewById(R.id.first_image);
        ImageView img2 = activity.findViewById(R.id.second_image);
        if(frontBitmap != null) {
            img1.setImageBitmap(frontBitmap);
        }
        if(backBitmap != null) {
            img2.setImageBitmap(backBitmap);
        }


        Button prev = activity.findViewById(R.id.prev_preview);
        Button next = activity.findViewById(R.id.next_preview);
        // prev acts only while the second image is showing: it swaps back to the first, hides
        // itself and brings next back. The next handler below mirrors it, so after any switch only
        // one of the two buttons is visible.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(img2.getVisibility() == View.VISIBLE){
                    img1.setVisibility(View.VISIBLE);
                    img2.setVisibility(View.GONE);

                    prev.setEnabled(false);
                    prev.setVisibility(View.GONE);
                    next.setEnabled(true);
                    next.setVisibility(View.VISIBLE);
                }

            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(img1.getVisibility() == View.VISIBLE){
                    img1.setVisibility(View.GONE);
                    img2.setVisibility(View.VISIBLE);

                    next.setEnabled(false);
                    next.setVisibility(View.GONE);
                    prev.setEnabled(true);
                    prev.setVisibility(View.VISIBLE);
                }

            }
        });

        // With no back image neither button shows; otherwise only next is offered, which suits a
        // start on the first image, since next acts only while img1 is visible.
        if(backBitmap == null) {
            prev.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }else{
            prev.setVisibility(View.GONE);
            next.setEnabled(true);
            next.setVisibility(View.VISIBLE);
        }


        // The header next button ends the flow: the host activity reports RESULT_OK to its caller
        // and closes.
        activity.findViewById(R.id.btnHeadNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish here
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }
}
