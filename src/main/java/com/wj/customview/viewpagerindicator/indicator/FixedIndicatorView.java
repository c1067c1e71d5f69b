/*
 * Lays out one tab per adapter position in a horizontal row, each with weight 1 so the tabs share
 * the width equally. setCurrentItem marks one tab selected and resets the scroll state.
 * onPageScrolled records the pager's position and offset. updateTransitions turns these into a
 * selection share per tab, and dispatchDraw turns them into the slide bar's span between two tabs.
 * Tab taps only report to the listener, which must move the pager itself; currentItem changes only
 * through setCurrentItem.
 */
package com.wj.customview.viewpagerindicator.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wj.customview.viewpagerindicator.indicator.slidebar.SlideBar;

/**
 * Indicator whose tabs share its width equally. The slide bar follows the pager under the tabs,
 * and the transition listener restyles the tabs as the selection moves. A tapped tab goes to the
 * OnItemSelectedListener, which moves the pager. With setIsStartLoginActivity(true) the pages after
 * the first need a login (see IndicatorController).
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

    private IndicatorViewPager.IndicatorFragmentPagerAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private OnTransitionListener onTransitionListener;
    private SlideBar scrollBar;
    private boolean startLoginActivity;
    private int currentItem;
    /**
     * These hold the pager's last scroll in ViewPager's form: the page on the left, and how far,
     * from 0 to 1, the pager has moved toward the next page.
     */
    private int scrollPosition;
    private float scrollOffset;

    public FixedIndicatorView(Context context) {
        this(context, null);
    }

    public FixedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setIsStartLoginActivity(boolean startLoginActivity) {
        this.startLoginActivity = startLoginActivity;
    }

    @Override
    public boolean isStartLoginActivity() {
        return startLoginActivity;
    }

    public void setScrollBar(SlideBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionListener listener) {
        this.onTransitionListener = listener;
        // The listener is applied at once, so it sees the current shares without waiting for a
        // scroll.
        updateTransitions();
    }

    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        this.adapter = adapter;
        // Tabs are rebuilt from scratch for every adapter; convertView is always null, so no tab
        // view is reused.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tab = adapter.getViewForTab(i, null, this);
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.gravity = Gravity.CENTER;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentItem is read at tap time, before the listener moves anything, so
                    // preSelect is the tab that was selected when the tap happened.
                    int preSelect = currentItem;
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(tab, position, preSelect);
                    }
                }
            });
            addView(tab, params);
        }
        // A kept index beyond the new tab count falls back to 0; for example, 4 with a three-tab
        // adapter becomes 0.
        if (currentItem >= getChildCount()) {
            currentItem = 0;
        }
        setCurrentItem(currentItem);
    }

    @Override
    public void setCurrentItem(int item) {
        // Out-of-range items are ignored, and while there are no tabs every item is out of range.
        if (item < 0 || item >= getChildCount()) {
            return;
        }
        currentItem = item;
        scrollPosition = item;
        scrollOffset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == item);
        }
        updateTransitions();
        invalidate();
    }

    @Override
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        updateTransitions();
        invalidate();
    }

    private void updateTransitions() {
        if (onTransitionListener == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            float percent = 0f;
            // Example: with scrollPosition 1 and offset 0.25, tab 1 gets a share of 0.75, tab 2
            // gets 0.25 and every other tab gets 0.
            if (i == scrollPosition) {
                percent = 1f - scrollOffset;
            } else if (i == scrollPosition + 1) {
                percent = scrollOffset;
            }
            onTransitionListener.onTransition(getChildAt(i), i, percent);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn without a bar, or when the position has no tab, for example before any
        // adapter is set.
        if (scrollBar == null || scrollPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between tabs the bar's edges move linearly: with tab 0 spanning 0 to 100 and tab 1
        // spanning 100 to 200, offset 0.5 gives a bar from 50 to 150.
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        scrollBar.draw(canvas, left, right, getHeight());
    }
}
