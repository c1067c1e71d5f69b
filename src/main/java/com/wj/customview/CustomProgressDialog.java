/*
 * Built only through createDialog, because the constructor is private. createDialog assembles the
 * content in code: a vertical box with a ProgressBar above messageView, on a semi-transparent
 * black rounded background, inside a transparent, centred window. setMessage writes into that
 * TextView, so it relies on createDialog having run.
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
 * Spinner dialog with a message below it, centred on a dark rounded box. Touching outside does not
 * close it; back does.
 */
public class CustomProgressDialog extends Dialog {

    private TextView messageView;

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        content.setBackground(background);
        content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.messageView = new TextView(context);
        dialog.messageView.setTextColor(Color.WHITE);
        dialog.messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Puts half the box padding (8dp) between the spinner and the text.
        dialog.messageView.setPadding(0, padding / 2, 0, 0);
        content.addView(dialog.messageView);
        dialog.setContentView(content);
        // getWindow can return null, so the window changes are guarded.
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the rounded box visible, without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
