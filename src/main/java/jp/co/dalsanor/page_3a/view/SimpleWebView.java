/*
 * WebView subclass that adds no behaviour; its three constructors pass straight through, so it can
 * be built in code or inflated from layout XML, with or without a default style attribute.
 */
package jp.co.dalsanor.page_3a.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SimpleWebView extends WebView {

    public SimpleWebView(Context context) {
        super(context);
    }

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
