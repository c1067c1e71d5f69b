/*
 * Draws a circular progress indicator: a thin white ring and a filled white wedge that starts at
 * 12 o'clock and sweeps clockwise in proportion to progress over maxProgress. onMeasure derives
 * the centre, the ring radius and the inset wedge bounds from the measured size, and onDraw uses
 * them, so setProgress and setMaxProgress only store the value and invalidate.
 */
package com.dalriro.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
	Paint paint;
	RectF arcBounds;

	private int maxProgress = 300;
	private int progress = 0;

	private int radius;
	private int centerX, centerY;
	private int arcRadius;
	private int arcInset = 10;

	public ProgressView(Context context) {
		super(context);
		initPaint(context);
	}

	/**
	 * Rounds to the nearest pixel: 1 dp at density 2.625 is 2.625 + 0.5 = 3.125, truncated to 3.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void initPaint(Context context) {
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public int getMax() {
		return maxProgress;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.reset();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dpToPx(getContext(), 1));
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(200);
		// Example: progress 150 of 300 sweeps 150 * 360 / 300 = 180 degrees, half the circle.
		canvas.drawArc(arcBounds, -90, progress * 360.0f / maxProgress, true, paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Uses the smaller side. Example: 200x300 at density 2 gives radius 100 - 2 = 98,
		// arcRadius 88 and centre (100, 150).
		radius = width > height ? (height / 2) : (width / 2 - dpToPx(getContext(), 1));
		arcRadius = radius - arcInset;
		centerX = width / 2;
		centerY = height / 2;
		arcBounds = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
	}

	public void setMaxProgress(int max) {
		this.maxProgress = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint(context);
	}
}
