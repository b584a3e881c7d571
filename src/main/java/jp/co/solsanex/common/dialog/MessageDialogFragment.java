/*
 * Shows a title and a message in the custom layout dlg_frg_common_custom, placed inside an
 * AlertDialog with no spacing and a transparent window. newInstance stores the title, message,
 * button mask, HTML flag and button label as arguments, and onCreateDialog reads them back. The OK
 * listener is read at click time. The Back listener is checked only while the dialog is being
 * created, so it must be set before the dialog is shown for Back handling to apply. Neither
 * listener survives fragment recreation.
 */
package jp.co.solsanex.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.account.util.UrlLinkMovement;
import jp.co.solsanex.openaccount.R;

public class MessageDialogFragment extends DialogFragment {

    public interface OkListener {
        void onOk();
    }
    private OkListener okListener = null;

    public interface BackListener {
        void onBack();
    }
    private BackListener backListener = null;

    /**
     * Uses button mask 1 with HTML parsing on and the default OK label.
     */
    public static MessageDialogFragment newInstance(String msgtitle, String message) {
        return newInstance(msgtitle, message, 1, true);
    }

    public static MessageDialogFragment newInstance(String msgtitle, String message, int buttonType, boolean dispMsgType) {
        return newInstance(msgtitle, message, buttonType, dispMsgType, null);
    }

    /**
     * A null buttonTitle makes the button show the system OK text.
     */
    public static MessageDialogFragment newInstance(String msgtitle, String message, int buttonType, boolean dispMsgType, String buttonTitle) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", msgtitle);
        args.putString("message", message);
        args.putInt("buttonType", buttonType);
        args.putBoolean("dispMsgType", dispMsgType);
        args.putString("buttonTitle", buttonTitle);
        frag.setArguments(args);
        return frag;
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int buttonType = getArguments().getInt("buttonType", 1);
        boolean dispMsgType = getArguments().getBoolean("dispMsgType", true);
        String buttonTitle = getArguments().getString("buttonTitle");

        // タイトル、メッセージおよびOKボタンを生成
        View v = getActivity().getLayoutInflater().inflate(R.layout.dlg_frg_common_custom, null);

        // タイトルの表示処理
        TextView txtDlgTitle = (TextView) v.findViewById(R.id.txtDlgTitle);
        // An empty title hides the view. A null title fails this test, so the view stays visible
        // with null text.
        if (!"".equals(title)) {
            txtDlgTitle.setText(title);
            txtDlgTitle.setMaxLines(2);
            txtDlgTitle.setEllipsize(TextUtils.TruncateAt.END);
            txtDlgTitle.setVisibility(View.VISIBLE);
        } else {
            txtDlgTitle.setVisibility(View.GONE);
        }

        // メッセージの表示処理
        TextView txtDlgMsg = (TextView) v.findViewById(R.id.txtDlgMsg);
        txtDlgMsg.setMovementMethod(new UrlLinkMovement(getActivity()));
        // When the flag is true, the message is parsed as HTML with flags 0, the legacy mode. When
        // it is false, tags show as literal text.
        if (dispMsgType)
            txtDlgMsg.setText(androidx.core.text.HtmlCompat.fromHtml(
                    message, 0));
        else
            txtDlgMsg.setText(message);

        // Only bit 1 is checked, and other bits are ignored. Clicking this button calls only
        // okListener and does not dismiss the dialog, so the listener must close it if needed.
        if ((buttonType & 1) != 0) {
            Button btnDilOk = v.findViewById(R.id.btnDilOk);
            btnDilOk.setVisibility(View.VISIBLE);
            if (buttonTitle == null) {
                btnDilOk.setText(getString(android.R.string.ok));
            } else {
                btnDilOk.setText(buttonTitle);
            }

            btnDilOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (okListener != null)
                        okListener.onOk();
                }
            });
        }

        // When a Back listener is set, the dialog is made non-cancelable, so the system Back no
        // longer closes it. The root view's key listener then handles Back on key-up: it calls
        // onBack, dismisses the dialog, and consumes the event.
        if (backListener != null) {
            setCancelable(false);
            v.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        backListener.onBack();
                        dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // A view receives key events only while it has focus, so the root is made focusable
            // and focused here; otherwise the listener above would never fire.
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        }

        // The window background is set to a fully transparent ColorDrawable(0) and the view is
        // added with zero spacing, so only the layout's own drawing is visible.
        AlertDialog dlg = new AlertDialog.Builder(getActivity(), R.style.dialog_style).create();
        dlg.setView(v, 0, 0, 0, 0);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }
}
