/*
 * Builds and shows a one-off drop-down list of filter options under the anchor row passed to the
 * constructor. Each call to showFilterPopup first closes any list still open. It then makes a
 * fresh PopupWindow of text rows inside a scroll view and keeps it in popupWindow, so isShowing
 * and dismiss always act on the latest one. A tap on a row closes the list, writes the row's title
 * onto the FilterItemView, then calls the listener if one is set.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wj.bean.TitleBean;

import java.util.List;

import display.DensityUtil;

/**
 * Drop-down of a filter row: showFilterPopup lists a tab's options below the row, the chosen one
 * highlighted. Picking an option closes the list, shows its title on the tab and hands its value,
 * the tab and its position to the FilterListener.
 */
public class FilterManager {

    public interface FilterListener {
        /**
         * value is the chosen TitleBean's value, and position is its index in the list given to
         * showFilterPopup.
         */
        void onFilterChanged(String value, FilterItemView itemView, int position);
    }

    private final ViewGroup anchor;
    private final Context context;
    private FilterListener filterListener;
    private PopupWindow popupWindow;

    public FilterManager(ViewGroup anchor, Context context) {
        this.anchor = anchor;
        this.context = context;
    }

    public void setFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Lists the options below the filter row; selectedIndex (-1 for none) is highlighted.
     */
    public void showFilterPopup(final FilterItemView itemView, final List<TitleBean> titles, int selectedIndex) {
        // Closing first keeps at most one list on screen, since popupWindow is overwritten below
        // and the old window could no longer be dismissed through it.
        dismiss();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = DensityUtil.dip2px(context, 15);
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            final TitleBean title = titles.get(i);
            TextView row = new TextView(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, 0, padding, 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Only the row whose index equals selectedIndex gets the accent colour, so -1 or any
            // out-of-range index leaves every row plain.
            row.setTextColor(i == selectedIndex ? 0xFF25CF8D : 0xFF333333);
            row.setText(title.getTitle());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list is closed and the tab title updated before the listener runs, so
                    // the listener already sees the new title and may open another list without
                    // clashing.
                    dismiss();
                    itemView.setTitle(title.getTitle());
                    if (filterListener != null) {
                        filterListener.onFilterChanged(title.getValue(), itemView, position);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(context, 44)));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        // The popup is as tall as its rows but at most half the screen. For example, 30 rows of 44
        // dp at density 2 give 2640 px; on a 1920 px screen that is capped to 960 px, and the rest
        // scrolls.
        int rowsHeight = DensityUtil.dip2px(context, 44) * titles.size();
        int maxHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        popupWindow = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, Math.min(rowsHeight, maxHeight));
        // Focusable plus outside-touchable, together with a background drawable, lets a tap
        // outside the list or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
}
