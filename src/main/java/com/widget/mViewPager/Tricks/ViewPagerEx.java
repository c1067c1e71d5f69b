/*
 * A plain ViewPager subclass with the two usual constructors, one for code and one for layout
 * inflation; it adds no behaviour of its own.
 */
package com.widget.mViewPager.Tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager the slider tricks build on (InfiniteViewPager).
 */
public class ViewPagerEx extends ViewPager {

    public ViewPagerEx(Context context) {
        super(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
