/*
 * Overrides only onDraw and clips the canvas before ImageView draws, so the drawn image content is
 * cut to a circle.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle (an avatar): whatever it shows is clipped to the largest circle
 * that fits in the view.
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so that it follows size changes, and reusing one Path
        // avoids allocating a new one in onDraw.
        clipPath.reset();
        // The radius is half the shorter side: a 100×60 view gets a circle of radius 30 centered
        // at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to this draw, so later drawing on the same canvas is not
        // clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
