/*
 * Handles touches on TextView links. When a touch lifts over a URL link, it opens one fixed
 * address straight away in a viewing activity and asks the user to confirm through an
 * OptionDialogFragment before opening any other address. The touch-up is handled entirely here and
 * always consumed. Other touch actions, key movement, focus and up are passed to
 * LinkMovementMethod unchanged.
 */
package app.account.form;

import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import app.openaccount.dialog.OptionDialogFragment;
import jp.co.solsanex.openaccount.R;
import jp.co.solsanex.openaccount.activity.BaseActivity;

public class UrlLinkMovement extends LinkMovementMethod {
    /**
     * Used both to start the viewing activity and to host the confirmation dialog through its
     * support fragment manager.
     */
    private BaseActivity activity;

    public UrlLinkMovement(BaseActivity activity) {
        super();

        this.activity = activity;
    }

    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        // Returns the superclass result unchanged, so moving between links with keys keeps the
        // standard behaviour.
        boolean rv = super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);

        return rv;
    }

    @Override
    public void onTakeFocus(TextView widget, Spannable buffer, int direction) {
        super.onTakeFocus(widget, buffer, direction);
    }

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        final int action = event.getAction();

        // Only the finger lift is handled here; down and move events go to the superclass, which
        // selects the link under the finger on down.
        if (action == MotionEvent.ACTION_UP) {
            int x = (int)event.getX();
            int y = (int)event.getY();

            // Converts the touch point from view coordinates to text layout coordinates by
            // subtracting total padding and adding scroll offsets. E.g. a touch at x 120 with left
            // padding 20 and scrollX 30 maps to layout x 130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Finds the spans covering the character offset under the touch. Only the first is
            // examined, and a clickable span that is not a URLSpan gets no action.
            final ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            if (spans.length != 0) {
                if (spans[0] instanceof URLSpan) {
                    URLSpan span = (URLSpan)spans[0];

                    final Uri uri = Uri.parse(span.getURL());
                    // An exact string match against one fixed address, which opens with no prompt.
                    if(uri.toString().equals("https://www.bank.example/retail/products/account/net/index.html")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    } else {
                        // other links are opened only after the user confirms
                        String message = activity.getString(R.string.cmn_link_msg);
                        OptionDialogFragment optionDialog =
                            OptionDialogFragment.newInstance("", message, 3);
                        // Only onPositive opens the link; declining or backing out of the dialog
                        // leaves nothing opened.
                        optionDialog.setListener(new OptionDialogFragment.OptionListener() {
                            @Override
                            public void onPositive() {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                            }

                            @Override
                            public void onNegative() {}

                            @Override
                            public void onBack() {}
                        });
                        optionDialog.show(activity.getSupportFragmentManager(), "MessageDialogFragment");
                    }
                }
            } else {
                // A lift outside any link clears any selection the earlier down event set.
                Selection.removeSelection(buffer);
            }

            // Returns true so the touch-up counts as consumed even when no link was opened.
            return true;
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    @Override
    public boolean up(TextView widget, Spannable buffer) {
        // Returns the superclass result unchanged.
        boolean rv = super.up(widget, buffer);

        return rv;
    }
}
