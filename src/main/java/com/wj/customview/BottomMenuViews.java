/*
 * Static helpers that the bottom popups call in a set order: createPanel, then addRow for each row
 * from top to bottom, then setUp to put the panel in the window. Each popup's showAtLocation calls
 * dimBackground before showing, and setUp's dismiss listener hands the restore to DensityUtil.
 */
package com.wj.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import display.DensityUtil;

/**
 * The panel the bottom popups of this package share: rows of centred texts on white, divided by
 * thin lines, with a "取消" row at the end; the window behind is dimmed while the popup shows.
 */
final class BottomMenuViews {

    private BottomMenuViews() {
    }

    static LinearLayout createPanel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        return panel;
    }

    static TextView addRow(LinearLayout panel, String text, View.OnClickListener listener) {
        Context context = panel.getContext();
        // Inserts a 1-pixel divider before every row except the first, so rows are separated and
        // no line sits at the top.
        if (panel.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(0xFFE5E5E5);
            panel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        TextView row = new TextView(context);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(0xFF333333);
        row.setText(text);
        row.setOnClickListener(listener);
        // Each row spans the full panel width and is 50dp high. The returned TextView lets callers
        // change its text or listener later.
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 50)));
        return row;
    }

    static void setUp(final PopupWindow window, final Context context, View content) {
        window.setContentView(content);
        window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets a tap outside the popup or the back key close
        // it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // A non-null background is needed for outside touches to dismiss the popup; transparent
        // lets the panel's own white show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismissal, whether from a row, an outside tap or the back key, passes
                // through here.
                DensityUtil.restoreBackground(context);
            }
        });
    }

    static void dimBackground(Context context) {
        // Only an Activity has a window to fade; with any other context the popup shows without
        // dimming.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // Sets the whole activity window to half opacity.
            lp.alpha = 0.5f;
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }
}
