/*
 * Renders "like" notifications: an avatar from the icon URL, the liker's username, a formatted
 * date, the subject, and an action line saying whether a post or a reply was liked. setData sets
 * the list, context and loader together. It must run before the adapter is used, because the
 * no-argument constructor leaves all three null.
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
import com.wj.bean.Support;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;

import java.util.List;

import res.R;

public class SupportAdapter extends BaseAdapter {

	private List<Support> list;
	private Context context;
	private ImageLoader loader;

	public SupportAdapter() {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		SupportViewHolder holder;
		if (convertView == null) {
			holder = new SupportViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_support, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.support_avatar);
			holder.dateline = (TextView) convertView
					.findViewById(R.id.support_dateline);
			holder.username = (TextView) convertView
					.findViewById(R.id.support_username);
			holder.subject = (TextView) convertView
					.findViewById(R.id.support_subject);
			holder.actionText = (TextView) convertView.findViewById(R.id.support_action);

			convertView.setTag(holder);
		} else {
			holder = (SupportViewHolder) convertView.getTag();
		}
		Support support = list.get(position);
		// The icon value goes to the loader unchanged, with avatar display options and an
		// ImageLoadListener for callbacks.
		loader.displayImage(support.getIco(), holder.avatar,
				ImageOptionsUtil.getAvatarOptions(context),
				new ImageLoadListener());
		holder.username.setText(support.getSusername());
		holder.dateline.setText(DateUtil2.formatDate(support.getDateline()));
		holder.subject.setText(support.getSubject());
		// "1" gives the liked-your-post text, "0" the liked-your-reply text, and any other
		// non-empty value three spaces. A null or empty value leaves the label as the reused view
		// last had it.
		if(!TextUtils.isEmpty(support.getIsThread())){
			holder.actionText.setText(support.getIsThread().equals("1") ? "赞了你的帖子" : (support.getIsThread().equals("0") ? "赞了你的回复" : "   "));
		}

		return convertView;
	}

	/**
	 * Does not notify observers.
	 */
	public void setData(List<Support> list, Context context, ImageLoader loader) {
		this.list = list;
		this.context = context;
		this.loader = loader;
	}

	static class SupportViewHolder {
		ImageView avatar;
		TextView dateline;
		TextView subject;
		TextView username;
		TextView actionText;
	}
}
