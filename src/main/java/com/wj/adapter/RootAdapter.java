/*
 * Abstract base for list adapters: it keeps a generic item list and shared image-loading setup,
 * and leaves getView to subclasses. Every change made through its methods goes through the
 * overridden notifyDataSetChanged, which also tells the OnItemClickListener whether the list is
 * now empty.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class RootAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> beans;
    protected LayoutInflater inflater;
    protected ImageLoader loader;
    protected DisplayImageOptions options;
    protected OnItemClickListener onItemClickListener;

    public RootAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
        loader = ImageLoader.getInstance();
        options = ImageOptionsUtil.defaultOptions();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Adds only items not already present by equals and returns the number added. Items are cast
     * unchecked to T, so a wrong type only fails when a subclass reads it.
     */
    public int addData(List<?> objects) {
        int count = beans.size();
        for (Object object : objects) {
            if (!beans.contains(object)) {
                beans.add((T) object);
            }
        }
        notifyDataSetChanged();
        return beans.size() - count;
    }

    public void clearData() {
        if (beans != null) {
            beans.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public T getItem(int i) {
        return beans.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onItemClickListener != null) {
            onItemClickListener.onEmptyChanged(beans.size() == 0);
        }
    }

    public void removeItem(int item) {
        // Indexes at or past the end are ignored; a negative index still reaches List.remove and
        // throws.
        if (item < beans.size()) {
            beans.remove(item);
            notifyDataSetChanged();
        }
    }

    public void setData(List<?> objects) {
        // Null keeps the current list; otherwise the caller's list becomes the backing list
        // without a copy.
        if (objects != null) {
            this.beans = (List<T>) objects;
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onEmptyChanged(boolean empty);
    }
}
