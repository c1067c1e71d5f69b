/*
 * Binds a list of TaPostsBean items to list rows in two layouts, text-only or with a thumbnail,
 * picked per row by whether the bean's thumb string is empty. setData swaps in the list that
 * getCount, getItemViewType and getView all read, so it must be called before rows are wanted or
 * the adapter shows nothing. getView reuses a recycled row's tagged ViewHolder, fills subject,
 * views and date, and loads the thumbnail only for the image type. Each row's click opens
 * WebDetailActivity with the post's tid, gated by the hosting PeopleInfoActivity's shouldReload
 * flag.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.common.PeopleInfoActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.TaPostsBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class TaPostsListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setData; setData replaces this reference rather
     * than copying into it.
     */
    private List<TaPostsBean> list = new ArrayList<>();
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * View type ids; ListView needs them to lie from 0 to getViewTypeCount() - 1, which these two
     * values do for a count of 2.
     */
    private static final int TYPEIMAGE0 = 0;
    private static final int TYPEIMAGE1 = 1;

    public TaPostsListAdapter(Context context) {
        this.context = context;
        loader = ImageLoader.getInstance();
        options = ImageOptionsUtil.getDefaultOptions();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter's default count is 1, so this returns 2, one recycling pool per layout.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        TaPostsBean bean = list.get(position);
        // An empty thumb selects the text layout and a non-empty one the image layout; this choice
        // also decides which layout a recycled row was built with.
        if (TextUtil.isEmpty(bean.getThumb())) {
            return TYPEIMAGE0;
        } else if (!TextUtil.isEmpty(bean.getThumb())) {
            return TYPEIMAGE1;
        } else {
            return TYPEIMAGE0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        switch (type) {
            case TYPEIMAGE0:
                // ListView hands back only views of the same type, so a non-null convertView here
                // carries a holder built for the text layout.
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    // Passing the parent with attachToRoot false lets the row's layout params be
                    // resolved against the list without adding the row to it.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ta_posts_text, parent, false);
                    holder.subjectView = (TextView) convertView.findViewById(R.id.ta_posts_subject);
                    holder.dateView = (TextView) convertView.findViewById(R.id.ta_posts_date);
                    holder.viewsView = (TextView) convertView.findViewById(R.id.ta_posts_views);
                    convertView.setTag(holder);
                }
                break;
            case TYPEIMAGE1:
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    // Same pattern as the text case, but this layout also supplies thumbView.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ta_posts_image, parent, false);
                    holder.subjectView = (TextView) convertView.findViewById(R.id.ta_posts_image_subject);
                    holder.dateView = (TextView) convertView.findViewById(R.id.ta_posts_date);
                    holder.viewsView = (TextView) convertView.findViewById(R.id.ta_posts_image_views);
                    holder.thumbView = (ImageView) convertView.findViewById(R.id.ta_posts_thumb);
                    convertView.setTag(holder);
                }
                break;
        }
        final TaPostsBean bean = list.get(position);
        String subject = bean.getSubject();
        holder.subjectView.setText(subject);
        holder.viewsView.setText(bean.getViews());
        holder.dateView.setText(DateUtil2.formatDateLine(bean.getDateLine()));
        if (type == TYPEIMAGE1) {
            // Only image-type rows have thumbView set; in text rows it stays null, which is why
            // the load is limited to TYPEIMAGE1. Rebinding a recycled image row makes the loader
            // replace the picture left by the previous post.
            loader.displayImage(TextUtil.getImageUrl(bean.getThumb()), holder.thumbView, options, new ImageLoadListener());
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One-shot gate: launching clears shouldReload, so further taps do nothing until
                // the activity sets it true again. The context must be a PeopleInfoActivity,
                // otherwise this cast throws ClassCastException.
                if (((PeopleInfoActivity) context).shouldReload) {
                    Intent intent = new Intent(context, WebDetailActivity.class);
                    intent.putExtra("tid", bean.getTid());
                    context.startActivity(intent);
                    ((PeopleInfoActivity) context).shouldReload = false;
                }
            }
        });


        return convertView;
    }

    /**
     * Shared by both layouts; only subject, date, views and, for image rows, thumb are assigned.
     */
    static class ViewHolder {
        ImageView badgeView;
        TextView subjectView;
        TextView repliesView;
        TextView authorView;
        TextView dateView;
        TextView viewsView;
        ImageView extraIconView;
        ImageView thumbView;
    }

    public void setData(List<TaPostsBean> list) {
        this.list = list;
    }
}
