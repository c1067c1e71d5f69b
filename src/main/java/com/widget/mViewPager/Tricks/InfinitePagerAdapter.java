/*
 * Makes a pager loop by reporting Integer.MAX_VALUE pages and forwarding every call to the wrapped
 * adapter. Positions are folded back into the wrapped adapter's range by the remainder, so the
 * pager scrolls through the real pages again and again.
 */
package com.widget.mViewPager.Tricks;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Wraps a pager adapter so that its pages repeat without end: the count is practically unlimited
 * and each position maps to the real page position % real count.
 */
public class InfinitePagerAdapter extends PagerAdapter {

    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The number of real pages.
     */
    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        // Zero real pages gives zero, which keeps the pager from asking for items and so from a
        // division by zero in the remainder below.
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With 3 real pages, position 7 shows real page 7 % 3 = 1.
        return adapter.instantiateItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        adapter.destroyItem(container, position % getRealCount(), object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page objects come from the wrapped adapter, so only it can match them to views.
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
