/*
 * Lets a ViewPager's touch paging be switched on and off: while the flag is off, both touch hooks
 * return false and the pager handles no swipe.
 */
package com.zennerix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off; pages then change only through setCurrentItem.
 */
public class DisableableViewPager extends ViewPager {
    private boolean m_swipingEnabled = true;

    public DisableableViewPager(final Context context) {
        super(context);
    }

    public DisableableViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read on every touch event, so a change applies from the next one.
     */
    public void enableSwiping(final boolean enabled) {
        m_swipingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // The flag is checked first, so while it is off the superclass never sees the event.
        return m_swipingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return m_swipingEnabled && super.onTouchEvent(event);
    }
}
