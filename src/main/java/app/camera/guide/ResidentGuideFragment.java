/*
 * Shows the resident card shooting notes in portrait, sets the header title, and swaps the step
 * bar image when the stored title is ME02. Its next button starts ResidentCameraActivity for a
 * result under request code 3.
 */
package app.camera.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.state.AppReset;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraGuideActivity;
import jp.co.solsanex.changeprocedure.activity.ResidentCameraActivity;
import jp.co.solsanex.openaccount.R;

/**
 * Guide shown before the resident card capture. While it is shown, the header back button is
 * hidden and back is disabled; onStop() restores both.
 */
public class ResidentGuideFragment extends Fragment {
    public static final String TAG = ResidentGuideFragment.class.getSimpleName();

    public static Fragment newInstance() {
        return new ResidentGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_guide_resident_card_shotting_note, container, false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // All wiring lives in onStart, so it re-runs whenever the fragment becomes visible again
        // and hides back again after onStop restored it.
        AppReset storeState = BaseActivity.getState();

        BaseActivity activity = (BaseActivity) getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // タイトル変更
        TextView title = (TextView)activity.findViewById( R.id.txtHeadTitle );
        title.setText(activity.getString(R.string.head_title_resident_guide));

        // equals is called on getTitle(), so that title must not be null here.
        if ( storeState.getTitle().equals("ME02") ) {
            ImageView view = (ImageView) activity.findViewById(R.id.stepbar);
            view.setImageResource( R.drawable.stepbar_c06 );
        }

        Button btnNext = (Button) activity.findViewById(R.id.next_btn);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent( activity, ResidentCameraActivity.class);
                // The result for request code 3 is delivered to the hosting activity, not to this
                // fragment.
                activity.startActivityForResult(intent, 3);
            }
        });

        activity.findViewById(R.id.btnHeadBack).setVisibility(View.GONE);
        ((CameraGuideActivity) activity).setBackEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity act = getActivity();
        // getActivity() is null once detached, and the restore is then skipped; the cast below
        // requires a CameraGuideActivity host.
        if ( act != null ) {
            act.findViewById(R.id.btnHeadBack).setVisibility(View.VISIBLE);
            ((CameraGuideActivity) act).setBackEnabled(true);
        }
    }
}
