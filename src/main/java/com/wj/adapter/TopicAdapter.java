/*
 * Shows topics from RootAdapter's beans, each row with the tag name, an optional count line and a
 * synopsis, using a ViewHolder kept in the row's tag.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wj.bean.TopicBean;

import res.R;

public class TopicAdapter extends RootAdapter<TopicBean> {

	public TopicAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicBean bean = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_topic, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.topic_name);
			holder.repliesView = (TextView) convertView
					.findViewById(R.id.topic_replies);
			holder.synopsisView = (TextView) convertView
					.findViewById(R.id.topic_synopsis);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(bean.getTagName());
		// The count line is hidden when replies is empty or exactly "0", while values such as "00"
		// or " 0" still show it. VISIBLE is set in the other branch to undo a GONE left on a
		// recycled row.
		if(TextUtils.isEmpty(bean.getReplies()) || bean.getReplies().equals("0")){
			holder.repliesView.setVisibility(View.GONE);
		} else {
			holder.repliesView.setVisibility(View.VISIBLE);
			holder.repliesView.setText("共" + bean.getReplies() + "条动态");
		}
		holder.synopsisView.setText(bean.getSynopsis());
		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView repliesView;
		TextView synopsisView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	
}
