package com.lanravo.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that the user cannot swipe: pages change only through setCurrentItem. Its page
 * change animations can be slowed down with {@link #setScrollDurationFactor}.
 */
public class CustomDisabledViewpager extends ViewPager {

    private ScrollerCustomDuration mScroller;

    public CustomDisabledViewpager(Context context) {
        super(context);
    }

    public CustomDisabledViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Multiplies the duration of every page change animation by the factor, e.g. 2 for half
     * speed. The pager's scroller is replaced by one that stretches its durations.
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller == null) {
            try {
                Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
                scrollerField.setAccessible(true);
                mScroller = new ScrollerCustomDuration(getContext());
                scrollerField.set(this, mScroller);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Timber.e(e, "Could not set the pager's scroller");
                return;
            }
        }
        mScroller.mScrollFactor = scrollFactor;
    }

    /**
     * A Scroller whose animations last scrollFactor times longer.
     */
    static class ScrollerCustomDuration extends Scroller {

        private double mScrollFactor = 1;

        ScrollerCustomDuration(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
