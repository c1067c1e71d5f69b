/*
 * Hosts the camera screen. It inflates the preview and control views, fetches the shared camera,
 * recorder, photo and sensor helpers, and then wires buttons and callbacks, an order bindListeners
 * depends on. Touches above a line near the preview's top edge request focus, and a two-finger
 * spread or pinch changes zoom. Every focus request, whether from a tap, the record button, a
 * camera switch or the sensor, ends in focusAtPoint, which locks the sensor while the camera
 * focuses and retries after 100 ms if a focus is already running. Lifecycle calls go on to the
 * sensor, the camera view and the record button.
 */
package com.dalriro.widgets;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalriro.SensorControler;
import com.dalriro.VideoRecordActivity;
import com.dalriro.CameraManager;
import com.dalriro.LifecycleListener;
import com.dalriro.TouchHandler;
import com.dalriro.VideoRecorder;
import com.dalriro.PhotoCapture;

import media.DisplayUtils;

import res.R;

public class CameraContainer extends FrameLayout  implements LifecycleListener {
    public static final String LOG_TAG = "CameraManager";
    /**
     * Stays 0 until a second finger goes down, then becomes 1. Only state 1 lets ACTION_MOVE zoom,
     * and each new ACTION_DOWN resets it.
     */
    private int pinchState = 0;
    /**
     * Finger spacing in pixels at the last zoom step, the baseline each move is compared against.
     */
    private float lastPinchDistance;
    private RelativeLayout bottomLayout;
    private CameraView cameraView;
    private FocusImageView focusView;
    private RelativeLayout previewLayout;

    private TextView tipText;
    private ImageView backButton;
    private RecorderButton recorderButton;
    private ImageButton flashButton;
    private ImageButton switchButton;


    /**
     * Filled on the first ACTION_DOWN rather than at construction, when views have no position
     * yet. It is recomputed while it is still 0.
     */
    private int focusAreaTop;
    private SensorControler sensorControler;
    private CameraManager cameraManager;
    private VideoRecorder videoRecorder;
    private PhotoCapture photoTaker;
    private int screenWidth;
    private int screenHeight;
    private VideoRecordActivity activity;
    private static final int MODE_PHOTO = 0; //照相模式
    private static final int MODE_VIDEO = 1; //录像模式
    Context context;
    //触摸防抖用的上次点击时间
    long lastTapTime;
    /**
     * Sensor-driven requests target the screen centre and pass true to showAtPoint, as after a
     * camera switch, while taps pass false.
     */
    private SensorControler.SensorFocusListener focusListener = new SensorControler.SensorFocusListener() {
        @Override
        public void onFocusRequest() {
            Point shortsidePoint = new Point(screenWidth / 2, screenHeight / 2);
            focusOnTouch(shortsidePoint,true);
        }
    };

