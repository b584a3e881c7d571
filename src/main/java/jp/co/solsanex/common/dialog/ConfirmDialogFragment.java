/*
 * Builds a confirmation alert from the title, message and button mask that newInstance stores in
 * the fragment arguments. When the alert is built, each chosen button and the Back key are wired
 * to a ChoiceListener held in a plain field. Because the listener is not part of the arguments, a
 * fragment recreated by the system has none until setListener is called again. Until then, button
 * presses only close the dialog.
 */
package jp.co.solsanex.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import jp.co.solsanex.openaccount.R;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * onOk serves both the OK and Yes buttons, onCancel serves both Cancel and No, and onBack
     * serves the Back key.
     */
    public static interface ChoiceListener {
        public void onBack();
        public void onOk();
        public void onCancel();
    }

    private ChoiceListener listener = null;

    public ConfirmDialogFragment() {}

    /**
     * buttonType is a bit mask: 1 adds OK, 2 Cancel, 4 Yes, 8 No. The builder holds one positive
     * and one negative button, so a later bit replaces an earlier one. For example, 5 (1|4) shows
     * only Yes and 10 (2|8) shows only No.
     */
    public static ConfirmDialogFragment newInstance(String msgtitle, String message, int buttonType) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", msgtitle);
        args.putString("message", message);
        args.putInt("buttonType", buttonType);
        frag.setArguments(args);
        return frag;
    }

    public void setListener(ChoiceListener l) {
        this.listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        // The default of 1 applies only when the key is absent, which newInstance never allows.
        int buttonType = getArguments().getInt("buttonType", 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only an empty title skips setTitle; a null title still reaches setTitle(null).
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        if ((buttonType & 1) != 0) {
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) listener.onOk();
                        }
                    });
        }
        if ((buttonType & 2) != 0) {
            builder.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) listener.onCancel();
                        }
                    });
        }
        // This runs after the OK check, so when bits 1 and 4 are both set, Yes overwrites OK.
        if ((buttonType & 4) != 0) {
            builder.setPositiveButton(R.string.btnYes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) listener.onOk();
                        }
                    });
        }
        // This runs after the Cancel check, so No overwrites Cancel when bits 2 and 8 are both
        // set.
        if ((buttonType & 8) != 0) {
            builder.setNegativeButton(R.string.btnNo,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (listener != null) listener.onCancel();
                        }
                    });
        }
        // onBack runs only on the up event, so once per Back press.
        // Returning false leaves the dialog's own Back handling in place.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    if(listener != null) {
                        listener.onBack();
                    }
                }
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        // Taps outside do not close the dialog, so Back and the buttons are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
