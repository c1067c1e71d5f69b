/*
 * Shows a list of strings for a search filter, drawing the checked entry in orange and all others
 * in black. Taps are passed to an OnSearchItemClickListener with the tapped string and its
 * position. The two colours are read once from resources in the constructor and reused for every
 * row.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import res.R;

public class SearchAdapter extends BaseAdapter {
    private int orangeColor;
    private int blackColor;
    private ArrayList<String> data;
    private int checkedPosition;
    private LayoutInflater inflater;
    private OnSearchItemClickListener onItemClick;

    /**
     * checkedPosition may be any int, and a value outside the list highlights nothing.
     */
    public SearchAdapter(ArrayList<String> data, Context context, int checkedPosition) {
        this.data = data;
        orangeColor = context.getResources().getColor(R.color.orange);
        blackColor = context.getResources().getColor(R.color.black);
        this.checkedPosition = checkedPosition;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search, null);
            holder = new SearchViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_search_item);
            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        String string = data.get(position);
        // The entry equal to 不限 is never highlighted, even when it sits at the checked position.
        if (checkedPosition == position && !"不限".equals(string)) {
            holder.textView.setTextColor(orangeColor);
        } else {
            holder.textView.setTextColor(blackColor);
        }
        holder.textView.setText(string);

        // A new listener is attached on each bind so that it captures the current position. The
        // onItemClick field is read at tap time, so setOnItemClick must run before the first tap.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(data.get(position), position);
            }
        });
        return convertView;
    }

    /**
     * reset, setCheckedPosition and setData only update fields. The list shows the new values only
     * after the caller calls notifyDataSetChanged or the rows are rebound.
     */
    public void reset(ArrayList<String> data, int checkedPosition) {
        this.checkedPosition = checkedPosition;
        this.data = data;
    }

    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
    }

    public void setOnItemClick(OnSearchItemClickListener onItemClick) {
        this.onItemClick = onItemClick;
    }

    class SearchViewHolder {
        TextView textView;
    }

    public static interface OnSearchItemClickListener {
        public abstract void onItemClick(String item, int position);
    }

}
