/*
 * Shows a message thread as a list with two row types. Messages whose author id equals the uid
 * given to the constructor use one layout and holder, and all others use a second. setData must
 * run before rows are drawn, since it supplies the ImageLoader that getView calls. Each row loads
 * a rounded avatar, formats the dateline as MM-dd HH:mm, hides an empty message and, when the
 * avatar is tapped, opens a Flutter user page with the author id passed as taId.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.ZhanNeiMessageReplyBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.dorvalio.app.util.FlutterNavigator;
import res.R;

public class ZhanNeiMessageReplyAdapter extends BaseAdapter {
    private Context context;
    private List<ZhanNeiMessageReplyBean> beans = new ArrayList<>();
    /**
     * View type ids: come (1) marks messages authored by uid and to (0) all others. The switch in
     * getView matches these literal values.
     */
    private int come = 1, to = 0;
    /**
     * Holds the row view built by the latest getView call, which is the view that call returns.
     */
    private View view;
    private ImageLoader loader;
    /**
     * Compared with each bean's author id; it must not be null, or getItemViewType throws.
     */
    private String uid;


    public ZhanNeiMessageReplyAdapter(Context context, String uid) {
        this.context = context;
        this.uid = uid;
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
    public int getViewTypeCount() {
        // With two types, the list hands getView only convert views of the same type, so each tag
        // cast matches its case.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ZhanNeiMessageReplyBean bean = beans.get(position);
        if (uid.equals(bean.getAuthorid()))
            return come;
        return to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ZhanNeiMessageReplyBean bean;
        MyMessageViewHolder myHolder = new MyMessageViewHolder();
        OtherMessageViewHolder otherHolder = new OtherMessageViewHolder();
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.K1, null);
                    otherHolder.avatar = (ImageView) view.findViewById(R.id.md);
                    otherHolder.time = (TextView) view.findViewById(R.id.rs);
                    otherHolder.message = (TextView) view.findViewById(R.id.Yt);
                    view.setTag(otherHolder);
                } else {
                    view = convertView;
                    otherHolder = (OtherMessageViewHolder) view.getTag();
                }
                bean = beans.get(position);
                // The loader is set only by setData, so this call needs setData to have run first.
                loader.displayImage(bean.getAvatar(), otherHolder.avatar, ImageOptionsUtil.getRoundedOptions(100,
                        context), new ImageLoadListener());
                otherHolder.time.setText(DateUtil2.formatTimestamp(bean.getDateline() + "", "MM-dd HH:mm"));
                if (!TextUtils.isEmpty(bean.getMessage())) {
                    otherHolder.message.setVisibility(View.VISIBLE);
                    otherHolder.message.setText(bean.getMessage());
                } else {
                    otherHolder.message.setVisibility(View.GONE);
                }
                // The listener captures this row's bean, so a recycled row opens the page of its
                // current author.
                otherHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("taId", bean.getAuthorid());
                        FlutterNavigator.openPageWithParams("/user/dashboard", map);
                    }
                });
                break;
            case 1:
                if (convertView == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.L1, null);
                    myHolder.avatar = (ImageView) view.findViewById(R.id.nd);
                    myHolder.time = (TextView) view.findViewById(R.id.ss);
                    myHolder.message = (TextView) view.findViewById(R.id.Yt);
                    view.setTag(myHolder);
                } else {
                    view = convertView;
                    myHolder = (MyMessageViewHolder) view.getTag();
                }
                bean = beans.get(position);
                // For rows authored by uid, a time query value is appended to the avatar URL. It
                // is derived from the current time in the MM-dd hh:mm pattern, so the URL handed
                // to the loader changes as that time changes.
                String avatar = bean.getAvatar() + "?&time=" + DateUtil2.toTimestamp(DateUtil2.currentTime
                        ("MM-dd hh:mm"), "MM-dd hh:mm");
                loader.displayImage(avatar, myHolder.avatar, ImageOptionsUtil.getRoundedOptions(100, context),
                        new ImageLoadListener());
                myHolder.time.setText(DateUtil2.formatTimestamp(bean.getDateline() + "", "MM-dd HH:mm"));
                if (!TextUtils.isEmpty(bean.getMessage())) {
                    myHolder.message.setVisibility(View.VISIBLE);
                    myHolder.message.setText(bean.getMessage());
                } else {
                    myHolder.message.setVisibility(View.GONE);
                }
                myHolder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("taId", bean.getAuthorid());
                        FlutterNavigator.openPageWithParams("/user/dashboard", map);
                    }
                });
                break;
            default:
                break;
        }

        return view;
    }


    /**
     * Replaces the list by reference, the context and the loader without notifying, so the caller
     * must call notifyDataSetChanged.
     */
    public void setData(List<ZhanNeiMessageReplyBean> bean, Context context, ImageLoader loader) {
        this.context = context;
        beans = bean;
        this.loader = loader;

    }

    static class MyMessageViewHolder {
        TextView time, message;
        ImageView avatar;
    }

    static class OtherMessageViewHolder {
        TextView time, message;
        ImageView avatar;

    }
}
