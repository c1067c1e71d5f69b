/*
 * Each touch event is tested on its own. If a listener is set and the point maps to no cell, the
 * grid still runs its normal handling, then passes the event to the listener and claims it.
 * Otherwise, or with no listener, the event goes to the grid unchanged.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Grid showing all its rows (see OtherGridView) that reports touches on its blank space, where no
 * cell is, to an OnTouchBlankPositionListener; touches on cells go to the cells as usual.
 */
public class MyGridViewNew extends OtherGridView {

    public interface OnTouchBlankPositionListener {
        void onTouchBlankPosition(MotionEvent event);
    }

    private OnTouchBlankPositionListener onTouchBlankPositionListener;

    public MyGridViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
        this.onTouchBlankPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onTouchBlankPositionListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            // Calling super first keeps the grid's own touch tracking current even for blank-space
            // events; returning true keeps the rest of the gesture coming to this view.
            super.onTouchEvent(event);
            onTouchBlankPositionListener.onTouchBlankPosition(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
