/*
 * Shows a list of plain strings with one TextView per row, inflated from community_item and
 * recycled through a ViewHolder stored in the row's tag.
 */
package com.wj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class CommuityAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so that getCount works before setData is called.
     */
    private List<String> arrays = new ArrayList<String>();
    private Context context;
    /**
     * Holds whichever row view getView built or reused last; each call fills it and returns it.
     */
    private View view;

    public CommuityAdapter(Context context) {
        this.context = context;
    }

    class ViewHolder {
        TextView title;
    }

    @Override
    public int getCount() {
        return arrays.size();
    }

    @Override
    public Object getItem(int position) {
        return arrays.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.community_item,
                    null);
            viewHolder.title = (TextView) view.findViewById(R.id.community_text);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.title.setText(arrays.get(position));
        return view;
    }

    /**
     * Swaps both the list and the context but does not call notifyDataSetChanged, so the caller
     * must refresh the view. The list must not be null, because its size is read for the log line.
     */
    public void setData(List<String> arrays, Context context) {
        this.arrays = arrays;
        this.context = context;
        Log.i("ss", "---传过来的长度==" + arrays.size());

    }

}
