/*
 * Builds a full-screen, non-focusable PopupWindow whose content is a ListView inflated from
 * popup_list. The item click listener is copied onto the list when createPopupWindow runs, so
 * setItemClickListener must be called before that to take effect. getListView returns null until
 * createPopupWindow has run, and each later call inflates a fresh view and replaces the stored
 * one.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;

import res.R;

/**
 * 菜单栏
 */
public class MyPopupWindow {

    private View contentView;
    private ListView listView;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public MyPopupWindow(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public ListView getListView() {
        return listView;
    }

    public PopupWindow createPopupWindow() {
        contentView = inflater.inflate(R.layout.popup_list, null);
        listView = (ListView) contentView.findViewById(R.id.popup_list);
        PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        listView.setOnItemClickListener(itemClickListener);
        // Outside touches are enabled together with a non-null background drawable, because older
        // platform versions only react to outside touches when the popup has a background.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
