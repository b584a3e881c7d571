/*
 * Shows the portrait explanation screen that comes before the consent photo. onStart restores
 * portrait orientation, sets the header title and wires the next button to open
 * CameraConsentFragment; onResume logs the screen view as CF-1.
 */
package app.openaccount.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/**
 * 同意書撮影の説明画面.
 */
public class ConsentGuideFragment extends Fragment {

    public static Fragment newInstance() {
        Fragment fragment = new ConsentGuideFragment();
        // An empty arguments bundle; nothing is read back from it.
        fragment.setArguments(new Bundle());

        return fragment;
    }

    public ConsentGuideFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // 画面遷移ログ記録
        Bundle extra = new Bundle();
        extra.putString("screen_type", "04");
        extra.putString("screen_id", "CF-1");
        extra.putString("screen_name", "\u540c\u610f\u66f8\u64ae\u5f71\u8aac\u660e\u753b\u9762");
        AnalyticsHelper.logScreenView(extra);

    }

    @Override
    public void onStart() {
        super.onStart();

        BaseActivity activity = (BaseActivity) getActivity();
        // CameraConsentFragment switches to landscape, so this screen sets portrait again each
        // time onStart runs.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView txtView = activity.findViewById(R.id.txtHeadTitle);
        txtView.setText(R.string.head_title_ID_49);

        View btnNext = activity.findViewById(R.id.btnID49Next);
        // A new listener is set on each onStart and replaces the previous one, so only one is
        // active.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(CameraConsentFragment.newInstance(), true);
            }

        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the button wiring is done in onStart through the activity.
        return inflater.inflate(R.layout.frg_guide_consent_shotting, container, false);
    }

}
