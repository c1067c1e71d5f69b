/*
 * Lists system messages with their formatted dates. When a row's layout is tapped, it asks the
 * hosting SystemMessageActivity to open the linked item by its tid. setData swaps the list without
 * notifying observers.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wj.activity.message.SystemMessageActivity;
import com.wj.bean.SystemMessageBean;
import com.bramerel.util.DateUtil2;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class SystemMessageAdapter extends BaseAdapter {

	private List<SystemMessageBean> beans;
	private Context context;

	/**
	 * Starts empty, so the count is zero before setData.
	 */
	public SystemMessageAdapter(Context context) {
		super();
		this.beans = new ArrayList<SystemMessageBean>();
		this.context = context;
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
		SystemMessageViewHolder holder;
		if (convertView == null) {
			holder = new SystemMessageViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_system_message, null);
			holder.message = (TextView) convertView.findViewById(R.id.system_message);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.system_message_dateline);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.system_message_layout);
			convertView.setTag(holder);
		} else {
			holder = (SystemMessageViewHolder) convertView.getTag();
		}
		final SystemMessageBean messageBean = beans.get(position);
		holder.message.setText(messageBean.getMessage());
		holder.dateline
				.setText(DateUtil2.formatDate(messageBean.getDateline()));
		// The listener is set on the inner itemLayout rather than the row view. It is replaced on
		// each bind so it sees this row's bean.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens unless the tid is non-empty and not "0": a tid of "0" is
				// ignored, while "123" goes on to the next check.
				if (messageBean != null
						&& !TextUtils.isEmpty(messageBean.getTid())
						&& !"0".equals(messageBean.getTid())) {
					// The call is made only when the adapter's context is a SystemMessageActivity;
					// with any other context the tap does nothing.
					if (context instanceof SystemMessageActivity) {
						((SystemMessageActivity) context)
								.openDetailById(messageBean.getTid());
					}
				}
			}
		});
		return convertView;
	}

	public void setData(List<SystemMessageBean> list) {
		this.beans = list;
	}

	static class SystemMessageViewHolder {
		TextView message;
		TextView dateline;
		RelativeLayout itemLayout;
	}
}
