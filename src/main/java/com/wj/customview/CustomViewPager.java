/*
 * Adds nothing to ViewPager; it only supplies the constructors for creating it in code or from
 * layout XML under its own type.
 */
package com.wj.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the video circle's tabs, which its adapters hold on to.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
