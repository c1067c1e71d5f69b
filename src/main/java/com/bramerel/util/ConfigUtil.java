/*
 * Holds a pattern that matches one emoji character for checking post input, and converts
 * density-independent pixels to screen pixels.
 */
package com.bramerel.util;

import android.content.Context;

/**
 * Input rules and size conversion used by the post form.
 */
public class ConfigUtil {

    /**
     * Matches one emoji character: pictographs and symbols outside the text range, the dingbats
     * and miscellaneous symbols blocks, and the joiners and variation selector that combine them.
     */
    public static final String EMOJI = "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2B00}-\\x{2BFF}"
            + "\\x{1F1E6}-\\x{1F1FF}\\x{FE0F}\\x{200D}\\x{20E3}]";

    /**
     * dp to whole pixels at the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10dp at density 1.5
        // gives 15 + 0.5 = 15.5, which the cast cuts to 15, and 3dp at 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
