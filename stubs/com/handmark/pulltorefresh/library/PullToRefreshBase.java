// Stand-in for handmark Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library):
// a vertical LinearLayout around one refreshable view. Dragging down while the view is at its top, by
// more than a fifth of this layout's height, starts a refresh: the OnRefreshListener is called and
// onRefreshComplete() ends it. There is no pull header drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Views declared inside this layout in XML go into the refreshable view, as in the library.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView == null) {
            super.addView(child, index, params);
        } else if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    /**
     * True when the refreshable view shows its top, so a drag down may start a refresh.
     */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
    }

    /**
     * The mode is kept but never read, so pulls always start from the top, whatever mode is set;
     * the library changes the allowed pull directions.
     */
    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Starts a refresh as a pull would: the OnRefreshListener is called (tests use this in place of a
     * drag).
     */
    public final void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (onRefreshListener != null) {
            // The listener runs before this call returns; the library first scrolls its header
            // into view.
            onRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        // Only clears the flag; the library also scrolls its header back out.
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beingDragged = false;
                initialY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && isReadyForPullStart() && event.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && isReadyForPullStart() && event.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                return beingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && event.getY() - initialY > Math.max(touchSlop, getHeight() / 5)) {
                        setRefreshing();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
