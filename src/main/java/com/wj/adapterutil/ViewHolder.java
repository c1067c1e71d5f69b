/*
 * Each row inflates once in the private constructor, which puts the holder in the row's tag. get()
 * returns that holder for a recycled row and updates its position. getView caches each view by id
 * in views, so the setters, which all return this for chaining, call findViewById at most once per
 * id as long as the view is found.
 */
package com.wj.adapterutil;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The views of one list row, found once and kept in the row's tag, with setters for the common
 * bindings. Obtained through get(), which reuses a recycled row.
 */
public class ViewHolder {

    /**
     * Cache from view id to view, valid for this row only.
     */
    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    /**
     * Updated by get() on every reuse, so it follows the item shown, not the one the row was
     * inflated for.
     */
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get() recognise and reuse this row later.
        this.convertView.setTag(this);
    }

    /**
     * The holder of a recycled row, or a new row inflated from layoutId.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A row with no tag or another tag, such as ViewHolderUtil's SparseArray, is not reused; a
        // new row is inflated.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    /** The position of the item the row shows now. */
    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // An id that is not in the row caches null, so it is looked up again on the next call and
        // keeps returning null.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type throws ClassCastException at
        // the caller.
        return (T) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    /**
     * Sets the text colour from a "#rrggbb" or "#aarrggbb" string.
     */
    public ViewHolder setTextColorHex(int viewId, String color) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        return setTextColor(viewId, Color.parseColor(color));
    }

    public ViewHolder setTextVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setImageVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * Loads the picture at url into the image view through the image loader.
     */
    public ViewHolder loadImage(int viewId, String url, DisplayImageOptions options) {
        ImageView view = getView(viewId);
        // Uses the global ImageLoader instance, which AppApplication.initSDK initialises.
        ImageLoader.getInstance().displayImage(url, view, options);
        return this;
    }
}
