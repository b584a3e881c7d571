/*
 * Guide screen shown before the license back photo: each onStart locks portrait, shows the header
 * back button, sets the title and wires the capture button. Pressing that button opens
 * CameraCaptureFragment with type 2 under that fragment's TAG, so the capture stores its crop
 * through setBanner and previews it with code 2.
 */
package app.camera.guide;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.openaccount.R;

public class LicenseBackGuideFragment extends Fragment {
    private BaseActivity activity;

    public static Fragment newInstance() {
        return new LicenseBackGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_guide_procedure_back_shotting, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // activity is fetched again on every start, and the click listener is attached again each
        // time, replacing the previous one.
        activity = (BaseActivity) this.getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.findViewById(R.id.btnHeadBack).setVisibility(View.VISIBLE);

        TextView title = activity.findViewById(R.id.txtHeadTitle);
        title.setText(activity.getString(R.string.head_title_license_back_guide_shotting));

        activity.findViewById(R.id.btnID628Capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragmentWithTag(CameraCaptureFragment.newInstance(2), CameraCaptureFragment.TAG, true);
            }
        });
    }
}
