/*
 * Turns raw touch events on a RecyclerView into per-item tap and long-press callbacks. Every
 * event, whether seen while intercepting or while handling, is fed to one GestureDetector. Its
 * listener finds the child view under the touch point and passes that child's ViewHolder to
 * onItemClick or onItemLongPress, which the subclass supplies. Interception never claims the
 * stream, so the list keeps its own scrolling.
 */
package com.wj.activity.topical;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 *
 * RecyclerView事件监听器
 */
public abstract class GestureTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public GestureTouchListener(RecyclerView recyclerView)
    {
        this.recyclerView = recyclerView;
        // The detector is built from the list's context, and the inner listener reads the
        // recyclerView field, so that field must be assigned first.
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureListener());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture with the RecyclerView; the detector only observes the
        // events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }


    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);

    public abstract void onItemLongPress(RecyclerView.ViewHolder viewHolder, MotionEvent e);

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            // A touch on empty space has no child under it and produces no callback.
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder viewHolder=recyclerView.getChildViewHolder(childView);
                onItemLongPress(viewHolder, e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (childView != null) {
                RecyclerView.ViewHolder viewHolder=recyclerView.getChildViewHolder(childView);
                onItemClick(viewHolder);
            }
            return true;
        }
    }
}
