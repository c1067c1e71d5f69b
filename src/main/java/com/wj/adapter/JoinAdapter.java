/*
 * Lists JoinActivity entries, each shown with author, avatar, date, a subject tinted by its
 * highlight colour and a coloured status label. The list is empty until setData supplies it
 * together with the context, image loader and display options, so getCount stays zero and no row
 * binds before then. One ImageLoadListener instance, made in the constructor, is shared by every
 * avatar load.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.JoinActivity;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class JoinAdapter extends BaseAdapter {

    private Context context;
    /**
     * Empty by default so the adapter can be attached before data arrives; setData replaces this
     * reference.
     */
    private List<JoinActivity> beans = new ArrayList<>();
    private ImageLoader loader;
    private DisplayImageOptions options;
    private ImageLoadListener impl;

    public JoinAdapter(Context context) {
        this.context = context;
        this.impl = new ImageLoadListener();
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JoinHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new JoinHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ITEM_JOIN_ACTIVITY, null);
            holder.avatar = (ImageView) view.findViewById(R.id.ja_avatar);
            holder.author = (TextView) view.findViewById(R.id.ja_author);
            holder.date = (TextView) view.findViewById(R.id.ja_dateline);
            holder.subject = (TextView) view.findViewById(R.id.ja_subject);
            holder.status = (TextView) view.findViewById(R.id.ja_status);
            view.setTag(holder);
        } else {
            holder = (JoinHolder) convertView.getTag();
        }
        JoinActivity activity = beans.get(position);
        holder.author.setText(activity.getAuthor());
        loader.displayImage(TextUtil.formatUrl(
                activity.getIco()), holder.avatar, options, impl);
        holder.date.setText(DateUtil2.formatDate(activity.getDateline()).toString());
        holder.subject.setText(activity.getSubject());
        // The highlight string goes to Color.parseColor, so it must be a colour such as "#ff0000"
        // or a supported colour name, or IllegalArgumentException is thrown. Without a highlight
        // the subject is reset to black, which also undoes a tint left on a recycled row.
        if (!TextUtils.isEmpty(activity.getHighlight())) {
            holder.subject.setTextColor(Color.parseColor(activity.getHighlight()));
        } else {
            holder.subject.setTextColor(Color.parseColor("#000000"));
        }
        // Status "1", "-1" and "0" each set an HTML-coloured label; any other value leaves the
        // status view untouched.
        if ("1".equals(activity.getStatus())) {
            holder.status.setText(Html.fromHtml("<font color='#ff8200'>已通过</font>"));
        } else if ("-1".equals(activity.getStatus())) {
            holder.status.setText(Html.fromHtml("<font color='#969696'>已结束</font>"));
        } else if ("0".equals(activity.getStatus())) {
            holder.status.setText(Html.fromHtml("<font color='#969696'>审核中...</font>"));
        }
        return view;
    }

    /**
     * Does not call notifyDataSetChanged, so rows redraw only when a notify or relayout follows.
     */
    public void setData(List<JoinActivity> beans, Context context, ImageLoader loader, DisplayImageOptions options) {
        this.beans = beans;
        this.context = context;
        this.options = options;
        this.loader = loader;
    }

    /**
     * Row views cached in the tag so each inflated row runs findViewById once.
     */
    class JoinHolder {
        TextView author, date, subject, status;
        ImageView avatar;
    }

}
