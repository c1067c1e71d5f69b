/*
 * A PopupWindow whose content is a ListView fed from actionItems through ActionItemAdapter.
 * addAction and clear change that list and notify the adapter, and a row tap reads the item at the
 * same position in actionItems.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wj.adapter.ActionItemAdapter;
import com.wj.bean.ActionItem;

import java.util.ArrayList;

import display.DensityUtil;

/**
 * Menu dropping down from the title bar's "more" button: one row (icon and title) per action added.
 * A tap closes the menu and hands the action and its position to the OnItemClickListener.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }

    /**
     * Handed to the adapter and changed only by addAction and clear, which notify the adapter
     * after every change.
     */
    private final ArrayList<ActionItem> actionItems = new ArrayList<>();
    private final ActionItemAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        adapter = new ActionItemAdapter(actionItems, context);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onItemClickListener != null) {
                    // The position indexes actionItems directly; this works because the list view
                    // has no header rows.
                    onItemClickListener.onItemClick(actionItems.get(position), position);
                }
            }
        });
        setContentView(listView);
        // A list cannot size itself to its widest row, so a wrapping width gets a menu's width.
        setWidth(width == ViewGroup.LayoutParams.WRAP_CONTENT ? DensityUtil.dip2px(context, 160) : width);
        setHeight(height);
        // Being focusable and outside-touchable, with a background set, lets a tap outside the
        // menu or the back key close it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addAction(ActionItem action) {
        // Null actions are ignored, so the list never holds a null row.
        if (action != null) {
            actionItems.add(action);
            adapter.notifyDataSetChanged();
        }
    }

    public void clear() {
        actionItems.clear();
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Drops the menu below the anchor, right edges aligned.
     */
    public void show(View anchor) {
        // The x offset is the anchor width minus the menu width: a 48-pixel anchor and a 400-pixel
        // menu give -352, which shifts the menu left until both right edges line up.
        showAsDropDown(anchor, anchor.getWidth() - getWidth(), 0);
    }
}
