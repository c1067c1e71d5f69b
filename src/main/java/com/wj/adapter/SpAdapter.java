/*
 * Supplies plain string rows, each bound into the single TextView of the item_spinner layout
 * through a cached holder.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class SpAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;
	
	/**
	 * Starts with an empty list, so the adapter reports zero rows until setData is called.
	 */
	public SpAdapter(Context context) {
		this.list = new ArrayList<String>();
		this.context = context;
	}
	
	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpViewHolder holder;
		if (convertView == null) {
			holder = new SpViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_spinner, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.spinner_text);
			convertView.setTag(holder);
		} else {
			holder = (SpViewHolder) convertView.getTag();
		}
		String data = list.get(position);
		holder.text.setText(data);
		return convertView;
	}

	/**
	 * Swaps the list reference without notifying observers, so rows reflect it only after a later
	 * notifyDataSetChanged or redraw.
	 */
	public void setData(List<String> list) {
		this.list = list;
	}
	
	static class SpViewHolder {
		TextView text;
	}
}
