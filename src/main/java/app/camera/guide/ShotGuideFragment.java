/*
 * Shows a shooting guide in portrait, makes the header back button visible and sets the title. Its
 * capture button starts CameraActivity for a result under request code 2.
 */
package app.camera.guide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraActivity;
import jp.co.solsanex.openaccount.R;

public class ShotGuideFragment extends Fragment {
    public static final String TAG = ShotGuideFragment.class.getSimpleName();
    /**
     * Assigned in each onStart() and read later by the click listener, so it always refers to the
     * host of the latest start.
     */
    private BaseActivity activity;

    public static Fragment newInstance() {
        return new ShotGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frg_guide_procedure_shotting, container, false );
    }

    @Override
    public void onStart()
    {
        super.onStart();

        activity = (BaseActivity)getActivity();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button btnBack = (Button)activity.findViewById(R.id.btnHeadBack) ;
        // Made visible explicitly because ResidentGuideFragment hides a view with this same id
        // while it is shown.
        btnBack.setVisibility(View.VISIBLE);

        // タイトル変更
        TextView title = (TextView)activity.findViewById( R.id.txtHeadTitle );
        title.setText(activity.getString(R.string.head_title_license_front_guide_shotting));

        View btnNext = activity.findViewById(R.id.btnID623Capture) ;
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CameraActivity.class);
                // The result for request code 2 goes to the hosting activity's onActivityResult,
                // not to this fragment.
                activity.startActivityForResult(intent, 2);
            }
        });
    }
}
