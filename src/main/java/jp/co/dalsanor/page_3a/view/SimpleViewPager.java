/*
 * ViewPager whose swiping can be turned off. After setSwipe(false), both touch callbacks return
 * false without calling into ViewPager, so the pager neither intercepts its children's touches nor
 * changes page; swiping is on by default.
 */
package jp.co.dalsanor.page_3a.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SimpleViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SimpleViewPager(Context context) {
        super(context);
    }

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }

    public void setSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

}
