/*
 * Shows PostsList items as rows with a subject, author, date, view count, attachment icon and
 * reply count. The string fromMyPosts, fixed at construction, decides whether the author is shown;
 * the value "1" hides it. The view count is parsed into the float field receiver and shortened to
 * units of ten thousand above 9999. refreshDate replaces the list and redraws, while both setData
 * overloads replace it without notifying; the second overload also replaces the context used for
 * inflation.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.wj.bean.PostsList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import res.R;

public class NewPostListAdapter extends BaseAdapter {

    private List<PostsList> list;
    private Context context;
    /**
     * Scratch field for the parsed view count of the row being bound. It is a float so that
     * dividing by 10000 keeps the fraction.
     */
    private float receiver;
    /**
     * Only the value "1" matters. Null or any other string leaves the author visible.
     */
    private String fromMyPosts;
    public NewPostListAdapter(Context context, String fromMyPosts) {
        list = new ArrayList<>();
        this.context = context;
        this.fromMyPosts=fromMyPosts;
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewPostViewHolder holder;
        if (null == convertView) {
            holder = new NewPostViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_post_list, null);
            holder.subjectView = (TextView) convertView.findViewById(R.id.tv_post_subject);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_post_author);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_post_date);
            holder.viewsView = (TextView) convertView.findViewById(R.id.tv_post_views);
            holder.hiddenIcon = (ImageView) convertView.findViewById(R.id.iv_post_hidden);
            holder.attachmentIcon = (ImageView) convertView.findViewById(R.id.iv_post_attachment);
            holder.repliesView = (TextView) convertView.findViewById(R.id.tv_post_replies);
            convertView.setTag(holder);
        }else {
            holder = (NewPostViewHolder) convertView.getTag();
        }

        PostsList postListBean = list.get(position);
        String subject = postListBean.getSubject();
        holder.subjectView.setText(subject);

        // fromMyPosts is fixed per adapter, so every row takes the same branch and a recycled row
        // never needs its author made visible again.
        if("1".equals(fromMyPosts)){
            holder.authorView.setVisibility(View.GONE);
        }else {
            // A separator follows the author so that it reads as a prefix to the date.
            holder.authorView.setText(postListBean.getAuthor() + "   |   ");
        }

        if (!TextUtils.isEmpty(postListBean.getDateLine())){
            holder.dateView.setText(postListBean.getDateLine());
        }

        // Example: "15000" parses to 15000, becomes 1.5 after the division and shows 1.5万. "500"
        // shows 500, and empty, null or "0" shows a single space.
        if (!TextUtils.isEmpty(postListBean.getViews())) {
            receiver = Integer.parseInt(postListBean.getViews());
        } else {
            receiver = 0f;
        }

        if (receiver > 9999){
            receiver /= 10000;
            DecimalFormat df = new DecimalFormat("0.0");
            holder.viewsView.setText(df.format(receiver) +"万");
        } else if (receiver > 0) {
            holder.viewsView.setText((int) receiver + "");
        } else {
            holder.viewsView.setText(" ");
        }

        // This adapter never shows the hidden icon.
        holder.hiddenIcon.setVisibility(View.GONE);

        // equals is called on getAttachment, so the value must be non-null. "0" hides the icon and
        // any other value shows it.
        if (postListBean.getAttachment().equals("0")) {
            holder.attachmentIcon.setVisibility(View.GONE);
        } else {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        }
        holder.repliesView.setText(postListBean.getReplies());
        return convertView;
    }

    /**
     * Same as setData(List), but also calls notifyDataSetChanged so the list redraws at once.
     */
    public void refreshDate(List<PostsList> mlists){
        list=mlists;
        notifyDataSetChanged();
    }
    public void setData(List<PostsList> mlists) {
        list = mlists;
    }
    /**
     * Lets the caller swap in a new context along with the list. Neither setData overload
     * notifies.
     */
    public void setData(List<PostsList> mlists, FragmentActivity context) {
        list = mlists;
        this.context = context;
    }

    static class NewPostViewHolder {
        TextView subjectView;
        TextView authorView;
        TextView dateView;
        TextView viewsView;
        TextView repliesView;
        ImageView hiddenIcon;
        ImageView attachmentIcon;
    }

}
