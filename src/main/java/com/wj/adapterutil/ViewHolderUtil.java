/*
 * Keeps a SparseArray of view id to view in the row's tag; findView creates it on first use and
 * fills it one id at a time.
 */
package com.wj.adapterutil;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a view inside a list row once and keeps it in the row's tag, so later binds of the
 * recycled row skip findViewById.
 */
public class ViewHolderUtil {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View convertView, int id) {
        SparseArray<View> holder;
        // Any other tag, including a ViewHolder, is replaced by a new SparseArray.
        if (convertView.getTag() instanceof SparseArray) {
            holder = (SparseArray<View>) convertView.getTag();
        } else {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View view = holder.get(id);
        // Looks up a view only the first time or when it was not found before; null results are
        // stored too.
        if (view == null) {
            view = convertView.findViewById(id);
            holder.put(id, view);
        }
        return (T) view;
    }
}
