/*
 * Shows hot dynamic posts in a horizontal RecyclerView, each with a thumbnail, author and support
 * icon. Tapping the support icon records that row's position and hands the item to the registered
 * OnItemClickListener. updateSupport then applies a support state to the item at that recorded
 * position and redraws. Tapping elsewhere on a row opens WebDetailActivity with the post's tid.
 * The list can be replaced by reference with setItems, extended without duplicates by addItems, or
 * cleared.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.TodayHotDynamicBean;
import com.wj.customview.CustomViewPager;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import res.R;

/**
 * 动态主题横向滚动展示
 */
public class DynamicHorizontalRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private final BaseActivity activity;
    private LayoutInflater inflater;
    private List<T> items;
    private RecyclerView recyclerView;
    private CustomViewPager viewPager;
    private ImageLoader loader;
    private DisplayImageOptions options;
    private OnItemClickListener listener;
    /**
     * Position of the last tapped support icon, read by updateSupport; it stays 0 until a tap.
     */
    private int position;

    public DynamicHorizontalRecyclerViewAdapter(Context context) {
        this.context = context;
        // The context must be a BaseActivity, as it is cast here.
        activity = (BaseActivity) context;
        this.items = new ArrayList();
        this.inflater = LayoutInflater.from(context);
        this.loader = ImageLoader.getInstance();
        this.options = ImageOptionsUtil.getDynamicThumbOptions();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView authorText;
        private ImageView supportView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.thumbView = (ImageView) itemView.findViewById(R.id.iv_dynamic_thumb);
            this.authorText = (TextView) itemView.findViewById(R.id.tv_dynamic_author);
            this.supportView = (ImageView) itemView.findViewById(R.id.iv_dynamic_support);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_dynamic_horizontal, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Items are cast to TodayHotDynamicBean, so only that type may be stored even though the
        // class is generic.
        final TodayHotDynamicBean item = (TodayHotDynamicBean) items.get(position);
        loader.displayImage(item.getThumb(), itemHolder.thumbView, options);
        itemHolder.authorText.setText(item.getAuthor());
        // An isSupport of 1 shows the on icon; any other value shows the off icon.
        itemHolder.supportView.setImageResource(item.getIsSupport() == 1 ? R.drawable.ic_support_on : R.drawable.ic_support_off);
        itemHolder.supportView.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
                // Recorded before calling out, so updateSupport targets this row even when no
                // listener is set.
                DynamicHorizontalRecyclerViewAdapter.this.position = position;
                if (listener != null) {
                    listener.onItemClick(v, item);
                }
            }
        });
        // Opens the post's detail page with its tid as the "tid" extra.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebDetailActivity.class);
                intent.putExtra("tid", item.getTid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 自定义item点击监听接口
     */
    public interface OnItemClickListener {
        /**
         * 点击
         * 
         * @param view button
         * @param item 一条数据
         */
        void onItemClick(View view, TodayHotDynamicBean item);
    }

    /**
     * 设置item点击监听
     * 
     * @param listener 点击监听
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void clearItems() {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }

    }

    /**
     * 增加多条数据
     * 
     * @param items 数据 最好是集合
     */
    public int addItems(List<?> items) {
        // Adds only items not already present by equals and returns how many were added: with 3
        // items held and 4 passed, one of them already held, it returns 3.
        int initCount = this.items.size();
        for (Iterator iterator = items.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (!this.items.contains(obj)) this.items.add((T) obj);
        }
        notifyDataSetChanged();
        return this.items.size() - initCount;
    }

    /**
     * 设置数据 最好是集合
     */
    public void setItems(List<?> items) {
        // A null argument keeps the current list but still triggers a refresh; otherwise the given
        // list is used directly, not copied.
        if (items != null) {
            this.items = (List<T>) items;
        }
        notifyDataSetChanged();
    }

    public void updateSupport(int isSupport) {
        // Changes the item at the last tapped support position in place and redraws.
        TodayHotDynamicBean dynamicBean = (TodayHotDynamicBean) items.get(position);
        dynamicBean.setIsSupport(isSupport);
        notifyDataSetChanged();
    }
}
