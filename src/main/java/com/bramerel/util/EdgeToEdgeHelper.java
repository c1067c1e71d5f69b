/*
 * Switches an activity's window to draw under transparent status and navigation bars. It then
 * installs an insets listener that pads the content view's left, right and bottom edges by the
 * navigation bar and cutout sizes.
 */
package com.bramerel.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Lets a screen draw behind transparent system bars. The status bar area is left to the screen
 * (BaseActivity and BaseFragment add its height where their layout asks for it); the navigation
 * bar and side insets are kept clear by padding the content view.
 */
public class EdgeToEdgeHelper {

    public static void enableEdgeToEdge(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View content = window.getDecorView().findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        // The original padding is captured once, so each new insets pass adds the bar sizes to it
        // instead of stacking them onto an earlier result.
        final int left = content.getPaddingLeft();
        final int right = content.getPaddingRight();
        final int bottom = content.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()
                    | WindowInsetsCompat.Type.displayCutout());
            // Top padding is left untouched. For example, a 48px navigation bar over 16px of
            // bottom padding gives 64px.
            v.setPadding(left + bars.left, v.getPaddingTop(), right + bars.right, bottom + bars.bottom);
            return insets;
        });
        // Requests a fresh insets pass, so the listener runs even if insets were delivered before
        // it was set.
        ViewCompat.requestApplyInsets(content);
    }
}
