/*
 * Contract for handling MotionEvents, adjusting zoom by mode, locking, resetting and a busy check.
 */
package com.dalriro;

import android.view.MotionEvent;

public interface TouchHandler {
    int adjustZoom(int mode);
    boolean isBusy();
    void reset();
    void handleTouch(MotionEvent event);
    void setLocked(boolean locked);
}
