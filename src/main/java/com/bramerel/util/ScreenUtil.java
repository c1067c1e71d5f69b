/*
 * Reads the navigation bar height from the platform's own dimension resource. It is looked up by
 * name at run time because it is not in the public R class.
 */
package com.bramerel.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the system bars.
 */
public class ScreenUtil {

    /**
     * Height of the navigation bar in pixels, 0 when the system declares none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no such resource exists, which is why the id > 0 check
        // follows.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
