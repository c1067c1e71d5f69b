/*
 * Paints the line in onDraw after the text, as a filled rectangle lineThickness pixels tall at the
 * visible bottom. Colour, thickness and gravity each have a setter that redraws. The default is a
 * grey 2dp line across the full width.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView with a line along its bottom edge, as a tab indicator or a divider: its colour and
 * thickness are set by the caller. With line gravity CENTER_HORIZONTAL the line is as wide as the
 * text and centred under it; otherwise it spans the whole view.
 */
public class DrawLineTextView extends TextView {

    private final Paint linePaint = new Paint();
    private int lineThickness;
    private int lineGravity = Gravity.FILL_HORIZONTAL;

    public DrawLineTextView(Context context) {
        this(context, null);
    }

    public DrawLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStyle(Paint.Style.FILL);
        // Converts 2dp to pixels with rounding: 4 on a density-2 screen, 3 on a density-1.5
        // screen.
        lineThickness = Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * Colour and thickness (pixels) of the line together.
     */
    public void setUnderline(int color, int thickness) {
        linePaint.setColor(color);
        lineThickness = thickness;
        invalidate();
    }

    public void setLineGravity(int gravity) {
        lineGravity = gravity;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = 0;
        float right = getWidth();
        // Any gravity other than CENTER_HORIZONTAL, including the default FILL_HORIZONTAL, spans
        // the full width.
        if (lineGravity == Gravity.CENTER_HORIZONTAL) {
            // The text width is capped at the view width. In a 200-pixel view, a 300-pixel text
            // gives left 0 and right 200, and a 60-pixel text gives left 70 and right 130.
            float textWidth = Math.min(getPaint().measureText(getText().toString()), getWidth());
            left = (getWidth() - textWidth) / 2f;
            right = left + textWidth;
        }
        int bottom = getScrollY() + getHeight();
        // Adds the scroll offsets so the line stays at the visible bottom of a scrolled TextView.
        canvas.drawRect(left + getScrollX(), bottom - lineThickness, right + getScrollX(), bottom, linePaint);
    }
}
