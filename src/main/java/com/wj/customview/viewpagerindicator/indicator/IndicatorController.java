/*
 * Wires an Indicator to a ViewPager in one direction: the page change listener added in the
 * constructor forwards every scroll and selection from the pager to the indicator. setAdapter
 * gives each side its part of the same IndicatorFragmentPagerAdapter, and setCurrentItem moves
 * both. The OnIndicatorPageChangeListener may be set at any time; until then page changes only
 * update the indicator.
 */
package com.wj.customview.viewpagerindicator.indicator;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps an indicator and a pager in step: the pager shows the adapter's fragments, the indicator
 * its tabs, and the indicator follows every page move. Each page change is reported to the
 * OnIndicatorPageChangeListener with fromType 1 when the page needs a login (a page after the first
 * on an indicator set to start the login screen), else 0; re-selecting the page already shown is
 * reported through onResumeChange(true).
 */
public class IndicatorController {

    public interface OnIndicatorPageChangeListener {
        void onResumeChange(boolean isResume);

        void onIndicatorPageChange(int position, int fromType);
    }

    private final Indicator indicator;
    private final ViewPager viewPager;
    private OnIndicatorPageChangeListener onIndicatorPageChangeListener;

    public IndicatorController(Context context, Indicator indicator, ViewPager viewPager) {
        this.indicator = indicator;
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                IndicatorController.this.indicator.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                IndicatorController.this.indicator.setCurrentItem(position);
                if (onIndicatorPageChangeListener != null) {
                    // With the login flag on, position 0 gives fromType 0 and position 2 gives 1;
                    // with the flag off every page gives 0.
                    int fromType = IndicatorController.this.indicator.isStartLoginActivity() && position > 0 ? 1 : 0;
                    onIndicatorPageChangeListener.onIndicatorPageChange(position, fromType);
                }
            }
        });
    }

    public void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        viewPager.setAdapter(adapter.getPagerAdapter());
        indicator.setAdapter(adapter);
        // After the pager gets its new adapter, the indicator is synced to the page the pager
        // shows.
        indicator.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // The check runs before the pager moves, so it compares against the page shown at call
        // time; asking for that same page is reported as a resume.
        if (item == viewPager.getCurrentItem() && onIndicatorPageChangeListener != null) {
            onIndicatorPageChangeListener.onResumeChange(true);
        }
        viewPager.setCurrentItem(item, smoothScroll);
        // The indicator is also set directly here, not only through the pager's onPageSelected.
        indicator.setCurrentItem(item);
    }

    public void setOnIndicatorPageChangeListener(OnIndicatorPageChangeListener listener) {
        this.onIndicatorPageChangeListener = listener;
    }
}
