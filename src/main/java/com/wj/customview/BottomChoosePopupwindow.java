/*
 * Builds its panel through BottomMenuViews with two rows left blank until setFirstButton and
 * setSecondButton fill in their text and listener, plus a cancel row that only dismisses. Showing
 * the popup dims the activity behind it, and the dismiss listener installed by setUp handles the
 * restore.
 */
package com.wj.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Bottom popup with two action buttons, whose texts and actions the caller sets, and "取消".
 */
public class BottomChoosePopupwindow extends PopupWindow {

    private final Context context;
    private final TextView firstButton;
    private final TextView secondButton;

    public BottomChoosePopupwindow(Context context) {
        super(context);
        this.context = context;
        LinearLayout panel = BottomMenuViews.createPanel(context);
        // This row is empty and has no listener until a setter is called. A tap on it never
        // dismisses by itself, so the caller's listener must close the popup.
        firstButton = BottomMenuViews.addRow(panel, "", null);
        secondButton = BottomMenuViews.addRow(panel, "", null);
        BottomMenuViews.addRow(panel, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        BottomMenuViews.setUp(this, context, panel);
    }

    public void setFirstButton(String text, View.OnClickListener listener) {
        firstButton.setText(text);
        firstButton.setOnClickListener(listener);
    }

    public void setSecondButton(String text, View.OnClickListener listener) {
        secondButton.setText(text);
        secondButton.setOnClickListener(listener);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims first, so the window behind is already faded when the popup appears.
        BottomMenuViews.dimBackground(context);
        super.showAtLocation(parent, gravity, x, y);
    }
}
