/*
 * Binds each PostsList from RootAdapter through a ViewHolder kept in the row's tag. Because rows
 * are recycled, every visibility is set on each bind, both when a view is shown and when it is
 * hidden. The myPosts flag given at construction decides for the whole list whether the author
 * column appears.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.wj.bean.PostsList;

import res.R;

/**
 * Threads of a board (or of "my threads"): subject, author (left out in "my threads", myPosts
 * "1"), date, views, replies and an attachment mark. A tap opens the thread.
 */
public class PostsListAdapter extends RootAdapter<PostsList> {

    /**
     * Only the exact string "1" hides the author; null or any other value shows it.
     */
    private final String myPosts;

    public PostsListAdapter(Context context, String myPosts) {
        super(context);
        this.myPosts = myPosts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_new_post_list, parent, false);
            holder = new ViewHolder();
            holder.subjectView = (TextView) convertView.findViewById(R.id.tv_post_subject);
            holder.authorView = (TextView) convertView.findViewById(R.id.tv_post_author);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_post_date);
            holder.viewsView = (TextView) convertView.findViewById(R.id.tv_post_views);
            holder.repliesView = (TextView) convertView.findViewById(R.id.tv_post_replies);
            holder.hiddenIcon = (ImageView) convertView.findViewById(R.id.iv_post_hidden);
            holder.attachmentIcon = (ImageView) convertView.findViewById(R.id.iv_post_attachment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PostsList post = getItem(position);
        holder.subjectView.setText(post.getSubject());
        if ("1".equals(myPosts)) {
            holder.authorView.setVisibility(View.GONE);
        } else {
            // Set back to VISIBLE because a recycled row may have been hidden before.
            holder.authorView.setVisibility(View.VISIBLE);
            // The author is followed by a separator in the same text view.
            holder.authorView.setText(post.getAuthor() + "   |   ");
        }
        // A null or empty date shows as an empty string.
        holder.dateView.setText(TextUtils.isEmpty(post.getDateLine()) ? "" : post.getDateLine());
        holder.viewsView.setText(post.getViews());
        holder.repliesView.setText(post.getReplies());
        // The hidden-post icon is always hidden here.
        holder.hiddenIcon.setVisibility(View.GONE);
        // Shown for any value other than empty or "0": "2" shows the icon, while "" or "0" hides
        // it.
        boolean attached = !TextUtils.isEmpty(post.getAttachment()) && !"0".equals(post.getAttachment());
        holder.attachmentIcon.setVisibility(attached ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the thread by the captured post's tid and fid.
                BaseActivity.openWebDetailByIdAndFid(context, post.getTid(), post.getFid());
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView subjectView;
        TextView authorView;
        TextView dateView;
        TextView viewsView;
        TextView repliesView;
        ImageView hiddenIcon;
        ImageView attachmentIcon;
    }
}
