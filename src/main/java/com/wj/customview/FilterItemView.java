/*
 * Not a View itself: it builds a horizontal LinearLayout holding the title TextView and an arrow,
 * and callers add getView to their filter row. setTitle can change the title later, while
 * filterKey is fixed at construction. setOnItemClickListener wires clicks to the whole cell.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.bean.TitleBean;
import com.wj.bean.TitlelistBean;

import java.util.ArrayList;

/**
 * One filter tab of a list's filter row: it shows the chosen option's title (at first the first
 * option's) with a down arrow, in a cell of the width given. Its key, under which the chosen value
 * is sent, is the first option's name.
 */
public class FilterItemView {

    private final LinearLayout view;
    private final TextView titleView;
    private final String filterKey;

    public FilterItemView(Context context, int width, TitlelistBean bean) {
        ArrayList<TitleBean> titles = bean.getTitleList();
        // A null or empty option list gives empty strings for both the key and the starting title.
        filterKey = titles != null && !titles.isEmpty() ? titles.get(0).getName() : "";
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER);
        // Takes its width from the caller and fills the height of the row it is placed in.
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setTextColor(0xFF333333);
        // Keeps the title to one line, cut with an ellipsis at the end, so a long title cannot
        // push the arrow out of the fixed-width cell.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setText(titles != null && !titles.isEmpty() ? titles.get(0).getTitle() : "");
        view.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A text arrow in a smaller grey size, placed right after the title; the pair is centred
        // in the cell.
        TextView arrow = new TextView(context);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        arrow.setTextColor(Color.GRAY);
        arrow.setText(" ▼");
        view.addView(arrow);
    }

    public View getView() {
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        // The listener is set on the whole cell, so a tap on either the title or the arrow
        // triggers it.
        view.setOnClickListener(listener);
    }

    public String getFilterKey() {
        return filterKey;
    }
}
