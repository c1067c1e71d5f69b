/*
 * On each ACTION_DOWN the list finds the SlideView under the finger and keeps it in
 * focusedSlideView for the rest of the gesture. Every event of that gesture is passed to its
 * onRequireTouchEvent before ListView's own handling, so the list still scrolls and clicks as
 * usual. A down on a row of another kind, or on empty space, clears the target, so no row gets the
 * gesture.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows may be SlideViews: the touches of a gesture that starts on such a row are
 * also handed to it, so it can be slid open or shut.
 */
public class ListViewCompat extends ListView {

    private SlideView focusedSlideView;

    public ListViewCompat(Context context) {
        super(context);
    }

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focusedSlideView = null;
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                // pointToPosition gives an adapter position, while getChildAt counts only the
                // visible children, hence the subtraction; for example, position 12 with first
                // visible position 10 is child 2.
                View row = getChildAt(position - getFirstVisiblePosition());
                if (row instanceof SlideView) {
                    focusedSlideView = (SlideView) row;
                }
            }
        }
        if (focusedSlideView != null) {
            focusedSlideView.onRequireTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
