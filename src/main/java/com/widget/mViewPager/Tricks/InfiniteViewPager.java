/*
 * ViewPagerEx that remaps requested page indexes by adding an offset of 100 times the real count
 * of an InfinitePagerAdapter, and jumps to index 0 of that range whenever a non-empty adapter is
 * set.
 */
package com.widget.mViewPager.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

public class InfiniteViewPager extends ViewPagerEx {
    public InfiniteViewPager(Context context){super(context);}

    public InfiniteViewPager(Context context, AttributeSet attrs){super(context, attrs);}

    private int getOffsetAmount() {
        if (getAdapter() instanceof InfinitePagerAdapter)
            return ((InfinitePagerAdapter) getAdapter()).getRealCount() * 100;
        else
            return 0;
    }

    /**
     * Calls the superclass directly, so the position advances by exactly one without the offset
     * and modulo remap.
     */
    public void scrollToNext() { super.setCurrentItem(this.getCurrentItem() + 1); }

    @Override
    public void setCurrentItem(int item) {
        // Needs an adapter with at least one page, since the index is taken modulo its count.
        // Example with a plain 5-page adapter: the offset is 0 and setCurrentItem(7) goes to 7 % 5
        // = 2.
        super.setCurrentItem( getOffsetAmount() + item % getAdapter().getCount());
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Every new adapter with pages starts at the offset position.
        if (adapter != null && adapter.getCount() > 0)
            setCurrentItem(0);
    }
}
