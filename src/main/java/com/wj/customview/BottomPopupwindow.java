/*
 * Builds a fixed three-item menu through BottomMenuViews, one row per ITEMS entry in order, plus a
 * cancel row. Item rows dismiss the popup and then report their index. Cancel only dismisses and
 * reports nothing, unlike BottomChoosePopupwindowNew.
 */
package com.wj.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Bottom menu of the video circle's publish button: "发布动态" (0), "拍摄" (1), "从相册选择" (2),
 * and "取消". A tap closes the menu and hands the row's position to the OnItemSelectListener.
 */
public class BottomPopupwindow extends PopupWindow {

    public interface OnItemSelectListener {
        void onItemSelect(int selectPosition);
    }

    /**
     * The array order sets the position reported to the listener.
     */
    private static final String[] ITEMS = {"发布动态", "拍摄", "从相册选择"};

    private final Context context;
    private OnItemSelectListener onItemSelectListener;

    public BottomPopupwindow(Context context) {
        super(context);
        this.context = context;
        LinearLayout panel = BottomMenuViews.createPanel(context);
        for (int i = 0; i < ITEMS.length; i++) {
            // Copied on each iteration so each click listener keeps its own index.
            final int position = i;
            BottomMenuViews.addRow(panel, ITEMS[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before the callback; with no listener set, a tap still closes the
                    // menu.
                    dismiss();
                    if (onItemSelectListener != null) {
                        onItemSelectListener.onItemSelect(position);
                    }
                }
            });
        }
        BottomMenuViews.addRow(panel, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        BottomMenuViews.setUp(this, context, panel);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        BottomMenuViews.dimBackground(context);
        super.showAtLocation(parent, gravity, x, y);
    }
}
