/*
 * Turns accelerometer samples into focus requests for the camera. onStart registers the one shared
 * instance for samples and onStop removes it. onSensorChanged compares each sample with the one
 * before, marks a move when any axis jumps past the threshold and, once a later calm sample
 * arrives more than the rest delay after the last move, clears the move and calls the listener.
 * The camera side brackets a focus with lockFocus and resetFocus, and calls onCameraOpened so that
 * a first focus is asked for without any move.
 */
package com.dalriro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while the camera is in use and asks for a new focus when the phone,
 * after being moved, has come to rest: the SensorFocusListener's onFocusRequest, unless focusing
 * is disabled or a focus is under way (lockFocus until resetFocus).
 */
public class SensorControler implements SensorEventListener {

    public interface SensorFocusListener {
        void onFocusRequest();
    }

    /** Change of acceleration (m/s², on any axis) that counts as a move. */
    private static final float MOVE_THRESHOLD = 1.4f;
    /** How long the phone must rest after a move before a focus is asked for. */
    private static final long REST_DELAY = 500;

    /**
     * Single shared instance, built from the application context so that it does not hold on to
     * the first caller's context.
     */
    private static SensorControler instance;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private SensorFocusListener focusListener;
    private boolean focusEnabled = true;
    /**
     * While true, a rest still clears moved but asks for no focus, so a rest that happens during a
     * focus is used up.
     */
    private boolean focusing;
    private boolean moved;
    /**
     * Time of the last move; only moves and onCameraOpened set it, so calm samples never push it
     * forward.
     */
    private long restSince;
    /**
     * False until a first sample is stored; that sample only becomes the reference and can trigger
     * nothing.
     */
    private boolean hasLast;
    private float lastX;
    private float lastY;
    private float lastZ;

    private SensorControler(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // Both stay null on a device without the service or the sensor; onStart then registers
        // nothing and no request is ever made.
        accelerometer = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    }

    public static synchronized SensorControler getInstance(Context context) {
        if (instance == null) {
            instance = new SensorControler(context);
        }
        return instance;
    }

    public void setFocusListener(SensorFocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * Starts watching the accelerometer.
     */
    public void onStart() {
        // Dropping the old reference keeps a sample from before a pause from counting as a move.
        hasLast = false;
        moved = false;
        if (sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Stops watching the accelerometer.
     */
    public void onStop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * A freshly opened camera has no focus yet: the next rest asks for one.
     */
    public void onCameraOpened() {
        focusing = false;
        moved = true;
        restSince = System.currentTimeMillis();
    }

    public boolean isFocusing() {
        return focusing;
    }

    /**
     * Marks a focus as under way, so no other is asked for.
     */
    public void lockFocus() {
        focusing = true;
    }

    /**
     * Marks the focus as done.
     */
    public void resetFocus() {
        focusing = false;
    }

    public void setFocusEnabled(boolean enabled) {
        this.focusEnabled = enabled;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long now = System.currentTimeMillis();
        if (hasLast) {
            // Largest single-axis change: going from (0, 0, 9.8) to (1.5, 0.2, 9.6) gives max(1.5,
            // 0.2, 0.2) = 1.5, which is above 1.4, so it counts as a move.
            float delta = Math.max(Math.abs(x - lastX), Math.max(Math.abs(y - lastY), Math.abs(z - lastZ)));
            if (delta > MOVE_THRESHOLD) {
                moved = true;
                restSince = now;
            } else if (moved && now - restSince > REST_DELAY) {
                // moved is cleared before the listener runs, so one rest gives at most one
                // request.
                moved = false;
                if (focusEnabled && !focusing && focusListener != null) {
                    focusListener.onFocusRequest();
                }
            }
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
