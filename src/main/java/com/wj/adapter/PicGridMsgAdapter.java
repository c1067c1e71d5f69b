/*
 * Binds each PicChatBean's icon resource and name into a cell inflated from share_grid_view_item,
 * with the name drawn in grey. The items list is the caller's own object and is never changed
 * here.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.bean.PicChatBean;

import java.util.List;

import res.R;

/**
 * The chat's "more" panel: one cell (icon and name) per action, such as album, camera, report.
 */
public class PicGridMsgAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<PicChatBean> items;

    public PicGridMsgAdapter(Context context, List<PicChatBean> items) {
        // The inflater is obtained once and reused for every new cell.
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PicChatBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, and its two views are looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.share_grid_view_item, parent, false);
        }
        PicChatBean item = items.get(position);
        ((ImageView) convertView.findViewById(R.id.image)).setImageResource(item.getIcon());
        TextView nameView = (TextView) convertView.findViewById(R.id.text);
        nameView.setText(item.getName());
        // Set on every bind, so every cell's name is grey whether it is new or reused.
        nameView.setTextColor(Color.GRAY);
        return convertView;
    }
}
