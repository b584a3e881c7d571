/*
 * Hands the my-number back capture off to CameraActivity. onStart locks portrait, sets the title,
 * swaps the step bar image when the state title is ME01, and makes next_btn start CameraActivity
 * with is_my_number_back set to true and request code 3. The host must be a CameraGuideActivity,
 * since both onStart and onStop cast to it.
 */
package app.camera.guide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.state.AppReset;
import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraActivity;
import jp.co.solsanex.changeprocedure.activity.CameraGuideActivity;
import jp.co.solsanex.openaccount.R;

/**
 * Note screen shown before the my-number back capture. While it is displayed, the header back
 * button is hidden and disabled, and onStop() restores both.
 */
public class MyNumberBackGuideShootingNoteFragment extends Fragment {
    public static final String TAG = MyNumberBackGuideShootingNoteFragment.class.getSimpleName();

    private BaseActivity activity;

    public static Fragment newInstance() {
        return new MyNumberBackGuideShootingNoteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_guide_my_number_back_shotting_note, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppReset state = BaseActivity.getState();

        activity = (BaseActivity) this.getActivity();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView title = activity.findViewById(R.id.txtHeadTitle);
        title.setText(activity.getString(R.string.head_title_mynumber_back_guide_shotting));

        // getTitle must not return null here or equals throws; any value other than ME01 keeps the
        // layout's step bar image.
        if(state.getTitle().equals("ME01")){
            ImageView img = activity.findViewById(R.id.stepbar);
            img.setImageResource(R.drawable.stepbar_a05);
        }


        activity.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch CameraActivity with extra Boolean
                Intent i = new Intent(activity, CameraActivity.class);
                i.putExtra("is_my_number_back", true);
                // Request code 3 differs from the code 2 that MyNumberFrontGuideFragment uses when
                // it launches the same activity.
                activity.startActivityForResult(i, 3);
            }
        });

        activity.findViewById(R.id.btnHeadBack).setVisibility(View.GONE);

        ((CameraGuideActivity)activity).setBackEnabled(false);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the current activity rather than the field and checks it for null, since the
        // fragment may already be detached when it stops.
        Activity activity = this.getActivity();
        if( activity != null ) {
            activity.findViewById(R.id.btnHeadBack).setVisibility(View.VISIBLE);
            ((CameraGuideActivity)activity).setBackEnabled(true);
        }
    }
}
