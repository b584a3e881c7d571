/*
 * Builds a standard alert dialog whose buttons are chosen by bit flags in buttonType, and forwards
 * button presses and the back key to an OptionListener. newInstance puts the title, message and
 * flags in the arguments, and onCreateDialog reads them back. The listener is set separately and
 * is not saved.
 */
package app.openaccount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import jp.co.solsanex.openaccount.R;

public class OptionDialogFragment extends DialogFragment {

    public interface OptionListener {
        void onPositive();
        void onBack();
        void onNegative();
    }

    private OptionListener listener = null;

    public OptionDialogFragment() {
        super();
    }

    public static OptionDialogFragment newInstance(String title, String message) {
        // Flag 1 gives a single OK button.
        return newInstance(title, message, 1);
    }

    public static OptionDialogFragment newInstance(String title, String message, int buttonType) {
        OptionDialogFragment fragment = new OptionDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("buttonType", buttonType);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(OptionListener l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int buttonType = getArguments().getInt("buttonType", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        // Bits are 1 for OK, 2 for Cancel, 4 for Yes and 8 for No. The positive and negative slots
        // each hold one button, so a later set call replaces an earlier one: flags 5 show Yes and
        // not OK, and flags 10 show No. Flags 0 show no buttons.
        if ((buttonType & 1) != 0) {
            // Standard AlertDialog buttons close the dialog after the listener runs.
            builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }
        if ((buttonType & 2) != 0) {
            builder.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
        }

        if ((buttonType & 4) != 0) {
            builder.setPositiveButton(R.string.btnYes, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onPositive();
                    }
                }
            });
        }

        if ((buttonType & 8) != 0) {
            builder.setNegativeButton(R.string.btnNo, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegative();
                    }
                }
            });
        }

        builder.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                // Fires only on key release, so one press gives one onBack. Returning false lets
                // the dialog still handle the key, so back also cancels it as usual.
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onBack();
                    }
                }

                return false;
            }
        });

        Dialog dialog = builder.create();
        // Touches outside do not close the dialog, but the back key still can.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
