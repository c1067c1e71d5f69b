/*
 * Shows HotService entries, each row holding an icon loaded from its URL plus name and info text.
 * getView inflates hot_service_item only when no recycled view is given, caches its views in a
 * ViewHolder tag, then rebinds the three fields for the current position.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.HotService;

import java.util.List;

import res.R;

public class HotServiceAdapter extends BaseAdapter{

	private List<HotService> list;
	private Context context;
	
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	/**
	 * The list is kept by reference, so the caller's later changes show after
	 * notifyDataSetChanged; icons are cached both in memory and on disk.
	 */
	public HotServiceAdapter(Context context, List<HotService> list) {
		this.list = list;
		this.context = context;
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
						 .cacheInMemory(true)
						 .cacheOnDisk(true)
						 .build();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_service_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.hot_service_icon);
			holder.infoView = (TextView) convertView.findViewById(R.id.hot_service_info);
			holder.nameView = (TextView) convertView.findViewById(R.id.hot_service_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.infoView.setText(list.get(position).getInfo());
		holder.nameView.setText(list.get(position).getName());
		// The icon string goes to the loader exactly as given, without TextUtil URL rewriting.
		loader.displayImage(list.get(position).getIcon(), holder.iconView, options);
		return convertView;
	}
	
	class ViewHolder{
		
		ImageView iconView;
		
		TextView infoView;
		
		TextView nameView;
		
	}

}
