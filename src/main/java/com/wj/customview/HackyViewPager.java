/*
 * Both touch entry points delegate to ViewPager and differ from it only in catching
 * IllegalArgumentException. A caught event counts as neither intercepted nor handled, so the pager
 * ignores it, and touch handling goes on with the next event.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable images: a multi-touch gesture on a page can reach the pager with a
 * pointer index it no longer knows, which ViewPager answers with IllegalArgumentException. Such an
 * event is dropped instead of crashing the screen.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child page instead of letting the pager
            // take over the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
