/*
 * Draws the divider in dispatchDraw after the children, so the line lies on top of any child that
 * reaches the bottom edge. setLineMarginLeft moves where the line starts and redraws.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with a thin divider along its bottom edge, starting at a left margin set by the
 * caller (0 for a full-width line).
 */
public class DrawLineLayout extends LinearLayout {

    private final Paint linePaint = new Paint();
    private int lineMarginLeft;

    public DrawLineLayout(Context context) {
        this(context, null);
    }

    public DrawLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(1);
    }

    /**
     * Left margin of the divider, in pixels.
     */
    public void setLineMarginLeft(int marginLeft) {
        lineMarginLeft = marginLeft;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Moving up half a pixel centres the 1-pixel stroke on the last row: at height 100 the
        // line is at y 99.5 and covers row 99, instead of being half clipped below the view.
        float y = getHeight() - 0.5f;
        canvas.drawLine(lineMarginLeft, y, getWidth(), y, linePaint);
    }
}
