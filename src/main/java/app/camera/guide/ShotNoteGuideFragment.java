/*
 * Shows the shooting-notes guide in portrait with the header back button visible. Its next button
 * moves on to ShotGuideFragment, tagged with that fragment's TAG.
 */
package app.camera.guide;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.openaccount.R;

public class ShotNoteGuideFragment extends Fragment {
    public static Fragment newInstance() {
        return new ShotNoteGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.frg_guide_procedure_shotting_note, container, false );
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A local is enough because only the click listener uses it; since wiring happens in
        // onStart, it repeats on every return to this screen.
        BaseActivity activity = (BaseActivity)getActivity();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button btnBack = (Button)activity.findViewById(R.id.btnHeadBack) ;
        btnBack.setVisibility(View.VISIBLE );

        // タイトル変更
        TextView title = (TextView)activity.findViewById( R.id.txtHeadTitle );
        title.setText(activity.getString(R.string.head_title_license_front_guide_shotting_note));

        View btnNext = activity.findViewById(R.id.btnID622Next) ;
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragmentWithTag(ShotGuideFragment.newInstance(), ShotGuideFragment.TAG, true);
            }
        });

    }
}
