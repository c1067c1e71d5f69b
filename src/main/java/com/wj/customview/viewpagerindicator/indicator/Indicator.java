/*
 * Declares what IndicatorController needs from a tab row: take an adapter, set and report the
 * current item, follow pager scrolling, and say whether pages after the first need a login.
 */
package com.wj.customview.viewpagerindicator.indicator;

import android.view.View;

/**
 * A row of tabs over a pager, kept in step with it by an IndicatorController.
 */
public interface Indicator {

    interface OnItemSelectedListener {
        /**
         * A tab was tapped: its view, its position, and the position selected before.
         */
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    interface OnTransitionListener {
        /**
         * A tab's share of the selection changes while the pager moves: 1 fully selected, 0 not.
         */
        void onTransition(View view, int position, float selectPercent);
    }

    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter);

    void setCurrentItem(int item);

    int getCurrentItem();

    /**
     * The position is the page on the left, and positionOffset runs from 0 to 1 toward the page
     * after it.
     */
    void onPageScrolled(int position, float positionOffset);

    boolean isStartLoginActivity();
}
