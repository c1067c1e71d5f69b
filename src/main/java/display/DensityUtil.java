/*
 * Converts between dp and pixels with the display density of the context's resources, reads the
 * status bar height from the platform's dimension resource, and undoes a window's dimming. Every
 * method is static and reads the resources again on each call, so results follow the current
 * configuration.
 */
package display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;

/**
 * Conversions between dp and pixels at the screen's density, and window helpers that depend on
 * them.
 */
public class DensityUtil {

    /**
     * dp to whole pixels, rounded to the nearest pixel: 10dp at density 3.0 gives 30.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds halves up for positive values: 1.5dp at density 1.5
        // is 2.25, plus 0.5 is 2.75, giving 2.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Alias of dip2px with the same result.
     */
    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * Alias of dip2px with the same result.
     */
    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * Pixels to whole dp, rounded to the nearest dp: 30px at density 3.0 gives 10.
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 45px at density 1.5 is 30.0, plus 0.5 truncates to 30.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Height of the status bar in pixels, 0 when the system declares none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name in the android package; when the resource is absent the id is 0 and
        // the method returns 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Undoes the dimming a popup put on the activity's window: full opacity, no dim behind.
     * Does nothing for a context that is not an activity.
     */
    public static void restoreBackground(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Only alpha and the dim flag change; the other attributes are written back as they were
        // read.
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
