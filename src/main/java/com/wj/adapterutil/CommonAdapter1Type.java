/*
 * Holds the item list and answers count, item and id from it. getView gets a reused or new row
 * from ViewHolder.get and then hands that row and its item to the subclass's convert.
 */
package com.wj.adapterutil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter for one row layout: subclasses only bind an item to a row's ViewHolder in
 * convert().
 */
public abstract class CommonAdapter1Type<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter1Type(Context context, List<T> datas, int itemLayoutId) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * Shows this list from now on (the list itself is kept). Call notifyDataSetChanged after.
     */
    public void setData(List<T> datas) {
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses the recycled row when its tag is a ViewHolder, and otherwise
        // inflates mItemLayoutId.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called on every bind; rows are recycled, so it must set each view it uses, not only the ones
     * that differ from a default.
     */
    public abstract void convert(ViewHolder holder, T item);
}
