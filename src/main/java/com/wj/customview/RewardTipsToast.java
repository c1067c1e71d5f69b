/*
 * Builds a custom toast view in code on every call to show: a centered vertical box holding a
 * title line and a credit line, handed to a new Toast placed in the middle of the screen. Only the
 * context is kept between calls, so each call makes and shows a toast of its own.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import display.DensityUtil;

/**
 * Toast telling the user what a task earned: the reward's title on top and its credit below, in
 * a dark rounded box in the middle of the screen.
 */
public class RewardTipsToast {

    private final Context context;

    public RewardTipsToast(Context context) {
        this.context = context;
    }

    public void show(String title, String credit) {
        int padding = DensityUtil.dip2px(context, 16);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Horizontal padding is twice the vertical padding, so the box is wider than it is tall
        // around its text.
        box.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        // 0xCC is the alpha byte (204 of 255), so the black background is partly transparent.
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dip2px(context, 8));
        box.setBackground(background);

        TextView titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setText(title);
        box.addView(titleView);

        TextView creditView = new TextView(context);
        creditView.setTextColor(0xFFFFC107);
        creditView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        creditView.setText(credit);
        box.addView(creditView);

        // A Toast built with its constructor and given setView shows the box above instead of the
        // default text layout.
        Toast toast = new Toast(context);
        toast.setView(box);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
