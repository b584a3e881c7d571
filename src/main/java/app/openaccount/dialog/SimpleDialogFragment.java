/*
 * Shows a platform alert dialog with an optional title, a message and a single OK button that
 * calls OkListener. Title and message travel in the arguments set by newInstance. The listener is
 * set through setListener and is not saved, so the button of a recreated dialog calls nothing
 * until the listener is set again.
 */
package app.openaccount.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SimpleDialogFragment extends DialogFragment {

    public interface OkListener {
        void onOk();
    }

    private OkListener listener = null;

    public SimpleDialogFragment() {
        super();
    }

    public static SimpleDialogFragment newInstance(String title, String message) {
        SimpleDialogFragment fragment = new SimpleDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(OkListener l) {
        listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only the empty string leaves out the title. A null title is passed on to setTitle.
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // As with any AlertDialog button, the dialog closes after onOk runs.
        builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onOk();
                    }
                }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
