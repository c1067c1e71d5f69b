/*
 * Shows the name of each ChoiceBean in a simple one-text row. The list passed to the constructor
 * or to setData is used directly, not copied.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.ChoiceBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class SelectAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced in the constructor by the caller's list.
     */
    private List<ChoiceBean> list = new ArrayList<>();
    private LayoutInflater inflater;
    public SelectAdapter(Context context, List<ChoiceBean> list) {
        super();
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChoiceBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not reused, so no row carries
        // state from an earlier bind.
        convertView = inflater.inflate(R.layout.item_select, null);
        ChoiceBean choiceBean = list.get(position);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_select_name);
        textView.setText(choiceBean.getName());
        return convertView;
    }

    /**
     * Swaps the backing list and redraws; a null list makes the next getCount throw.
     */
    public void setData(List<ChoiceBean> lists) {
        this.list = lists;
        notifyDataSetChanged();
    }
}
