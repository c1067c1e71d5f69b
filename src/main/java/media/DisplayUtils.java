/*
 * Reads the screen's pixel size and converts dp to pixels using the context's display metrics.
 * dpToPx gives the same result as dip2px.
 */
package media;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion for the camera views.
 */
public class DisplayUtils {

    /**
     * {width, height} of the screen in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds a positive result to the nearest pixel. For
        // example, 10 dp at density 2.75 is 27.5 + 0.5, which gives 28 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}
