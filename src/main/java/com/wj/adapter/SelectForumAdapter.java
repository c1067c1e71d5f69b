/*
 * Lists forums by name, with one PostBean per row showing its getSname text. Rows arrive through
 * addData, which skips beans already present, or through setData, which takes the caller's list as
 * is.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.PostBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class SelectForumAdapter extends BaseAdapter {
    private Context context;
    private List<PostBean> list;

    public SelectForumAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * Duplicate detection depends on PostBean's equals, and each contains check scans the whole
     * list, so a large batch costs quadratic time.
     */
    public void addData(List<PostBean> datas) {
        for (PostBean newdata : datas) {
            if (!list.contains(newdata)) {
                list.add(newdata);
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public PostBean getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ForumViewHolder holder;
        PostBean forum = list.get(position);
        // A LayoutInflater is obtained from the stored context only when a new row is created.
        // Recycled rows reuse the cached TextView from the ForumViewHolder tag.
        if (convertView == null) {
            holder = new ForumViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_forum, null);
            holder.textView = (TextView)convertView.findViewById(R.id.tv_forum_name);
            convertView.setTag(holder);
        } else {
            holder = (ForumViewHolder) convertView.getTag();
        }
        holder.textView.setText(forum.getSname());
        return convertView;
    }

    public void setData(List<PostBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ForumViewHolder {
        TextView textView;
    }
}
