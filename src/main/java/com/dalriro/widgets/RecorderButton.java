/*
 * Draws and drives a circular capture button made of a filled inner circle, a ring and a progress
 * arc, all centered in the view. A touch held past 150 ms runs shrinkAnimator, which shrinks the
 * ring and grows the inner circle. When that animation reaches baseRadius, recording starts, and
 * if the callback reports busy, a main-looper handler redraws the arc every 20 ms until
 * maxDuration. Release or timeout runs expandAnimator back to the resting sizes, and its end calls
 * stopRecording, which tells the TouchHandler whether the press counted as a photo or a finished
 * recording. Presses do nothing until enableTouch is called, and cancelRecording turns them off
 * again.
 */
package com.dalriro.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dalriro.TouchHandler;

import res.R;

public class RecorderButton extends View {
    private Context context;
    private int zoomLevel;
    boolean videoEnabled;
    private static final String TAG="CameraManager";
    private static final int ANIM_DURATION_MS = 120;
    private static final int PROGRESS_INTERVAL_MS = 20;
    private int viewWidth, viewHeight;
    private int centerX, centerY;
    /**
     * Elapsed milliseconds since recordStartTime while recording. drawArcProgress maps it onto a
     * full turn of maxDuration, and it is reset to 0 on timeout, release or cancel.
     */
    private float recordProgress;
    /**
     * True from the start of shrinkAnimator until it reaches baseRadius or is cancelled on
     * release. It stops a second shrink from starting over a running one.
     */
    private boolean shrinking;
    private long recordStartTime;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator expandAnimator;
    /**
     * Time of the last accepted release. A long press or release within 1000 ms of it is ignored
     * unless onlyPhotoTake is set.
     */
    private long lastTapTime;
    private long downTime;
    private float downX,downY;
    private boolean onlyPhotoTake;
    /**
     * Radii read from XML. At rest the inner circle is minRadius and the ring is expandedRadius;
     * fully pressed, the ring is baseRadius and the inner circle is maxRadius.
     */
    private float baseRadius, expandedRadius, minRadius, maxRadius;
    private float innerCircleRadius;
    private float ringRadius;
    /**
     * Absolute spans used to map the ring's progress between its two radii linearly onto the inner
     * circle's radius.
     */
    private float radiusRange, innerRadiusRange;
    private float strokeWidth,arcRadius;
    private int innerColor, ringColor, arcColor;
    private int maxDuration;
    /**
     * Baselines for zoom steps. They move only after a step of at least 1 is sent, so small
     * movements build up until they reach a whole step.
     */
    private float lastPinchSpan,lastTouchY;
    private Paint innerPaint, ringPaint, arcPaint;
    private RectF arcBounds;
    private TouchHandler callback;
    private float lastSingleDistance;
    public final int RECORD_MSG_WHAT = 1001;
    private boolean recording = false;//是否正在录制中

    private Runnable longPressRunnable;

    /**
     * False by default, so long press and release are ignored until enableTouch is called.
     */
    boolean touchEnabled;
    public RecorderButton(Context context) {
        this(context, null);
    }

