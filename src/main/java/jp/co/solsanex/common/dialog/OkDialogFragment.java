/*
 * Shows a one-button alert whose button label depends on an integer code, with a press forwarded
 * to OkListener.onOk. The code and texts are stored in the arguments by newInstance and read back
 * in onCreateDialog. The listener lives only in a field and must be set again after fragment
 * recreation.
 */
package jp.co.solsanex.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import jp.co.solsanex.openaccount.R;

public class OkDialogFragment extends DialogFragment {

    public static interface OkListener {
        public void onOk();
    }

    private OkListener listener = null;

    public OkDialogFragment() {}

    /**
     * Same as newInstance(title, message, 1), and code 1 falls into the switch default, giving the
     * system OK label.
     */
    public static OkDialogFragment newInstance(String msgtitle, String message) {
        OkDialogFragment frag = new OkDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", msgtitle);
        args.putString("message", message);
        args.putInt("button", 1);
        frag.setArguments(args);
        return frag;
    }

    public static OkDialogFragment newInstance(String msgtitle, String message, int button) {
        OkDialogFragment frag = new OkDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", msgtitle);
        args.putString("message", message);
        args.putInt("button", button);
        frag.setArguments(args);
        return frag;
    }

    public void setListener(OkListener l) {
        this.listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        // There is no default here, so a missing key yields 0, which also falls to the OK label.
        int buttonType = getArguments().getInt("button");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only an empty title omits the title; null is passed straight to setTitle.
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Code 2 uses the btn_home string and code 3 uses btnHome; any other value, such as 0, 1
        // or 7, uses the system OK text. Every branch calls the same onOk.
        switch (buttonType){
            case 2:
                builder.setPositiveButton(getString(R.string.btn_home),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) listener.onOk();
                            }
                        });
                break;
            case 3:
                builder.setPositiveButton(getString(R.string.btnHome),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) listener.onOk();
                            }
                        });
                break;
            default:
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (listener != null) listener.onOk();
                            }
                        });
                break;
        }

        AlertDialog dialog = builder.create();
        // Taps outside are ignored, but Back can still cancel the dialog, and that does not call
        // the listener.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
