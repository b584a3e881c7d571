/*
 * Builds a dialog from the dlg_frg_custom layout with a title, a message and one OK-style button,
 * all read from the arguments that newInstance stores. Links in the message go through
 * UrlLinkMovement with the hosting activity, which must be a BaseActivity. The button calls the
 * ConfirmListener set through setListener and does not dismiss the dialog itself.
 */
package app.openaccount.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;

import app.account.form.UrlLinkMovement;

import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

/**
 * Message dialog with a custom layout. dispMsgType decides whether the text goes through HtmlCompat.fromHtml
 * before display.
 */
public class MessageDialogFragment extends DialogFragment {

    public interface ConfirmListener {
        void onConfirm();
    }

    private ConfirmListener listener = null;

    public MessageDialogFragment() {
        super();
    }

    /**
     * Leaves buttonTitle null, so the button shows the platform OK text.
     */
    public static MessageDialogFragment newInstance(String title, String message, int buttonType, boolean dispMsgType) {
        return MessageDialogFragment.newInstance(title, message, buttonType, dispMsgType, null);
    }
    public static MessageDialogFragment newInstance(String title, String message, int buttonType, boolean dispMsgType, String buttonTitle) {
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("buttonType", buttonType);
        args.putBoolean("dispMsgType", dispMsgType);
        args.putString("buttonTitle", buttonTitle);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Not stored in the arguments. A recreated fragment needs it set again, or the button does
     * nothing.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String messageText = getArguments().getString("message");
        CharSequence message = messageText;
        // The defaults of 1 and true apply only when the keys are absent, and every newInstance
        // call writes both.
        int buttonType = getArguments().getInt("buttonType", 1);
        boolean dispMsgType = getArguments().getBoolean("dispMsgType", true);
        String buttonTitle = getArguments().getString("buttonTitle");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dlg_frg_custom, null);

        TextView txtTitle = view.findViewById(R.id.txtDlgTitle);
        // Only the exact empty string hides the title. A null title reaches setText, which shows
        // nothing but leaves the view visible.
        if (!"".equals(title)) {
            txtTitle.setText(title);
            txtTitle.setMaxLines(2);
            txtTitle.setEllipsize(TextUtils.TruncateAt.END);
            txtTitle.setVisibility(View.VISIBLE);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        TextView txtMessage = view.findViewById(R.id.txtDlgMsg);
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        txtMessage.setMovementMethod(new UrlLinkMovement((BaseActivity)getActivity()));
        if (dispMsgType) {
            // Flag 0 is FROM_HTML_MODE_LEGACY. With dispMsgType false the raw string is shown,
            // tags included.
            message = HtmlCompat.fromHtml(messageText, 0);
        }
        txtMessage.setText(message);

        // Bit 1 is tested first, so bit 2 matters only when bit 1 is clear, and both branches set
        // up the same button. A buttonType with neither bit, such as 4, leaves the button as the
        // layout defines it.
        if ((buttonType & 1) != 0) {
            Button btnDilOk = view.findViewById(R.id.btnDilOk);
            btnDilOk.setVisibility(View.VISIBLE);
            if (buttonTitle == null) {
                btnDilOk.setText(getString(android.R.string.ok));
            } else {
                btnDilOk.setText(buttonTitle);
            }
            btnDilOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        } else if ((buttonType & 2) != 0) {
            Button btnDilOk = view.findViewById(R.id.btnDilOk);
            btnDilOk.setVisibility(View.VISIBLE);
            if (buttonTitle == null) {
                btnDilOk.setText(getString(android.R.string.ok));
            } else {
                btnDilOk.setText(buttonTitle);
            }
            btnDilOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }

        // Uses the framework AlertDialog with dialog_style. Zero padding and a transparent window
        // let only the custom layout show.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity(), R.style.dialog_style).create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

}