    public RecorderButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Posted 150 ms after ACTION_DOWN and removed on ACTION_UP and ACTION_CANCEL, so only a
        // hold longer than 150 ms starts the shrink.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                startShrinkAnimation();
            }
        };
        // initAttrs must run first because the animators are built from the radii it reads.
        initAttrs(context, attrs);
        initAnimators();
    }
    // Advances the progress ring while recording and finishes once maxDuration is reached.
    Handler handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==RECORD_MSG_WHAT){
                if (recordProgress<maxDuration){
                    // Progress is recomputed from the clock instead of being incremented, so late
                    // message delivery does not add drift. The test above uses the previous value,
                    // so one more frame is drawn after maxDuration is passed.
                    recordProgress=System.currentTimeMillis()-recordStartTime;
                    invalidate();
                    handler.sendEmptyMessageDelayed(RECORD_MSG_WHAT,PROGRESS_INTERVAL_MS);
                }else {
                    // Timeout path: progress and pending ticks are cleared, then expandAnimator
                    // runs, and its last frame calls stopRecording.
                    recordProgress=0;
                    handler.removeMessages(RECORD_MSG_WHAT);
                    startExpandAnimation();

                }

            }
        }
    };
    private void stopRecording() {

        // Time since recordStartTime picks the outcome. For example, a stop 800 ms after start is
        // reported as a photo (reset, unlocked), while 3000 ms is reported as a completed
        // recording (locked).
        if ((System.currentTimeMillis() - recordStartTime) < 1200) {
            // 短按拍照

            if (callback != null) {
                Log.e(TAG, "停止录制，去拍照");
                callback.reset();
                callback.setLocked(false);
            }
        } else {
            // 长按录制完成
            if (callback != null) {
                Log.e(TAG, "完成录制");
                callback.setLocked(true);
            }
        }
        recording = false;

    }
    private void startExpandAnimation() {
        expandAnimator.start();
    }
    private void startShrinkAnimation() {

        // Ignored while a shrink is already running, or within 1000 ms of the last accepted
        // release unless onlyPhotoTake is set.
        if (!shrinking && (System.currentTimeMillis() - lastTapTime > 1000 || onlyPhotoTake)) {
            shrinking = true;
            shrinkAnimator.start();
        }

    }

    private void startRecording() {
        // In photo-only mode nothing happens here and recording stays false, so the later
        // expansion never calls stopRecording.
        if (!onlyPhotoTake) {

            if(callback!=null){

                // Refreshed from the callback at each start. Without a callback, the previous
                // value (initially false) is kept. The recording flag and start time are set
                // either way; only the progress ticks depend on it.
                videoEnabled=callback.isBusy();
            }
            recording = true;
            recordStartTime = System.currentTimeMillis();
            if (videoEnabled){

                handler.sendEmptyMessage(RECORD_MSG_WHAT);
            }

        }

    }


    /**
     * Distance of the first pointer from a point half a view width above the touch-down point,
     * using integer division (width 101 gives an offset of 50). It returns 0 for a null event.
     */
    private float getSinglePointerDistance(MotionEvent e){

        if (e==null){

            return 0;
        }
        float dx = e.getX(0) - downX;
        float dy = e.getY(0) - (downY - viewWidth / 2);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
    /**
     * Distance between the pointers at indices 1 and 2. Callers use it only when more than two
     * pointers are down.
     */
    private float getPinchSpan(MotionEvent e) {
        if (e==null){

            return 0;
        }
        float xx=e.getX(1) - e.getX(2);
        float yy=e.getY(1) - e.getY(2);
        return (float) Math.sqrt(xx * xx + yy * yy);
    }
    /**
     * Holds the canvas passed to the current onDraw. The draw helpers below read it, so they are
     * only called from onDraw.
     */
    Canvas canvas;
    private void drawInnerCircle() {

        canvas.drawCircle(centerX, centerY, innerCircleRadius, innerPaint);
    }
    private void drawRingCircle() {

        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
    }
    private void drawArcProgress() {
        float start = -90;
        // Starts at 12 o'clock and sweeps clockwise. For example, 2750 ms of 11000 gives 90
        // degrees.
        float sweep = (recordProgress*1.0f / maxDuration) * 360;

        canvas.drawArc(arcBounds, start, sweep, false,arcPaint
                );
    }
    private void initAttrs(Context context, AttributeSet attrs) {
        this.context = context;
        // Radii default to 0, colors fall back to color resources, and maxDuration defaults to
        // 11000 ms.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecorderButton);
        minRadius = ta.getDimension(R.styleable.RecorderButton_minRadius, 0);
        maxRadius = ta.getDimension(R.styleable.RecorderButton_maxRadius, 0);
        expandedRadius = ta.getDimension(R.styleable.RecorderButton_expandedRadius, 0);
        baseRadius = ta.getDimension(R.styleable.RecorderButton_baseRadius, 0);
        strokeWidth = ta.getDimension(R.styleable.RecorderButton_strokeWidth, 0);
        innerColor = ta.getColor(R.styleable.RecorderButton_innerColor, context.getResources().getColor(R.color.recorder_inner_color));
        ringColor = ta.getColor(R.styleable.RecorderButton_ringColor,context.getResources().getColor(R.color.recorder_ring_color));
        arcColor = ta.getColor(R.styleable.RecorderButton_arcColor, context.getResources().getColor(R.color.recorder_arc_color));
        maxDuration = ta.getInteger(R.styleable.RecorderButton_maxDuration, 11000);
        ta.recycle();
        // Inset by half the stroke so that the stroked arc's outer edge sits at baseRadius.
        arcRadius = baseRadius - strokeWidth / 2;

        innerCircleRadius = minRadius;
        ringRadius = expandedRadius;

        radiusRange = Math.abs(baseRadius - expandedRadius);
        innerRadiusRange = Math.abs(maxRadius - minRadius);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(innerColor);
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ringColor);
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(arcColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
    }
    private void initAnimators() {
        expandAnimator = ValueAnimator.ofFloat(baseRadius, expandedRadius);
        expandAnimator.addUpdateListener((ValueAnimator animation) -> {
            ringRadius= ((float) animation.getAnimatedValue());
            // Example with base 30, expanded 40, min 20, max 28: the ranges are 10 and 8, so ring
            // 35 gives inner 28 + (30-35)/10*8 = 24, and ring 40 gives 20.
            innerCircleRadius=maxRadius+(baseRadius-ringRadius)/radiusRange*innerRadiusRange;
            invalidate();
            // ValueAnimator's last frame carries its end value exactly, so this equality fires
            // once, at the end of the expansion.
            if (ringRadius==expandedRadius&&recording){
                stopRecording();
            }
        });
        expandAnimator.setDuration(ANIM_DURATION_MS);

        shrinkAnimator = ValueAnimator.ofFloat(expandedRadius, baseRadius);
        shrinkAnimator.addUpdateListener((ValueAnimator animation) -> {
            ringRadius = (float) animation.getAnimatedValue();
            // Mirror of the expansion formula. With the same example, ring 35 gives inner 20 -
            // (35-40)/10*8 = 24, and ring 30 gives 28.
            innerCircleRadius=minRadius-(ringRadius-expandedRadius)/radiusRange*innerRadiusRange;
            invalidate();
            // Recording starts only on the final frame. Because ACTION_UP uses cancel, which stops
            // the animation where it is, an early release never reaches this point.
            if (ringRadius==baseRadius&&!recording){
                shrinking=false;
                startRecording();
            }
        });
        shrinkAnimator.setDuration(ANIM_DURATION_MS);
    }
    public void cancelRecording(){

        // Touch is always disabled, but the state is reset only if a recording is running.
        touchEnabled=false;
        if (recording&&handler!=null){
            handler.removeMessages(RECORD_MSG_WHAT);
            recordProgress=0;
            innerCircleRadius = minRadius;
            ringRadius = expandedRadius;

            invalidate();
            // stopRecording still judges by elapsed time, so a cancel within 1200 ms of the start
            // is reported as a photo reset.
            stopRecording();
        }
    }
    public void enableTouch(){
        touchEnabled=true;

    }
    public boolean getRecordingState(){
        return recording;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas==null){
            return;
        }
        this.canvas=canvas;
        // Drawing order puts the inner circle over the ring and the arc over both.
        drawRingCircle();
        drawInnerCircle();
        drawArcProgress();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        // onDraw uses these bounds, so they are rebuilt on every layout to follow size changes.
        arcBounds = new RectF(centerX - arcRadius, centerY - arcRadius, centerX + arcRadius, centerY + arcRadius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action lets ACTION_POINTER_DOWN match however many pointers are down.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.e(TAG,"MotionEvent.ACTION_DOWN");
                downX = event.getX();
                downY = event.getY();
                downTime=System.currentTimeMillis();
                // Zeroed so that the first single-finger move is measured from a baseline of 0.
                lastSingleDistance = 0;
                if (touchEnabled) {
                    postDelayed(longPressRunnable,150);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!onlyPhotoTake) {
                    if (event.getPointerCount() > 2) {
                        float currentSpan = getPinchSpan(event);
                        // One step per 5 px of change in span, truncated. For example, growing the
                        // span by 12 px sends a step of 2, and the leftover 2 px is dropped when
                        // the baseline moves.
                        int zoomStep = (int) ((currentSpan - lastPinchSpan) / 5f);
                        if (zoomStep >= 1||zoomStep<=-1) {
                            if (callback!=null) {
                                zoomLevel = callback.adjustZoom(zoomStep);
                            }
                            lastPinchSpan = currentSpan;
                        }
                    } else {

                        lastTouchY = event.getY();
                        // Single-finger zoom applies only while the finger is at or above downY -
                        // viewWidth/2. For example, with width 200 and downY 150, y must be 50 or
                        // less.
                        if (lastTouchY <= (downY - viewWidth / 2) ) {
                            float currentDistance=getSinglePointerDistance(event);
                            float deltaDistance = currentDistance -lastSingleDistance;
                            int deltaZoom;
                            // A shrinking distance scales with the current zoom. For example,
                            // zoomLevel 10, a baseline of 100 and a current distance of 80 give
                            // -20*10/100 = -2. Otherwise each 5 px counts as one step, so a first
                            // move of 12 px gives 2.
                            if (deltaDistance < 0&&lastSingleDistance!=0) {
                                deltaZoom = (int)(zoomLevel*deltaDistance / lastSingleDistance);
                            } else {
                                deltaZoom = (int) (deltaDistance / 5f);
                            }
                            if (deltaZoom>=1||deltaZoom<=-1){

                                if (callback != null) {
                                    zoomLevel = callback.adjustZoom(deltaZoom);
                                }
                                lastSingleDistance=currentDistance;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() > 2) {
                    // Sets the starting span for the pinch when more than two pointers are down.
                    // The event is also forwarded to the callback unless the button is in
                    // photo-only mode.
                    lastPinchSpan = getPinchSpan(event);
                }
                if (callback!=null&&!onlyPhotoTake) {
                    callback.handleTouch(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPressRunnable);
                // Accepted releases update lastTapTime. Releases within 1000 ms of the previous
                // one are dropped unless the button is in photo-only mode.
                if ((System.currentTimeMillis() - lastTapTime > 1000 || onlyPhotoTake)&&touchEnabled) {
                    lastTapTime = System.currentTimeMillis();
                    Log.e(TAG,"MotionEvent.ACTION_UP");
                    // A press shorter than 150 ms counts as a tap and resets the callback without
                    // any animation.
                    if ((lastTapTime-downTime)<150){
                        if (callback!=null) {
                            Log.e(TAG,"去拍照");
                            callback.reset();
                        }
                    }else {
                        recordProgress=0;
                        handler.removeMessages(RECORD_MSG_WHAT);
                        // A release before the shrink finished restores the resting sizes at once
                        // and resets the callback. Otherwise, if a recording is running or the
                        // button is in photo-only mode, the expansion runs.
                        if (shrinking){
                            shrinking=false;
                            shrinkAnimator.cancel();
                            innerCircleRadius = minRadius;
                            ringRadius = expandedRadius;
                            invalidate();
                            if (callback!=null&&!onlyPhotoTake) {
                                callback.reset();
                            }
                        }else if (recording||onlyPhotoTake) {
                            startExpandAnimation();
                        }
                    }
                }

                break;
        }
        // Always consumes the event so that this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * Optional; every use of the callback is null-checked.
     */
    public void setIRecordButtonCallBack(TouchHandler callback) {

        this.callback = callback;
    }


    /**
     * Photo-only mode skips recording, zoom and pointer forwarding, and lifts the 1000 ms limit
     * between presses.
     */
    public void setOnlyPhotoTake(boolean onlyPhotoTake) {
        this.onlyPhotoTake = onlyPhotoTake;
    }
}
