/*
 * Makes URL links in a TextView ask for confirmation before opening. onTouchEvent maps a finger-up
 * point to a character offset. When the first clickable span there is a URLSpan, it shows a
 * ConfirmDialogFragment whose OK opens the URL with an ACTION_VIEW intent. The other overrides
 * only delegate to LinkMovementMethod.
 */
package app.account.util;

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

import androidx.fragment.app.FragmentActivity;
import jp.co.solsanex.common.dialog.ConfirmDialogFragment;
import jp.co.solsanex.openaccount.R;

public class UrlLinkMovement extends LinkMovementMethod {
	private FragmentActivity fragment = null;
    public UrlLinkMovement(FragmentActivity fragment) {
        super();
        this.fragment = fragment;
    }
 
    @Override
    protected boolean handleMovementKey(TextView widget, Spannable buffer, int keyCode, int movementMetaState, KeyEvent event) {
        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
    }
 
    @Override
    public void onTakeFocus(TextView widget, Spannable buffer, int direction) {
        super.onTakeFocus(widget, buffer, direction);
    }
 
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Eventの処理をカスタマイズ
        final int action = event.getAction();
        if (MotionEvent.ACTION_UP == action) {
            // Touch coordinates are made relative to the text by removing padding and adding
            // scroll, so a tap on a scrolled view still finds the right line and offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
            if (spans.length != 0) {
            	// A clickable span that is not a URLSpan gets no action, yet the event is still
            	// consumed.
            	if (spans[0] instanceof URLSpan) {
                    final Uri uri = Uri.parse(((URLSpan)spans[0]).getURL());
                    // The URI is held in a final local so the dialog's OK listener can use it
                    // after this method returns.
                    ConfirmDialogFragment b1 = ConfirmDialogFragment.newInstance("", this.fragment.getString(R.string.cmn_link_msg), 3);
                    b1.setListener(new ConfirmDialogFragment.ChoiceListener() {
                        @Override
                        public void onOk() {
                        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        	fragment.startActivity(intent);
                        }

                        // Cancel and back do nothing, so the link is not opened.
                        @Override
                    	public void onCancel() {}

                        @Override
                    	public void onBack() {}
                    });
                    b1.show(this.fragment.getSupportFragmentManager(), "MessageDialogFragment");			
            	}
            } else {
                Selection.removeSelection(buffer);
            }
            // Every finger-up is consumed, while down and move events go to LinkMovementMethod.
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
 
    @Override
    public boolean up(TextView widget, Spannable buffer) {
        return super.up(widget, buffer);
    }
}
