/*
 * Builds the whole card in code once, in the constructor, and keeps the two TextViews whose text
 * changes. showUpgrade writes them. The caller shows and places the popup through PopupWindow's
 * own show methods, so showUpgrade works before or after showing.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import display.DensityUtil;

/**
 * Card in the middle of the screen telling the user that they reached a new level: "恭喜升级",
 * the level and its name, and the rank line the server sent; "知道了" closes it.
 */
public class UpgradePopupwindow extends PopupWindow {

    private final TextView levelText;
    private final TextView rankText;

    public UpgradePopupwindow(Context context) {
        super(context);
        int padding = DensityUtil.dip2px(context, 20);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // Bottom padding is half of the other sides, leaving less space under the 知道了 row.
        card.setPadding(padding, padding, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DensityUtil.dip2px(context, 10));
        card.setBackground(background);

        TextView title = new TextView(context);
        title.setText("恭喜升级");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFFFF9800);
        card.addView(title);

        levelText = new TextView(context);
        levelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        levelText.setTextColor(0xFF333333);
        // The gaps between lines are fractions of the card padding: half above the level line, and
        // a quarter above the rank line.
        levelText.setPadding(0, padding / 2, 0, 0);
        card.addView(levelText);

        rankText = new TextView(context);
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        rankText.setTextColor(0xFF969696);
        rankText.setPadding(0, padding / 4, 0, 0);
        card.addView(rankText);

        TextView ok = new TextView(context);
        ok.setText("知道了");
        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ok.setTextColor(0xFF25CF8D);
        ok.setGravity(Gravity.CENTER);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The button spans the card's width at a fixed height, so the whole bottom strip takes the
        // tap.
        card.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context, 44)));

        setContentView(card);
        // Fixed width with wrapping height, so the card grows downward as its text wraps.
        setWidth(DensityUtil.dip2px(context, 260));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a transparent background set, so a tap outside or
        // the back key also closes the card, besides 知道了.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Fills the card, also while it shows: the new level, its name and the rank line.
     */
    public void showUpgrade(String level, String name, String rank) {
        // Level "5" with name "X" gives "Lv5 X"; an empty or null name gives just "Lv5".
        levelText.setText("Lv" + level + (TextUtils.isEmpty(name) ? "" : " " + name));
        rankText.setText(rank);
        // An empty or null rank hides the rank line with GONE, so it takes no space.
        rankText.setVisibility(TextUtils.isEmpty(rank) ? View.GONE : View.VISIBLE);
    }
}
