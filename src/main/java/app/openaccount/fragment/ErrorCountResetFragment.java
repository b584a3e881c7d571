package app.openaccount.fragment;

import androidx.fragment.app.Fragment;

import app.account.form.SharedPrefs;

/**
 * 画面表示時に送信/マピオンのエラー回数をリセットするためのカラ画面.
 */
public class ErrorCountResetFragment extends Fragment {

    /**
     * Both T and U zero the two counters, so they are reset whichever of the two runs.
     */
    @Override
    public void T() {
        super.T();

        // リセットする
        SharedPrefs.putIntPref(f(), "sendErrorCount", 0);
        SharedPrefs.putIntPref(f(), "mapionErrorCount", 0);
    }

    @Override
    public void U() {
        super.U();

        // リセットする
        SharedPrefs.putIntPref(f(), "sendErrorCount", 0);
        SharedPrefs.putIntPref(f(), "mapionErrorCount", 0);
    }

}
