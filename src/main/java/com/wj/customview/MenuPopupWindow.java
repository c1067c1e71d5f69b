/*
 * Builds the menu once in the constructor from BottomMenuViews rows. The two picture rows share
 * itemListener and are told apart only by the ids set on the views addRow returns, so the listener
 * must check v.getId(). The cancel row closes the menu itself, and showAtLocation dims the screen
 * before the menu appears.
 */
package com.wj.customview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import res.R;

/**
 * Bottom menu for adding a picture: "拍照" (id takePhotoButton) and "从相册选择" (id pickPhotoButton)
 * go to the caller's listener, which tells them apart by id and closes the menu; "取消" closes it.
 */
public class MenuPopupWindow extends PopupWindow {

    private final Context context;

    public MenuPopupWindow(Context context, View.OnClickListener itemListener) {
        super(context);
        this.context = context;
        LinearLayout panel = BottomMenuViews.createPanel(context);
        BottomMenuViews.addRow(panel, "拍照", itemListener).setId(R.id.takePhotoButton);
        BottomMenuViews.addRow(panel, "从相册选择", itemListener).setId(R.id.pickPhotoButton);
        BottomMenuViews.addRow(panel, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        BottomMenuViews.setUp(this, context, panel);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        BottomMenuViews.dimBackground(context);
        super.showAtLocation(parent, gravity, x, y);
    }
}
