/*
 * A full-screen, focusable popup that shows a grid of PostBean entries loaded from PostBeanStore
 * when it is constructed. Tapping a cell passes its bean to the OnPostSelectListener and then
 * dismisses the popup. On API 24 and above, both showAsDropDown overloads first shrink the height
 * to the space between the anchor's visible bottom and the bottom of the screen. setListener must
 * be called before any cell is tapped, because the click handler calls the listener without a null
 * check.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wj.bean.PostBean;

import java.util.ArrayList;

import res.R;
import data.PostBeanStore;

public class PostBeanPopupwindow extends PopupWindow {

    private Context context;
    private GridView gridView;
    private View contentView;
    private PostAdapter adapter;
    private ArrayList<PostBean> postBeans;
    private LayoutInflater inflater;
    private OnPostSelectListener listener;

    /**
     * The list is loaded before setupAdapter, and initView must run before setupAdapter because
     * the adapter is attached to the gridView it finds.
     */
    public PostBeanPopupwindow(Context context) {
        this.context = context;
        postBeans = PostBeanStore.loadPostBeans(context);
        initView();
        setupAdapter();
    }

    private void setupAdapter() {
        adapter = new PostAdapter();
        gridView.setAdapter(adapter);
    }

    private void initView() {
        // The inflater is kept so the adapter can reuse it to inflate grid cells.
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.popup_post_grid, null);
        gridView = (GridView) contentView.findViewById(R.id.post_grid);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        // Outside touches do not dismiss the popup; it closes after a cell is picked or through
        // other handling of focus and keys.
        this.setOutsideTouchable(false);
        this.setFocusable(true);
    }

    public OnPostSelectListener getListener() {
        return listener;
    }

    public ArrayList<PostBean> getPostBeans() {
        return postBeans;
    }

    public void setListener(OnPostSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter reads the postBeans field on every call, so replacing it and notifying shows the
     * new list.
     */
    public void setPostBeans(ArrayList<PostBean> postBeans) {
        this.postBeans = postBeans;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showAsDropDown(View parent, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            parent.getGlobalVisibleRect(rect);
            // For example, with a screen height of 1920 and an anchor whose visible bottom is at
            // 300, the height becomes 1620. The height stays set for later shows, and below API 24
            // the earlier height is kept.
            int h = parent.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(parent, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    class PostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Both branches give the list's size, so an empty list shows no cells.
            return postBeans.size() > 0 ? postBeans.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return postBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view reuses its ViewHolder, and the label and click handler are reset
            // each time, so the cell always matches the bean at this position.
            ViewHolder holder = null;
            View view = null;
            final PostBean postBean = postBeans.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_post, parent, false);
                holder.container = (LinearLayout) view.findViewById(R.id.post_item_container);
                holder.label = (TextView) view.findViewById(R.id.post_item_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            holder.label.setText(postBean.getSname());
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is notified before the popup is dismissed.
                    listener.onPostSelected(postBean);
                    dismiss();
                }
            });
            return view;
        }

        class ViewHolder {
            TextView label;
            LinearLayout container;
        }
    }

    /**
     * Called with the bean of the tapped cell, just before the popup is dismissed.
     */
    public interface OnPostSelectListener{
        void onPostSelected(PostBean postBean);
    }
}
