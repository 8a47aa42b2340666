/*
 * A ViewPager with a flag that, when cleared, makes both touch handling and touch interception
 * return false without reaching the pager, so swipes do nothing. The flag starts true. Page
 * changes made from code are not gated by it.
 */
package com.aldevio.android.tools.alert_data;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; its pages then change through the tabs only.
 */
public class ScrollableViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public ScrollableViewPager(Context context) {
        super(context);
    }

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Short-circuits, so while scrolling is off the pager never sees the event.
        return mCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mCanScroll && super.onInterceptTouchEvent(ev);
    }
}
