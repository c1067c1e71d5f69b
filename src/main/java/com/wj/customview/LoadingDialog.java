/*
 * Builds its whole layout in code: a vertical box with a rounded, semi-transparent black
 * background, holding a ProgressBar above the message TextView. messageView is kept as a field so
 * that updateMessage can swap the text without rebuilding anything. Showing, hiding and whether
 * the dialog can be cancelled are left to the Dialog methods the caller uses.
 */
package com.wj.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import display.DensityUtil;

/**
 * Small dark box with a spinner and a message, shown while a request runs. Back cancels it unless
 * setCancelable(false) was called; a touch outside does not.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        // A 120 dp minimum width keeps the box from shrinking to the spinner's width when the
        // message is short or empty.
        content.setMinimumWidth(DensityUtil.dip2px(context, 120));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        content.setBackground(background);
        content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setPadding(0, padding / 2, 0, 0);
        messageView.setText(message);
        content.addView(messageView);
        setContentView(content);
        if (getWindow() != null) {
            // The window's own background is made transparent so only the rounded box shows, not a
            // rectangular frame around it; getWindow is checked for null before use.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Changes the message, also while the dialog shows.
     */
    public void updateMessage(String message) {
        messageView.setText(message);
    }
}
