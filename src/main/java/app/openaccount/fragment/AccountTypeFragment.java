/*
 * Lets the user choose between a general account application and a workplace one. onStart takes
 * the shared session from BaseActivity, shows the header title and back button, and wires the two
 * choice buttons. Each button starts a new application: it wipes the stored form values, marks the
 * session as not updated, clears the activity's history and records the choice under
 * "conf_applyType". The general choice then opens ConsentFragment and the workplace choice opens
 * WorkIdLoginFragment. onResume logs a screen view each time the fragment comes to the front.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.OpenAccountActivity;

public class AccountTypeFragment extends Fragment {
    private DocumentSession store = null;

    /**
     * Gives the fragment an empty arguments bundle, so getArguments() is non-null even though
     * nothing is passed.
     */
    public static Fragment newInstance() {
        Fragment f = new AccountTypeFragment();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("screen_type", "00");
        bundle.putString("screen_id", "0-2");
        bundle.putString("screen_name", "開設口座選択画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        final OpenAccountActivity activity = (OpenAccountActivity) getActivity();
        // The click handlers below read this field rather than a local, so it must be set before
        // either button can be pressed.
        this.store = BaseActivity.getSession();

        TextView txtHeadTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_02);
        txtHeadTitle.setVisibility(View.VISIBLE);

        Button btnHeadBack = (Button) activity.findViewById(R.id.btnHeadBack);
        btnHeadBack.setVisibility(View.VISIBLE);

        activity.findViewById(R.id.btnOpAccountSelectGeneral).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset has to come before putFormValue: clearing afterwards would wipe the
                // apply type just chosen.
                store.clearFormValues();
                store.setUpdated(false);
                activity.clearHistory();

                // JobInfoFragment reads this key to pick its analytics screen type and to decide
                // whether the student text is shown.
                store.putFormValue("conf_applyType", "entry_general");
                activity.showFragment(ConsentFragment.newInstance(), true);
            }
        });

        activity.findViewById(R.id.btnOpAccountSelectWork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                store.clearFormValues();
                store.setUpdated(false);
                activity.clearHistory();

                // 「職域の開設」の時に登録情報に"conf_applyType"と"entry_work"をセット。
                store.putFormValue("conf_applyType", "entry_work");
                activity.showFragment(WorkIdLoginFragment.newInstance(), true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_home_menu, container, false);
    }
}
