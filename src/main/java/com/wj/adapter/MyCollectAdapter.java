/*
 * Keeps its own copy of the rows in list: setData replaces its contents and addData appends, each
 * followed by notifyDataSetChanged so the list view rebinds. Deletion takes two steps: when the
 * user asks, the screen marks a position with setDeletePosition, and deleteItem later removes that
 * index and clears the mark back to -1. Rows are bound without a holder, so every bind looks up
 * each view again.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramerel.util.DateUtil2;
import com.wj.bean.MyCollectBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * The user's favourite threads: title, author, date and replies, and a delete button. A tap on the
 * row or on delete goes to the OnItemClickListener; the screen remembers the row to delete with
 * setDeletePosition and removes it with deleteItem once the server agreed, after which an empty
 * list is reported to the OnDeleteItemListener.
 */
public class MyCollectAdapter extends BaseAdapter {

    /**
     * Both callbacks receive the bean and the position captured when the row was last bound, not
     * read again at tap time.
     */
    public interface OnItemClickListener {
        void onItemClick(MyCollectBean collection, int position);

        void onDeleteRequested(MyCollectBean collection, int position);
    }

    public interface OnDeleteItemListener {
        void onDeleteItem();
    }

    private final Context context;
    /**
     * The adapter's own list; setData and addData copy the caller's element references into it, so
     * the caller's list object is never kept.
     */
    private final List<MyCollectBean> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnDeleteItemListener onDeleteItemListener;
    /**
     * -1 means no row is marked; deleteItem acts only on a value from 0 to size-1.
     */
    private int delPosition = -1;

    public MyCollectAdapter(Context context) {
        this.context = context;
    }

    /**
     * data must not be null, since addAll throws on a null collection.
     */
    public void setData(List<MyCollectBean> data) {
        list.clear();
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<MyCollectBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnDeleteItemListener(OnDeleteItemListener listener) {
        this.onDeleteItemListener = listener;
    }

    /**
     * No range check here; deleteItem ignores an out-of-range mark.
     */
    public void setDeletePosition(int position) {
        this.delPosition = position;
    }

    public int getDelPosition() {
        return delPosition;
    }

    /**
     * Removes the row set with setDeletePosition.
     */
    public void deleteItem() {
        // With three rows, a mark of 3 or -1 does nothing and leaves the mark as it is.
        if (delPosition >= 0 && delPosition < list.size()) {
            list.remove(delPosition);
            // Clearing the mark keeps a second call from removing the row that slid up into the
            // same index.
            delPosition = -1;
            notifyDataSetChanged();
            // Fires only when this removal empties the list, e.g. deleting the single remaining
            // row.
            if (list.isEmpty() && onDeleteItemListener != null) {
                onDeleteItemListener.onDeleteItem();
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyCollectBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; the texts and listeners below are set again on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_collect, parent, false);
        }
        // Final so the listeners can capture it; new listeners on each bind make a recycled row
        // report its current item.
        final MyCollectBean collection = list.get(position);
        ((TextView) convertView.findViewById(R.id.collect_title)).setText(collection.getTitle());
        ((TextView) convertView.findViewById(R.id.collect_author)).setText(collection.getAuthor());
        ((TextView) convertView.findViewById(R.id.collect_dateline)).setText(DateUtil2.formatDate(collection.getDateline()));
        ((TextView) convertView.findViewById(R.id.collect_replies)).setText(collection.getReplies() + "回复");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(collection, position);
                }
            }
        });
        convertView.findViewById(R.id.collect_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onDeleteRequested(collection, position);
                }
            }
        });
        return convertView;
    }
}
