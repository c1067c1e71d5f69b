/*
 * Mutable holder for a start time, an end time and an enabled flag. Nothing checks that start
 * precedes end, and other code in this package can write the package-private fields directly.
 */
package com.dalriro;

public class TimeSpan {
    long startTime;
    long endTime;
    boolean enabled;

    public TimeSpan(long startTime, long endTime, boolean enabled) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
