/*
 * Each call to show builds a fresh TextView styled as a dark rounded box and wraps it in a new
 * short Toast centred on screen. The instance keeps only the Context.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import display.DensityUtil;

/**
 * Toast showing the credits an action earned ("积分+2"), in a dark rounded box in the middle of
 * the screen.
 */
public class CustomToastNew {

    private final Context context;

    public CustomToastNew(Context context) {
        this.context = context;
    }

    public void show(String credit) {
        int padding = DensityUtil.dip2px(context, 12);
        TextView textView = new TextView(context);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        textView.setBackground(background);
        // Adds a plus sign only when the value has no sign: "2" and "+2" both show 积分+2, while
        // "-2" shows 积分-2.
        boolean signed = credit.startsWith("+") || credit.startsWith("-");
        textView.setText("积分" + (signed ? credit : "+" + credit));

        // Uses a custom view set with setView, so the rounded box replaces the standard toast
        // look.
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
