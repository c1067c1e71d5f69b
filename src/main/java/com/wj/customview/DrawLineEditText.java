/*
 * Draws the bottom line in onDraw after the text, covering the view's last lineWidth rows of
 * pixels. setLineWidth changes that thickness and redraws.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a divider line along its bottom edge, of a thickness set by the caller.
 */
public class DrawLineEditText extends EditText {

    private final Paint linePaint = new Paint();
    private int lineWidth = 1;

    public DrawLineEditText(Context context) {
        this(context, null);
    }

    public DrawLineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Thickness of the bottom line, in pixels.
     */
    public void setLineWidth(int width) {
        lineWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A scrolled EditText's canvas is shifted by the scroll, so adding getScrollX and
        // getScrollY keeps the line on the visible bottom edge instead of moving it with the text.
        int left = getScrollX();
        int bottom = getScrollY() + getHeight();
        canvas.drawRect(left, bottom - lineWidth, left + getWidth(), bottom, linePaint);
    }
}
