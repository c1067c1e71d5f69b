/*
 * Shows a list of KeyAndValue entries where each row displays only the value text, while getItem
 * returns the whole entry so a selection handler can read its key. Rows are inflated once and then
 * reused through a holder kept in the view's tag.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.KeyAndValue;

import java.util.List;

import res.R;

public class InfoSortAdapter extends BaseAdapter {

    private Context context;
    private List<KeyAndValue> list;
    public InfoSortAdapter(Context context,List<KeyAndValue> list){
        super();
        this.context = context;
        this.list= list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoSortHolder holder;
        View view = convertView;
        if (convertView==null){
            holder = new InfoSortHolder();
            view = LayoutInflater.from(context).inflate(R.layout.INFO_SORT_ITEM,null);
            holder.valueView = (TextView) view.findViewById(R.id.s_value);
            view.setTag(holder);
        }else {
            holder = (InfoSortHolder) convertView.getTag();
        }

        // The key is never shown; only getV fills the single text view.
        holder.valueView.setText(list.get(position).getV());

        return view;
    }

    /**
     * The narrowed return type lets callers read the key without casting from Object.
     */
    @Override
    public KeyAndValue getItem(int position) {
        return list.get(position);
    }

    class InfoSortHolder{
        TextView valueView;
    }
}
