/*
 * Shows one image card per recommended topic in a RecyclerView and reports taps to an optional
 * OnTopicClickListener. The class is generic in T, but onBindViewHolder casts every element to
 * ViewPagerBean, so the list must hold ViewPagerBean objects. addData merges new items and returns
 * how many were added, while setData and clearData replace or empty the list.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.ViewPagerBean;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class RecommendTopicRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<T> beans;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnTopicClickListener onTopicClickListener;

    public RecommendTopicRecyclerViewAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Card-style display options, built once with the context and reused for every bind.
        displayOptions = ImageOptionsUtil.cardOptions(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout params declared on the item's root are not applied.
        View inflate = inflater.inflate(R.layout.item_recommend_topic, null);
        TopicViewHolder holder = new TopicViewHolder(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ViewPagerBean bean = (ViewPagerBean) beans.get(position);
        imageLoader.displayImage(bean.getThumb(), ((TopicViewHolder) holder).imageView, displayOptions);

        // A new listener is set on every bind and captures this position's bean. The listener
        // field is read at click time, so one set after binding still receives taps.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopicClickListener != null) {
                    onTopicClickListener.onTopicClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public TopicViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_topic_image);
        }
    }

    public interface OnTopicClickListener {
        void onTopicClick(ViewPagerBean bean);
    }

    /**
     * Items already present by equals are skipped, and the return value is the count actually
     * added; for example, 3 incoming items with 1 duplicate return 2.
     */
    public int addData(List<?> datas) {
        int count = beans.size();
        for (Object hotNews : datas) {
            if (!beans.contains(hotNews)) {
                beans.add((T) hotNews);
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

    /**
     * A null argument keeps the current list but still refreshes. Otherwise the caller's list is
     * used directly, so clearData later empties that same list.
     */
    public void setData(List<?> beans) {
        if (beans != null) {
            this.beans = (List<T>) beans;
        }
        notifyDataSetChanged();
    }

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.onTopicClickListener = listener;
    }
}
