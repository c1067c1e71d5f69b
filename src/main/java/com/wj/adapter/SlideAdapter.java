/*
 * Binds MessageItem rows that live inside swipeable SlideView items. Each row's bind button is
 * labelled by whether its title matches one of the login ids passed to setData. A
 * position-to-boolean map remembers which rows were found bound, and setData clears it while
 * swapping in new items and ids. As the SlideView.OnSlideListener, the adapter keeps at most one
 * slid view recorded and resets the previously recorded one when another view reports a slide.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.bean.MessageItem;
import com.wj.customview.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import res.R;

public class SlideAdapter extends BaseAdapter implements SlideView.OnSlideListener {
	private Context context;

	private LayoutInflater mInflater;

	private List<MessageItem> mMessageItems = new ArrayList<MessageItem>();

	private SlideView mLastSlideViewWithStatusOn;

	ArrayList<String> listLoginId = new ArrayList<String>();

	/**
	 * Maps a position to its bound flag. Once a position is set to true it stays true until
	 * setData clears the map.
	 */
	private HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	ArrayList<String> listRemove = new ArrayList<String>();

	public SlideAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return mMessageItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return mMessageItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SlideViewHolder holder;

		if (convertView == null) {
			// The inflater is created lazily from the stored context, on the first inflation.
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.item_slide, null);
			holder = new SlideViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (SlideViewHolder) convertView.getTag();
		}

		MessageItem item = mMessageItems.get(position);
		holder.icon.setImageResource(item.iconRes);
		holder.title.setText(item.title);

		// 标题与已绑定的登录标识一致时标记为已绑定
		String title = holder.title.getText().toString();
		// Every id is compared, so a title "abc" with ids ["x", "abc"] marks this position true on
		// the second pass.
		if (listLoginId != null && listLoginId.size() > 0) {
			for (int i = 0; i < listLoginId.size(); i++) {

				if (listLoginId.get(i).equals(title)) {
					map.put(position, true);
				}
			}
		}

		// A true entry shows the unbind label. A missing or false entry is written as false and
		// shows the tap-to-bind prompt.
		if (map.get(position) != null && map.get(position)) {
			holder.bindButton.setText("取消绑定");
		} else {
			map.put(position, false);
			holder.bindButton.setText("点击绑定");
		}
		return convertView;
	}

	@Override
	public void onSlide(View view, int status) {
		// A slide event from any different view resets the recorded one first, whatever status
		// that event carries.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.reset();
		}

		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	private static class SlideViewHolder {
		public ViewGroup container;
		public TextView bindButton;
		public ImageView icon;
		public TextView title;

		SlideViewHolder(View itemView) {
			icon = (ImageView) itemView.findViewById(R.id.icon);
			title = (TextView) itemView.findViewById(R.id.title);
			bindButton = (TextView) itemView
					.findViewById(R.id.bind_button);
			container = (ViewGroup) itemView
					.findViewById(R.id.container);

		}
	}

	public void setData(ArrayList<MessageItem> messageItem,
			ArrayList<String> ids) {
		this.mMessageItems = messageItem;
		this.listLoginId = ids;
		map.clear();
		notifyDataSetChanged();
	}

}
