/*
 * Shows subscription posts with avatar, username, subject, a new-post badge and a formatted date.
 * Tapping a row opens the post in WebDetailActivity. Opening a row also marks its bean as no
 * longer new, so the badge stays hidden when that row is bound again.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.SubPostsBean;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class SubPostsAdapter extends BaseAdapter {

	private List<SubPostsBean> list;
	private ImageLoader loader;
	private Context context;

	/**
	 * The list starts empty, so the adapter can be attached before setData.
	 */
	public SubPostsAdapter(Context context, ImageLoader loader) {
		this.list = new ArrayList<SubPostsBean>();
		this.context = context;
		this.loader = loader;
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
		PostViewHolder holder;
		if (convertView == null) {
			holder = new PostViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sub_posts, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.post_avatar);
			holder.username = (TextView) convertView
					.findViewById(R.id.post_username);
			holder.subject = (TextView) convertView
					.findViewById(R.id.post_subject);
			holder.newFlag = (ImageView) convertView
					.findViewById(R.id.post_new_flag);
			holder.dateline = (TextView) convertView.findViewById(R.id.post_dateline);
			convertView.setTag(holder);
		} else {
			holder = (PostViewHolder) convertView.getTag();
		}
		final SubPostsBean post = list.get(position);
		String subject = post.getSubject();
		holder.subject.setText(subject);
		loader.displayImage(UrlUtil.fullUrl(post.getAvatar()), holder.avatar,
				ImageOptionsUtil.getRoundedOptions(9.0F, context));
		holder.username.setText(post.getUsername());
		// Only the exact string "1" shows the badge; null, "0" or any other value hides it.
		holder.newFlag.setVisibility("1".equals(post.getIsNew()) ? View.VISIBLE
				: View.GONE);
		// An empty dateline shows a single space instead of going through DateUtil2.formatDate.
		holder.dateline.setText(post.getDateline().isEmpty() ? " " : DateUtil2
				.formatDate(post.getDateline()));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Updating the bean, not just the view, keeps the badge hidden after scrolling
				// recycles the row. The holder captured here belongs to the row that was tapped.
				post.setIsNew("0");
				holder.newFlag.setVisibility(View.GONE);
				Intent intent = new Intent(context, WebDetailActivity.class);
				// The tid extra tells WebDetailActivity which post to open.
				intent.putExtra("tid", post.getTid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Replaces the list without notifying observers.
	 */
	public void setData(List<SubPostsBean> list) {
		this.list = list;
	}

	static class PostViewHolder {
		ImageView avatar;
		TextView username;
		ImageView newFlag;
		TextView subject;
		TextView extraText;
		TextView dateline;
	}
}