    public CameraContainer(Context context) {
        this(context, null);
    }

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Needs inflateViews and initManagers to have run first, since it uses their views and
     * sensorControler.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        recorderButton.setIRecordButtonCallBack(recordCallback);
        cameraView.setCameraSwitchCallBack(switchListener);
        sensorControler.setFocusListener(focusListener);
    }

    /**
     * Gives the straight-line distance between pointers 0 and 1. Callers make sure two pointers
     * exist; for example, points (0,0) and (30,40) give 50.
     */
    private float measurePinchDistance(MotionEvent event) {
        if (event == null) return 0.0f;
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * If no focus is running, the camera focuses, and the sensor is locked only when focusOnPoint
     * accepted the request. Otherwise any pending retry is replaced by this point and tried again
     * in 100 ms, repeating until the sensor is free, so only the latest point is kept.
     */
    private void focusAtPoint(Point point) {
        if (!sensorControler.isFocusing()) {
            if (cameraView.focusOnPoint(point, autoFocusCallback))
                sensorControler.lockFocus();
        } else {
            focusHandler.removeMessages(focusMessage);
            Message message = Message.obtain();
            message.what = focusMessage;
            message.obj = point;
            focusHandler.sendMessageDelayed(message, 100);
        }

    }

    private void initialize(Context context) {
        this.context = context;
        inflateViews();
        initManagers();
        bindListeners();
    }

    /**
     * The switch button is made visible only when a front camera exists; otherwise it keeps its
     * layout visibility.
     */
    private void initManagers() {
        int[] sc = DisplayUtils.getScreenSize(context);
        screenWidth = sc[0];
        screenHeight = sc[1];
        Log.i(LOG_TAG, "屏幕的宽高为:" + screenWidth + "===" + screenHeight);
        cameraManager = CameraManager.getInstance();
        videoRecorder = VideoRecorder.getInstance();
        photoTaker = PhotoCapture.getInstance();
        sensorControler = SensorControler.getInstance(context);
        if (cameraManager.hasFrontCamera()) {
            switchButton.setVisibility(View.VISIBLE);
        }
    }

    private void inflateViews() {
        View.inflate(context, R.layout.camera_container, this);
        cameraView = findViewById(R.id.camera_view);
        focusView = findViewById(R.id.focus_image_view);
        previewLayout = findViewById(R.id.preview_layout);
        tipText = findViewById(R.id.tip_text);
        backButton = findViewById(R.id.back_button);
        recorderButton = findViewById(R.id.recorder_button);
        bottomLayout = findViewById(R.id.bottom_layout);
        flashButton = findViewById(R.id.flash_button);
        switchButton = findViewById(R.id.switch_button);

    }

    private void focusOnTouch(Point point, boolean onShortSide) {
        Log.i(LOG_TAG, "对焦点坐标:" + point.x + "*" + point.y);
        focusView.showAtPoint(point,onShortSide);
        focusAtPoint(point);
    }

    /**
     * Adds the step, clamps the result to 0..getMaxZoom and returns what the camera reports
     * afterwards. For example, zoom 28 with max 30 and step +5 gives 30.
     */
    private int zoomBy(int zoomValue) {
        int newZoom = cameraView.getZoom() + zoomValue;
        newZoom = newZoom > cameraView.getMaxZoom() ? cameraView.getMaxZoom() : newZoom;
        newZoom = newZoom < 0 ? 0 : newZoom;
        cameraView.setZoom(newZoom);
        return cameraView.getZoom();
    }

    public boolean getRecordState() {
        return recorderButton.getRecordingState();
    }

    @Override
    public void onPause() {
        recorderButton.cancelRecording();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {
        if (recorderButton != null)
            recorderButton.enableTouch();
        if (sensorControler != null)
            sensorControler.onStart();
        if (cameraView != null)
            cameraView.onStart();
    }

    @Override
    public void onStop() {
        if (sensorControler != null)
            sensorControler.onStop();
        if (cameraView != null)
            cameraView.onStop();
    }
    
    /**
     * Runs on the main looper and handles only focus retries, re-entering focusAtPoint with the
     * stored point.
     */
    Handler focusHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == focusMessage) {
                Point pt = (Point) msg.obj;
                focusAtPoint(pt);
            }
        }
    };

    public final int focusMessage = 77;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking the action separates second-finger events from the first finger's. Returning
        // true on every event keeps the whole gesture coming to this view.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (focusAreaTop == 0)
                    focusAreaTop = (int) (previewLayout.getY() - focusView.getWidth() / 2);//将焦点的中心设置在预览页面的上边界
                boolean containsTouch = event.getRawY() < focusAreaTop;
                if (containsTouch) {
                    // A tap within 1000 ms of lastTapTime is dropped and refreshes lastTapTime.
                    // Otherwise the point, in this view's coordinates, is focused with false as
                    // onShortSide.
                    if (System.currentTimeMillis() - lastTapTime < 1000) {
                        lastTapTime = System.currentTimeMillis();
                    } else {
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        focusOnTouch(point,false);
                    }
                }
                pinchState = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchState = 1;
                lastPinchDistance = measurePinchDistance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pinchState != 1) return true;
                if (event.getPointerCount()<2){
                    return true;
                }
                float newDistance = measurePinchDistance(event);
                // Every 5 pixels of spacing change is one zoom step, truncated toward zero. Going
                // from 300 to 312 gives +2 and moves the baseline to 312, while 300 to 304 gives 0
                // and keeps the baseline, so slow moves still add up.
                int changeDelta = (int) ((newDistance - lastPinchDistance) / 5);
                if (changeDelta >= 1 || changeDelta <= -1) {
                    zoomBy(changeDelta);
                    lastPinchDistance = newDistance;
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * The context must be a VideoRecordActivity or the cast throws. The stored activity is what
     * the back button finishes, so this must run before any back click.
     */
    public void setOnlyPhotoMode(Context context, boolean photoMode) {
        recorderButton.setOnlyPhotoTake(photoMode);
        this.activity = (VideoRecordActivity) context;
        if (tipText != null) {
            if (photoMode)
                tipText.setText("轻触拍照");
            else
                tipText.setText("轻触拍照,长按摄像");

        }
    }

    public void setCanfocus(boolean canFocus) {
        sensorControler.setFocusEnabled(canFocus);
    }
    //重置View
    public void resetView() {
        flashButton.setImageResource(R.drawable.flash_off);
        sensorControler.setFocusEnabled(true);
        focusView.setVisibility(View.GONE);
        cameraView.resetZoom();
        cameraView.restartCamera();
    }

    /**
     * Whether or not focusing succeeded, it calls resetFocus, pairing with the lockFocus made when
     * the request started.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean focused, Camera camera) {
            Log.e(LOG_TAG, "对焦是否成功" + focused);
            sensorControler.resetFocus();
        }
    };
    /**
     * Drives the camera from the record button: reset takes a photo, isBusy starts recording,
     * setLocked stops it, adjustZoom zooms, and handleTouch focuses at a second finger.
     */
    private TouchHandler recordCallback = new TouchHandler() {
        @Override
        public void reset() {
            sensorControler.lockFocus();
            // If takePhoto returns false, resetFocus undoes the lockFocus taken just before.
            if (!photoTaker.takePhoto(context.getApplicationContext(),
                    cameraView.getCemara(),
                    cameraManager.isBackCamera(),
                    cameraView.getPictureRotation())) {
                sensorControler.resetFocus();
            }
        }

        @Override
        public boolean isBusy() {
            tipText.setVisibility(View.INVISIBLE);
            switchButton.setEnabled(false);
            // The switch button stays disabled and the tip hidden until setLocked restores them
            // when recording stops.
            return videoRecorder.start(context.getApplicationContext(), cameraView.getCemara(),
                    cameraView.getSurface(),
                    cameraManager.getFacingIndex());
        }

        @Override
        public void setLocked(boolean locked) {
            tipText.setVisibility(View.VISIBLE);
            switchButton.setEnabled(true);
            videoRecorder.stop(cameraView.getCemara(), locked);

        }

        @Override
        public int adjustZoom(int delta) {
            return zoomBy(delta);
        }

        @Override
        public void handleTouch(MotionEvent event) {
            if (event.getPointerCount() < 2) return;

            // Uses the second pointer's position. Adding the button's offset and the preview's
            // offset maps coordinates relative to recorderButton into this view: (20,30) in a
            // button at (100,500) inside a preview at (0,200) gives (120,730).
            int pointerId = event.getPointerId(1);
            int pointerIndex = event.findPointerIndex(pointerId);
            float fx = event.getX(pointerIndex);
            float fy = event.getY(pointerIndex);
            float ox = previewLayout.getX() + recorderButton.getX();
            float oy = previewLayout.getY() + recorderButton.getY();
            fx = fx + ox;
            fy = fy + oy;
            Point focusPoint = new Point((int) fx, (int) fy);
            focusOnTouch(focusPoint,false);
        }
    };
    private CameraView.CameraSwitchCallback switchListener = new CameraView.CameraSwitchCallback() {
        @Override
        public void onCameraSwitched(boolean success) {
            // Only a successful switch schedules the delayed centre focus; a failed switch does
            // nothing.
            if (success)
                cameraView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Point focusPoint = new Point(screenWidth / 2, screenHeight / 2);
                        focusOnTouch(focusPoint,true);
                    }
                }, 300);
        }
    };
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.switch_button) {
                // Clicks stay blocked for 500 ms, so repeated taps within that time start no
                // second switch.
                switchButton.setClickable(false);
                cameraView.switchCamera();
                // The flash button is shown, reset to off, only for the back camera; with no open
                // camera it is left as it was.
                if (cameraView != null && cameraView.getCemara() != null) {
                    if (cameraManager.isBackCamera()) {
                        flashButton.setImageResource(R.drawable.flash_off);
                        flashButton.setVisibility(View.VISIBLE);
                    } else {
                        flashButton.setVisibility(View.GONE);
                    }
                }
                switchButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchButton.setClickable(true);
                    }
                }, 500);


            }
            if (id == R.id.flash_button) {
                // The icon is set from isTorchOn before toggleFlashLight runs, so it shows on when
                // the torch was reported off.
                if (cameraManager.isTorchOn()) {
                    flashButton.setImageResource(R.drawable.flash_off);
                } else {
                    flashButton.setImageResource(R.drawable.flash_on);
                }
                flashButton.setClickable(false);
                cameraView.toggleFlashLight();
                flashButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flashButton.setClickable(true);
                    }
                }, 500);
            }
            if (id == R.id.back_button) {
                // Back is ignored while recording. Otherwise the activity finishes with no enter
                // animation and R.anim.activity_exit as its exit animation.
                if (getRecordState())
                    return;
                activity.finish();
                activity.overridePendingTransition(0, R.anim.activity_exit);
            }


        }
    };


}
