/*
 * A ViewGroup that lays its children in one horizontal row, the first as wide as the view, and
 * moves its own scroll offset between 0 (shut) and the summed width of the other children (open).
 * Touches arrive from outside through onRequireTouchEvent. Drags set scrollX directly, while
 * release and reset animate with the Scroller, which computeScroll steps on each frame. downX,
 * lastX and dragging carry one gesture's state across calls, so events must arrive in order
 * starting with ACTION_DOWN.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * List row that slides left to uncover the views lying past its right edge (for example a delete
 * button): the first child fills the row's width, the others follow it to the right. The list
 * (ListViewCompat) hands it the touches of a horizontal drag; on release it snaps open or shut.
 * Its OnSlideListener hears the status: 0 shut, 1 sliding, 2 open.
 */
public class SlideView extends ViewGroup {

    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlide(View view, int status);
    }

    private final Scroller scroller;
    /**
     * A finger must move sideways farther than this before a drag starts, so taps and small
     * jitters don't slide the row.
     */
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private float lastX;
    private float downX;
    private boolean dragging;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.onSlideListener = listener;
    }

    /**
     * Gives the open distance as the summed measured widths of every child after the first:
     * buttons 80 and 60 wide give 140. It reads measured widths, so it is valid only after a
     * measure pass.
     */
    private int hiddenWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child is forced to exactly the row width so it fills the visible area. The
            // others size from their own layout params and sit past the right edge.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Height is the tallest child, fitted to the parent's height spec by resolveSize.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child gets the full row height and starts where the previous one ended, so at
            // scrollX 0 only the first child is visible.
            child.layout(left, 0, left + child.getMeasuredWidth(), getHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Takes a touch event of the list: a horizontal drag moves the row, release snaps it.
     */
    public void onRequireTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running snap, so the finger takes over from the current
                // position.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = x;
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag starts once the finger passes touch slop from the down point. The start
                // status is sent once per gesture.
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    dragging = true;
                    notifyStatus(OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                if (dragging) {
                    // Moving the finger left raises scrollX: with scrollX 30, lastX 200 and x 190,
                    // the target is 40. The target is clamped to the range 0 to hiddenWidth().
                    int target = (int) (getScrollX() + lastX - x);
                    scrollTo(Math.max(0, Math.min(target, hiddenWidth())), 0);
                }
                // lastX is updated even before dragging starts, so the first drag step is measured
                // from the previous event, not from the down point.
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The row snaps open only past half the hidden width: with 140 hidden, scrollX 71
                // opens and 70 shuts. A tap with no drag also reaches this point and reports shut.
                boolean open = getScrollX() > hiddenWidth() / 2;
                smoothScrollTo(open ? hiddenWidth() : 0);
                notifyStatus(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
                dragging = false;
                break;
            default:
                break;
        }
    }

    /**
     * Shuts the row.
     */
    public void reset() {
        smoothScrollTo(0);
        notifyStatus(OnSlideListener.SLIDE_STATUS_OFF);
    }

    private void notifyStatus(int status) {
        if (onSlideListener != null) {
            onSlideListener.onSlide(this, status);
        }
    }

    private void smoothScrollTo(int x) {
        int delta = x - getScrollX();
        // The duration is three milliseconds per pixel, so a 140-pixel snap takes 420 ms and a
        // zero distance takes none.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 3);
        // invalidate leads to a draw, which calls computeScroll and starts stepping the animation.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current position and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
