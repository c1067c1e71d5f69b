/*
 * Pages through a list of prebuilt GridViews, adding the view for a position to the ViewPager when
 * that page is instantiated and removing the same view when it is destroyed. Each GridView is its
 * own page key, so isViewFromObject is an identity check.
 */
package com.wj.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {

    List<GridView> gridViews;

    public GridPagerAdapter(List<GridView> gridViews) {
        super();
        this.gridViews = gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(gridViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The container must be a ViewPager for the casts here and in destroyItem. A GridView can
        // sit in only one parent, which holds as long as destroyItem has removed it before the
        // same position is instantiated again.
        GridView gridView = gridViews.get(position);
        ((ViewPager) container).addView(gridView);
        return gridView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
