package app.camera.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.changeprocedure.activity.BaseActivity;
import jp.co.solsanex.openaccount.R;

/**
 * Note screen shown before the my-number front guide. Its next button pushes
 * MyNumberFrontGuideFragment.
 */
public class MyNumberFrontGuideShootingNoteFragment extends Fragment {
    BaseActivity activity;

    public static Fragment newInstance() {
        return new MyNumberFrontGuideShootingNoteFragment();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.frg_change_procedure_my_number_note_guide, container, false);
        return v;
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // The click handler set in T() dereferences activity, so activity must be assigned before
        // T() runs.
        activity = (BaseActivity) this.f();

        TextView title = activity.findViewById(R.id.txtHeadTitle);
        title.setText(activity.getString(R.string.head_title_mynumber_front_guide_shotting_note));
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }

    @Override
    public void T() {
        super.T();

        activity.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(MyNumberFrontGuideFragment.newInstance(), true);
            }
        });
    }
}
