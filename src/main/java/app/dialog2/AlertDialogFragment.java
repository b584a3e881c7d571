/*
 * Shows a modal alert whose title, message and button text travel in the fragment arguments, so
 * createAlert must build it. The single positive button calls the optional OkListener, and neither
 * the back key nor outside taps dismiss the dialog.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

import app.web.AppLinkUtils;

public class AlertDialogFragment extends DialogFragment {
    public interface OkListener {
        public void onOk();
    }

    /**
     * This listener lives only in this field, not in the arguments. A recreated instance has none
     * until setOkListener is called again, and until then a click only closes the dialog.
     */
    private OkListener okListener = null;


    /**
     * @param title       タイトル文字列
     * @param message     メッセージ文字列
     * @param buttonOkTxt OKボタン文字列
     */
    public static AlertDialogFragment createAlert(String title, String message, String buttonOkTxt) {


        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("buttonOkTxt", buttonOkTxt);

        AlertDialogFragment dlg = new AlertDialogFragment();
        dlg.setArguments(args);

        return dlg;
    }


    public void setOkListener(OkListener l) {
        okListener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder;
        AlertDialog dialog;


        builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(Objects.requireNonNull(getArguments()).getString("title"));
        // A null message throws here. Both <BR> and <br> become line breaks, so "Line1<br>Line2"
        // shows on two lines; other casings such as <Br> stay as text.
        builder.setMessage(Objects.requireNonNull(getArguments().getString("message")).replaceAll("<BR>", "\n").replaceAll("<br>", "\n"));

        builder.setPositiveButton(getArguments().getString("buttonOkTxt"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!AppLinkUtils.isNull(okListener)) {
                    okListener.onOk();

                }
            }
        });


        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);


        return dialog;

    }

}
