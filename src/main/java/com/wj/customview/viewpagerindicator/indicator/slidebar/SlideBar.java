/*
 * Computes the underline rectangle from a tab's horizontal edges on every draw, so a caller only
 * passes the tab span and its own height, and the bar follows the tab as it moves.
 */
package com.wj.customview.viewpagerindicator.indicator.slidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The bar under the selected tab of an indicator: a line of a colour and a height (pixels), as wide
 * as set with setWidth or, without it, as the tab; it is drawn centred under the tab.
 */
public class SlideBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private int width;

    public SlideBar(Context context, int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Draws the bar under a tab spanning tabLeft..tabRight, at the bottom of a view of the given
     * height.
     */
    public void draw(Canvas canvas, float tabLeft, float tabRight, int viewHeight) {
        float tabWidth = tabRight - tabLeft;
        // A set width is capped at the tab width, and zero or less means the full tab. For
        // example, a tab from 100 to 300 with width 120 gives a bar of 120 starting at 100 + (200
        // - 120) / 2 = 140, so it ends at 260.
        float barWidth = width > 0 ? Math.min(width, tabWidth) : tabWidth;
        float left = tabLeft + (tabWidth - barWidth) / 2f;
        canvas.drawRect(left, viewHeight - height, left + barWidth, viewHeight, paint);
    }
}
