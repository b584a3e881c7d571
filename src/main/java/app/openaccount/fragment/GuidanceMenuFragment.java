/*
 * Shows the guidance menu screen, whose two buttons open GuidanceWebFragment with page 1 for app
 * usage or page 2 for license information. onCreateView inflates the layout, onStart sets the
 * shared header and click handlers through the host BaseActivity, and onResume logs a screen view
 * with fixed analytics values.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class GuidanceMenuFragment extends Fragment {
    public static Fragment newInstance() {
        Fragment frg = new GuidanceMenuFragment();
        // An empty Bundle is set, since this screen takes no parameters.
        frg.setArguments(new Bundle());
        return frg;
    }

    @Override
    public void onResume() {
        // ----- Analytics開始
        super.onResume();
        
        Bundle bundleScreenData = new Bundle();
        // The type "00", id "0-4" and name are fixed for this screen and are logged on every
        // resume.
        bundleScreenData.putString("screen_type", "00");
        bundleScreenData.putString("screen_id", "0-4");
        bundleScreenData.putString("screen_name", "ガイダンス");
        AnalyticsHelper.logScreenView(bundleScreenData);
        // ----- Analytics終了
    }

    @Override
    public void onStart() {
        super.onStart();

        // The host activity must be a BaseActivity, or the cast throws; both click handlers keep
        // this reference.
        final BaseActivity self = (BaseActivity)getActivity();

        // 情報領域
        ((ImageView)self.findViewById(R.id.imgHeadBkg)).setImageResource(R.drawable.head_bg);
        // The header title and back button are made visible on every onStart() call.
        TextView tv = (TextView)self.findViewById(R.id.txtHeadTitle);
        tv.setText(R.string.head_title_ID_04);
        tv.setVisibility(View.VISIBLE);
        ((Button)self.findViewById(R.id.btnHeadBack)).setVisibility(View.VISIBLE);

        // アプリの使い方ボタン
        self.findViewById(R.id.btnGuidanceMenuApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes only its page number, with true as the second argument to
                // showFragment in both cases.
                self.showFragment(GuidanceWebFragment.newInstance(1), true);
            }
        });

        // ライセンス情報ボタン
        self.findViewById(R.id.btnGuidanceMenuLicense).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.showFragment(GuidanceWebFragment.newInstance(2), true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_guidance_menu, container, false);
    }

}
