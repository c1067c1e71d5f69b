/*
 * Keeps the cancel row at the bottom of the panel. Each time addItem appends a row, it takes out
 * the cancel row together with the divider above it, then adds a divider and the cancel row back.
 * Every row, the cancel row included, reports through onRowClick, which dismisses the popup before
 * calling the listener. create builds the two-item photo menu with a row count of 3.
 */
package com.wj.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of rows added with addItem, followed by "取消". The row count given to the
 * constructor includes the "取消" row, which is always the last position. A tap closes the menu and
 * hands the row's position (in the order added, "取消" last) to the OnPopupItemClickListener.
 * create(Context) builds the photo menu: "拍照" (0), "从相册选择" (1).
 */
public class BottomChoosePopupwindowNew extends PopupWindow {

    public interface OnPopupItemClickListener {
        void onPopupItemClick(int position, View view);
    }

    private final Context context;
    /**
     * Counts the cancel row too: it fixes the cancel row's reported position at rowCount - 1 and
     * caps addItem at rowCount - 1 rows.
     */
    private final int rowCount;
    private final LinearLayout panel;
    private final List<TextView> rows = new ArrayList<>();
    private final TextView cancelRow;
    private OnPopupItemClickListener onPopupItemClickListener;

    public BottomChoosePopupwindowNew(Context context, int rowCount) {
        super(context);
        this.context = context;
        this.rowCount = rowCount;
        panel = BottomMenuViews.createPanel(context);
        cancelRow = BottomMenuViews.addRow(panel, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads rowCount at tap time; with create's count of 3 the cancel row reports 2.
                onRowClick(BottomChoosePopupwindowNew.this.rowCount - 1, v);
            }
        });
        BottomMenuViews.setUp(this, context, panel);
    }

    public static BottomChoosePopupwindowNew create(Context context) {
        BottomChoosePopupwindowNew window = new BottomChoosePopupwindowNew(context, 3);
        window.addItem("拍照");
        window.addItem("从相册选择");
        return window;
    }

    /**
     * Adds a row above "取消"; rows beyond the constructor's count less one are ignored.
     */
    public void addItem(String text) {
        // With rowCount 3, the first two calls add rows and a third returns at once; a rowCount of
        // 1 or less allows no rows.
        if (rows.size() >= rowCount - 1) {
            return;
        }
        // Captured before the row is added, so rows report 0, 1 and so on in the order added.
        final int position = rows.size();
        panel.removeView(cancelRow);
        // After construction the panel holds only the cancel row, so on the first call it is empty
        // here and there is no divider to take out.
        if (panel.getChildCount() > 0) {
            // The divider above "取消" moves down with it.
            panel.removeViewAt(panel.getChildCount() - 1);
        }
        rows.add(BottomMenuViews.addRow(panel, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(position, v);
            }
        }));
        // Divider between the new row and the re-added cancel row, matching the dividers that
        // addRow draws.
        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        panel.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        // Added back without layout params, so cancelRow keeps the 50dp-high params it got from
        // addRow.
        panel.addView(cancelRow);
    }

    /**
     * Text colour (a colour resource) of the rows added with addItem.
     */
    public void setTitleColor(int colorRes) {
        // Affects only rows added before this call; the cancel row keeps its default colour.
        int color = context.getResources().getColor(colorRes);
        for (TextView row : rows) {
            row.setTextColor(color);
        }
    }

    public void setOnPopupItemClickListener(OnPopupItemClickListener listener) {
        this.onPopupItemClickListener = listener;
    }

    private void onRowClick(int position, View view) {
        // Dismisses before the callback, so the listener runs with this popup already closed.
        dismiss();
        if (onPopupItemClickListener != null) {
            onPopupItemClickListener.onPopupItemClick(position, view);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        BottomMenuViews.dimBackground(context);
        super.showAtLocation(parent, gravity, x, y);
    }
}
