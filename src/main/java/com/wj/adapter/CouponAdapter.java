/*
 * Shows coupon buttons as image tiles and opens a web screen when one is tapped. Each Btns
 * supplies an icon URL. It also supplies either a tid for an in-app detail page or, when tid is
 * empty, a URL for an external link screen. The ImageLoader is passed in by the caller rather than
 * taken here.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.web.WebDetailActivity;
import com.wj.activity.web.WebOutLinkActivity;
import com.wj.bean.Btns;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ImageOptionsUtil;

import java.util.List;

import res.R;

/**
 * 优惠券adapter
 */
public class CouponAdapter extends BaseAdapter{

    private List<Btns> list;
    private Context context;
    private ImageLoader loader;

    public CouponAdapter(Context context,ImageLoader loader){
        this.context = context;
        this.loader = loader;
    }
    /**
     * Only stores the list, so the caller must call notifyDataSetChanged. It must be called before
     * the adapter is attached, because getCount reads the list's size.
     */
    public void setData(List<Btns> list){
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.coupon_img);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Btns btns = list.get(position);
        // A new load listener and the default options are created on each bind.
        loader.displayImage(btns.getIco(), viewHolder.icon,ImageOptionsUtil.getDefaultOptions(),new ImageLoadListener());
        // The listener covers the whole tile and is rebuilt on each bind, so it captures this
        // position's Btns.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //tid 不存在的话就需要跳转外链
                Intent intent = new Intent();
                // Example: with tid empty and url set, WebOutLinkActivity opens with "url". With
                // tid set, WebDetailActivity opens with "tid" and also gets "fid" only when that
                // value is non-empty.
                if(TextUtils.isEmpty(btns.getTid())){
                    intent.setClass(context, WebOutLinkActivity.class);
                    intent.putExtra("url", btns.getUrl());
                }else{
                    intent.setClass(context, WebDetailActivity.class);
                    intent.putExtra("tid", btns.getTid());
                    if(!TextUtils.isEmpty(btns.getFid())){
                        intent.putExtra("fid", btns.getFid());
                    }
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView icon;
    }
}
