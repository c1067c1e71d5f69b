/*
 * Tracks open activities in one shared list guarded by the class lock. push skips duplicates,
 * remove drops the newest entry of a class, and currentActivity skips activities already
 * finishing. finishActivity removes every match and then finishes it.
 */
package com.bramerel.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first. BaseActivity pushes itself in onCreate and removes
 * itself in finish.
 */
public class ActivityStack {

    /**
     * Every method here guards this list with the ActivityStack.class lock; access from elsewhere
     * needs the same lock to stay consistent.
     */
    public static final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized void push(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Removes the most recently pushed activity of that class.
     */
    public static synchronized void remove(String className) {
        // The scan runs from the end, so the newest instance of the class is the one removed.
        // Class names are compared in full, package included.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getName().equals(className)) {
                activities.remove(i);
                return;
            }
        }
    }

    /**
     * The activity pushed last that is still running, or null when there is none.
     */
    public static synchronized Activity currentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every open activity of that class.
     */
    public static void finishActivity(String className) {
        List<Activity> matches = new ArrayList<Activity>();
        // finish runs outside the lock and over the separate matches list. A finish that calls
        // remove or push therefore never changes the list being iterated.
        synchronized (ActivityStack.class) {
            for (Activity activity : activities) {
                if (activity.getClass().getName().equals(className)) {
                    matches.add(activity);
                }
            }
            activities.removeAll(matches);
        }
        for (Activity activity : matches) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void finishActivities(String... classNames) {
        for (String className : classNames) {
            finishActivity(className);
        }
    }
}
