/*
 * Decides from the display cutout whether a full-screen activity should keep its status bar.
 */
package com.bramerel.util;

import android.app.Activity;
import android.os.Build;
import android.view.Display;

/**
 * Window decisions for full-screen pages.
 */
public class DisplayUtils {

    /**
     * Whether a full-screen page should keep the status bar: true on screens with a display
     * cutout (notch), where hiding the bar would leave the cutout over the content.
     */
    public static boolean keepStatusBar(Activity activity) {
        // Display.getCutout needs API 29 (Q), so older devices and a null activity always get
        // false.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display != null && display.getCutout() != null;
    }
}
