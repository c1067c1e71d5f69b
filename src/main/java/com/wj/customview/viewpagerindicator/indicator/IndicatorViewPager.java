/*
 * Combines the pager side and the tab side of a tab indicator into one adapter type. A subclass
 * supplies the page count, a fragment for each page and a tab view for each position. The
 * constructor wraps these in a FragmentPagerAdapter for the ViewPager, while indicators call
 * getViewForTab directly.
 */
package com.wj.customview.viewpagerindicator.indicator;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Holds the adapter type of a tab indicator over a pager of fragments.
 */
public class IndicatorViewPager {

    /**
     * Gives, for each position, the fragment of the pager and the view of the tab.
     */
    public abstract static class IndicatorFragmentPagerAdapter {

        private final FragmentPagerAdapter pagerAdapter;

        @SuppressWarnings("deprecation")
        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            // The inner adapter calls back into this object for every fragment and for the count,
            // so the pager and the tabs always read the same getCount.
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract Fragment getFragmentForPage(int position);

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /**
         * The adapter the ViewPager shows the fragments through.
         */
        public PagerAdapter getPagerAdapter() {
            return pagerAdapter;
        }
    }
}
