/*
 * Drives the syllabary-index shop search: each character button starts a search by its tag.
 * onStart() sets the header and registers this fragment as the click listener for every syllabary
 * button. onClick() stops with a dialog when there is no network. Otherwise it reads the
 * "mapionErrorCount" preference: at 3 or more it finishes the host SearchShopActivity with
 * RESULT_OK, and below that it asks the activity to search. onResume() logs a screen view whose
 * type and id depend on the apply type in the session.
 */
package app.openaccount.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.openaccount.dialog.SimpleDialogFragment;
import app.account.form.SharedPrefs;
import app.document.model.DocumentSession;
import jp.co.solsanex.common.storage.AnalyticsHelper;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;
import jp.co.solsanex.openaccount.activity.SearchShopActivity;

/**
 * ShopNameSearchFragment
 */
public class ShopNameSearchFragment extends ErrorCountResetFragment implements View.OnClickListener {

    /**
     * Only assigned in onStart(), so onClick relies on onStart() having run before any button is tapped.
     */
    private SearchShopActivity activity = null;


    /**
     * Returns a new instance with an empty arguments Bundle; the fragment reads no arguments.
     */
    public static Fragment newInstance() {
        Fragment frg = new ShopNameSearchFragment();
        Bundle arguments = new Bundle();
        frg.setArguments(arguments);
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_search_shop_name, container, false);

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // Stored in the field so onClick() can use it; the host must be a SearchShopActivity or
        // the cast throws.
        activity = (SearchShopActivity) getActivity();

        TextView txtHeadTitle = activity.findViewById(R.id.txtHeadTitle);
        txtHeadTitle.setText(R.string.head_title_ID_113);

        // 50音ボタンのクリック設定
        activity.findViewById(R.id.btnA).setOnClickListener(this);
        activity.findViewById(R.id.btnI).setOnClickListener(this);
        activity.findViewById(R.id.btnU).setOnClickListener(this);
        activity.findViewById(R.id.btnE).setOnClickListener(this);
        activity.findViewById(R.id.btnO).setOnClickListener(this);
        activity.findViewById(R.id.btnKA).setOnClickListener(this);
        activity.findViewById(R.id.btnKI).setOnClickListener(this);
        activity.findViewById(R.id.btnKU).setOnClickListener(this);
        activity.findViewById(R.id.btnKE).setOnClickListener(this);
        activity.findViewById(R.id.btnKO).setOnClickListener(this);
        activity.findViewById(R.id.btnSA).setOnClickListener(this);
        activity.findViewById(R.id.btnSI).setOnClickListener(this);
        activity.findViewById(R.id.btnSU).setOnClickListener(this);
        activity.findViewById(R.id.btnSE).setOnClickListener(this);
        activity.findViewById(R.id.btnSO).setOnClickListener(this);
        activity.findViewById(R.id.btnTA).setOnClickListener(this);
        activity.findViewById(R.id.btnTI).setOnClickListener(this);
        activity.findViewById(R.id.btnTU).setOnClickListener(this);
        activity.findViewById(R.id.btnTE).setOnClickListener(this);
        activity.findViewById(R.id.btnTO).setOnClickListener(this);
        activity.findViewById(R.id.btnNA).setOnClickListener(this);
        activity.findViewById(R.id.btnNI).setOnClickListener(this);
        activity.findViewById(R.id.btnNU).setOnClickListener(this);
        activity.findViewById(R.id.btnNE).setOnClickListener(this);
        activity.findViewById(R.id.btnNO).setOnClickListener(this);
        activity.findViewById(R.id.btnHA).setOnClickListener(this);
        activity.findViewById(R.id.btnHI).setOnClickListener(this);
        activity.findViewById(R.id.btnHU).setOnClickListener(this);
        activity.findViewById(R.id.btnHE).setOnClickListener(this);
        activity.findViewById(R.id.btnHO).setOnClickListener(this);
        activity.findViewById(R.id.btnMA).setOnClickListener(this);
        activity.findViewById(R.id.btnMI).setOnClickListener(this);
        activity.findViewById(R.id.btnMU).setOnClickListener(this);
        activity.findViewById(R.id.btnME).setOnClickListener(this);
        activity.findViewById(R.id.btnMO).setOnClickListener(this);
        activity.findViewById(R.id.btnYA).setOnClickListener(this);
        activity.findViewById(R.id.btnYU).setOnClickListener(this);
        activity.findViewById(R.id.btnYO).setOnClickListener(this);
        activity.findViewById(R.id.btnRA).setOnClickListener(this);
        activity.findViewById(R.id.btnRI).setOnClickListener(this);
        activity.findViewById(R.id.btnRU).setOnClickListener(this);
        activity.findViewById(R.id.btnRE).setOnClickListener(this);
        activity.findViewById(R.id.btnRO).setOnClickListener(this);
        activity.findViewById(R.id.btnWA).setOnClickListener(this);
        activity.findViewById(R.id.btnWO).setOnClickListener(this);
        activity.findViewById(R.id.btnNN).setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Screen ids by case: "entry_work" with a special company gives type "04" and "B4-1-1",
        // other "entry_work" gives "02" and "B2-1-1", and any other apply type, null included,
        // gives "01" and "B1-1-1".
        DocumentSession session = BaseActivity.getSession();
        String groupi = session.getFormValue("conf_applyType");
        Bundle bundle = new Bundle();
        String screenId;
        if ("entry_work".equals(groupi)) {
            BaseActivity base = (BaseActivity) getActivity();
            if(base.isSpecialCompany(session)) {
                bundle.putString("screen_type", "04");
                screenId = "B4-1-1";
            } else {
                bundle.putString("screen_type", "02");
                screenId = "B2-1-1";
            }
        } else {
            bundle.putString("screen_type", "01");
            screenId = "B1-1-1";
        }
        bundle.putString("screen_id", screenId);
        bundle.putString("screen_name", "50音一覧検索画面");
        AnalyticsHelper.logScreenView(bundle);
    }

    @Override
    public void onClick(View v)
    {
        /* ネットワークチェック */
        if (!activity.isNetworkAvailable()) {
            SimpleDialogFragment frg = SimpleDialogFragment.newInstance(getString(R.string.cmn_dlg_network_err_title), getString(R.string.cmn_dlg_network_err_msg));
            frg.setListener(new SimpleDialogFragment.OkListener() {
                @Override
                public void onOk() {
                    // NOP
                }
            });
            activity.showDialogWithTag(frg, "SingleDialogFragment");
            return;
        }
        /* mapionのエラーが3回以上なら結果を返して画面を終了 */
        int mapionCount = SharedPrefs.getIntPref(activity, "mapionErrorCount");
        // The condition holds when the count is 3 or more: a count of 2 still searches, while 3
        // finishes the screen.
        if (!(3 > mapionCount)) {
            // The result intent carries no extras, so the caller learns only that the screen ended
            // with RESULT_OK.
            Intent resultIntent = new Intent();
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        }
        else {
            // The tapped button's tag becomes the search key; a button without a tag would throw
            // here.
            activity.searchByHeadChar( v.getTag().toString() );
        }
    }
}
