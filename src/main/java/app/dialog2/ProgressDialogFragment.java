/*
 * Shows a titleless progress dialog with a transparent background, built from the
 * frg_dlg_progrress layout, that the back key cannot close. The dim_enable argument picks the
 * theme: true or absent uses the default dialog theme, and false uses TransparentProgress.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import app.web.AppLinkUtils;
import jp.co.solsanex.openaccount.R;

public class ProgressDialogFragment extends DialogFragment {


    /**
     * Passing false selects the TransparentProgress style in onCreateDialog; passing true behaves
     * like create().
     */
    public static ProgressDialogFragment createDimmable(boolean dimFlag) {

        ProgressDialogFragment dlg = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("dim_enable", dimFlag);
        dlg.setArguments(args);
        return dlg;
    }

    /**
     * Leaves dim_enable unset, so onCreateDialog reads its default of true.
     */
    public static ProgressDialogFragment create() {

        ProgressDialogFragment dlg = new ProgressDialogFragment();
        Bundle args = new Bundle();
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog progressDialog;
        boolean dimEnabled = getArguments().getBoolean("dim_enable", true);
        if (dimEnabled) {
            progressDialog = new Dialog(Objects.requireNonNull(getActivity()));
        } else {
            progressDialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.TransparentProgress);
        }
        Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // This is requested before setContentView, which Android requires for window features.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true consumes only the back key, so that key never cancels the dialog;
                // every other key goes on to default handling.
                return AppLinkUtils.intEquals(KeyEvent.KEYCODE_BACK, keyCode);
            }
        });

        progressDialog.setContentView(R.layout.frg_dlg_progrress);
        return progressDialog;
    }

}
