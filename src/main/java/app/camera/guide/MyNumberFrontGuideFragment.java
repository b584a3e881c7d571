/*
 * Front my-number guide screen: onActivityCreated stores the host and sets the header title, and
 * onStart wires btn_capture to start CameraActivity with request code 2 and no extras. Because
 * onActivityCreated runs before onStart, activity is set by the time the listener is attached.
 */
package app.camera.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.changeprocedure.activity.CameraActivity;
import jp.co.solsanex.openaccount.R;

public class MyNumberFrontGuideFragment extends Fragment {
    BaseActivity activity;

    public static Fragment newInstance() {
        return new MyNumberFrontGuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_change_procedure_my_number_guide, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) this.getActivity();
        TextView title = activity.findViewById(R.id.txtHeadTitle);
        title.setText(activity.getString(R.string.head_title_mynumber_front_guide_shotting));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        activity.findViewById(R.id.btn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch CameraActivity
                Intent i = new Intent(activity, CameraActivity.class);
                // Unlike the back capture's launch, this one adds no is_my_number_back extra and
                // uses request code 2 instead of 3.
                activity.startActivityForResult(i, 2);
             }
        });
    }
}
