/*
 * Note screen for the my-number front capture that leads to MyNumberFrontGuideFragment:
 * onActivityCreated stores the host and sets the header title, and onStart makes btn_next show
 * that guide screen.
 */
package app.camera.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.openaccount.R;

public class MyNumberFrontGuideShootingNoteFragment extends Fragment {
    BaseActivity activity;

    public static Fragment newInstance() {
        return new MyNumberFrontGuideShootingNoteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_change_procedure_my_number_note_guide, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click handler set in onStart() dereferences activity, so activity must be assigned before
        // onStart() runs.
        activity = (BaseActivity) this.getActivity();

        TextView title = activity.findViewById(R.id.txtHeadTitle);
        title.setText(activity.getString(R.string.head_title_mynumber_front_guide_shotting_note));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is attached again on every start. Each press builds a new
        // MyNumberFrontGuideFragment and passes true to showFragment, the same flag
        // CameraCaptureFragment passes when it shows ShotPreviewFragment.
        activity.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(MyNumberFrontGuideFragment.newInstance(), true);
            }
        });
    }
}
