/*
 * Shows share targets in a grid, each cell holding an icon drawn from a resource id and a name in
 * black text. The list is fixed at construction and must not be null, since getCount reads its
 * size. Views are recycled, but because no holder is kept they are looked up again with
 * findViewById on each bind.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 自定义分享列表
 * 
 */
public class CustomShareAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ShareBean> shareBeenList;
	public CustomShareAdapter(Context context,ArrayList<ShareBean> shareBeenList) {
		this.inflater = LayoutInflater.from(context);
		this.shareBeenList = shareBeenList;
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
		ShareBean curShareBean = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_grid_view_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		RelativeLayout relativeLayout = (RelativeLayout)convertView.findViewById(R.id.image_layout);
		// getIco supplies a drawable resource id rather than a URL, so the icon is set directly
		// without an image loader.
		imageView.setImageResource(curShareBean.getIco());
		textView.setText(curShareBean.getName());
		// The color is set on every bind, so recycled cells always show black text.
		textView.setTextColor(Color.BLACK);
		return convertView;
	}

}
