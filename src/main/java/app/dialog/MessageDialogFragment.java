/*
 * Shows a titled message in an AlertDialog whose OK button calls an optional listener. Once the
 * dialog is shown, the message and button text sizes are set from dimension resources.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.res.ResourceIds;
import app.util.Logger;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Kept only in memory, not in the arguments, so a recreated instance has no listener until
     * setListener is called again.
     */
    private OnOkListener listener = null;

    public interface OnOkListener {
        void onOkClicked();
    }

    public static MessageDialogFragment newInstance(String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        fragment.setArguments(args);

        return fragment;
    }

    public void setListener(OnOkListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        // The message must be non-null. Only the exact forms <BR> and <br> become newlines, so
        // "a<br>b" shows as two lines while <Br> stays as text.
        message = message.replaceAll("<BR>", "\n");
        message = message.replaceAll("<br>", "\n");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // An empty title is left out, so no title is set.
        if (!"".equals(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);

        // newInstance stores no such key, so the standard OK label is used unless the caller adds
        // this key to the arguments. Both branches run the same listener call.
        String button_ok_txt = getArguments().getString("buttonOkTxt");

        if (TextUtils.isEmpty(button_ok_txt)) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) listener.onOkClicked();
                }
            });
        } else {
            builder.setPositiveButton(button_ok_txt, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (listener != null) listener.onOkClicked();
                }
            });
        }
        final AlertDialog dialog = builder.create();
        // Together with setCancelable(false), this leaves the OK button as the expected way to close.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    // getResources throws IllegalStateException once the fragment is no longer
                    // attached, and the catch logs and ignores it.
                    Resources dialogResources = getResources();
                    float btnFontRes = dialogResources.getDimension(ResourceIds.ID_btn);
                    float msgFontRes = dialogResources.getDimension(ResourceIds.ID_msg);
                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                    // Unit 0 means pixels, which matches getDimension, since it already returns a
                    // pixel value. Button -1 is the positive button.
                    messageText.setTextSize(0, msgFontRes);
                    dialog.getButton(-1).setTextSize(0, btnFontRes);
                } catch (IllegalStateException e) {
                    Logger.log("SingleDialogFragment", e);
                    
                }
            }
        });
        setCancelable(false);
        return dialog;
    }
}
