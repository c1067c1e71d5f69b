/*
 * Every public call ends in display. display drops null contexts and empty messages, reposts
 * itself to the main looper when called from another thread, and then either reuses the static
 * toast by changing its text or creates one. With cancelFirst, the old toast is cancelled and
 * discarded first.
 */
package com.bramerel.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts. One toast is reused, so a new message replaces the one showing instead of
 * queueing behind it. Calls from a worker thread are moved to the main thread.
 */
public class ToastUtil {

    private static Toast toast;
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread first loads
     * the class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        display(context, message, false);
    }

    /**
     * Cancels the toast showing, so the new message appears at once.
     */
    public static void showToastQuick(Context context, String message) {
        display(context, message, true);
    }

    private static void display(final Context context, final String message, final boolean cancelFirst) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Toasts are touched only on the main thread. The reposted call passes through the same
        // checks again there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    display(context, message, cancelFirst);
                }
            });
            return;
        }
        if (toast != null && cancelFirst) {
            toast.cancel();
            // Cleared so the next branch makes a fresh toast; a cancelled toast is not reused.
            toast = null;
        }
        if (toast == null) {
            // The application context keeps the static toast from holding on to an activity.
            toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        } else {
            // Reusing the one toast means a quick second message replaces the text in place
            // instead of queueing.
            toast.setText(message);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
