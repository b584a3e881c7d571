/*
 * Shows the menu for choosing how to search for a branch, with two buttons that each push a
 * different search screen through SearchShopActivity. onStart() sets the header title and wires
 * both buttons. onResume() logs a screen view whose ids depend on the apply type stored in the
 * session.
 */
package app.openaccount.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.SearchShopActivity;

public class ShopSearchMenuFragment extends Fragment {
    /**
     * The arguments bundle is left empty; nothing in this fragment reads it.
     */
    public static Fragment newInstance() {
        Fragment fragment = new ShopSearchMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        DocumentSession session = BaseActivity.getSession();
        String conf_applyType = session.getFormValue("conf_applyType");

        // Set up Analytics
        String screenId = null;
        String screenType = null;
        Bundle bundle = new Bundle();
        // "entry_work" gives id "B4-1" and type "04" for a special company, or "B2-1" and "02"
        // otherwise. Any other apply type, null included, gives "B1-1" and "01".
        if ("entry_work".equals(conf_applyType)) {
            if (((BaseActivity) getActivity()).isSpecialCompany(session) == true) {
                screenId = "B4-1";
                screenType = "04";
            } else {
                screenId = "B2-1";
                screenType = "02";
            }
        } else {
            screenId = "B1-1";
            screenType = "01";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_type", screenType);
        bundle.putString("screen_name", "開設店舗検索条件指定画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast throws unless the host is SearchShopActivity, whose showFragment the buttons
        // call.
        final SearchShopActivity activity = (SearchShopActivity) getActivity();

        TextView txtTitle = (TextView) activity.findViewById(R.id.txtHeadTitle);
        txtTitle.setText(R.string.head_title_ID_113);

        View btnSearchShopName = activity.findViewById(R.id.btnSearchShopName);
        btnSearchShopName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 次画面へ
                Fragment nextFragment = ShopNameSearchFragment.newInstance();
                // A new search fragment is created on each tap, so no state from an earlier visit
                // to that screen is carried over.
                activity.showFragment(nextFragment, true);
            }
        });

        View btnSearchArea = activity.findViewById(R.id.btnSearchArea);
        btnSearchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 次画面へ
                Fragment nextFragment = ShopStateFragment.newInstance();
                activity.showFragment(nextFragment, true);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to container; onStart() finds the buttons through the
        // activity after the view is added.
        View view = inflater.inflate(R.layout.frg_search_shop_menu, container, false);

        return view;
    }
}
