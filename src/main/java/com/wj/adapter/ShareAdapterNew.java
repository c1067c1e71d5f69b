/*
 * Shows share targets as icon and name cells from a fixed list of ShareBean given to the
 * constructor. The list is held by reference, and the adapter has no method to change it.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wj.bean.ShareBean;

import java.util.ArrayList;

import res.R;

public class ShareAdapterNew extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<ShareBean> shareBeenList;

    public ShareAdapterNew(Context context, ArrayList<ShareBean> shareBeens) {
        inflater = LayoutInflater.from(context);
        shareBeenList = shareBeens;
    }

    @Override
    public int getCount() {
        return shareBeenList.size();
    }

    @Override
    public ShareBean getItem(int position) {
        return shareBeenList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareBean item = getItem(position);
        // Rows are inflated only when none is recycled, but the child views are looked up on every
        // call because no holder is cached.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.item_share,null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_share_icon);
        TextView textView = (TextView) convertView.findViewById(R.id.tv_share_name);
        RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_share_item);
        // getIco goes to setImageResource, so it must be a drawable resource ID.
        imageView.setImageResource(item.getIco());
        textView.setText(item.getName());
        // The text colour is set to opaque black (ARGB 0xff000000) on every bind.
        textView.setTextColor(0xff000000);
        return convertView;
    }

}
