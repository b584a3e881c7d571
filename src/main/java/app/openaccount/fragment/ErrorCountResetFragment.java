package app.openaccount.fragment;

import androidx.fragment.app.Fragment;

import app.account.form.SharedPrefs;

/**
 * 画面表示時に送信/マピオンのエラー回数をリセットするためのカラ画面.
 */
public class ErrorCountResetFragment extends Fragment {

    /**
     * Both onStart and onStop zero the two counters, so they are reset whichever of the two runs.
     */
    @Override
    public void onStart() {
        super.onStart();

        // リセットする
        SharedPrefs.putIntPref(getActivity(), "sendErrorCount", 0);
        SharedPrefs.putIntPref(getActivity(), "mapionErrorCount", 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // リセットする
        SharedPrefs.putIntPref(getActivity(), "sendErrorCount", 0);
        SharedPrefs.putIntPref(getActivity(), "mapionErrorCount", 0);
    }

}
