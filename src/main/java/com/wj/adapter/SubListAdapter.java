/*
 * Lists subscribed users, each row showing a rounded avatar, the username and, unless mode is 0, a
 * follow button. The button's current text decides what a click does: the "followed" label asks
 * for confirmation and then runs FollowUserTask, while the "follow" label runs FollowTask
 * directly. Both paths check network availability first and record an ActionLogger count. Tapping
 * the row itself opens the user dashboard page through FlutterNavigator. setData must supply the
 * context and load the shared drawables before any row is drawn, and the (mode, loader)
 * constructor supplies the image loader.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.SubscriptionBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.FollowTask;
import com.wj.taskload.FollowUserTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UrlUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.dorvalio.app.util.FlutterNavigator;
import res.R;

public class SubListAdapter extends BaseAdapter {

	private List<SubscriptionBean> list = new ArrayList<SubscriptionBean>();
	private ImageLoader loader;
	private Context context;
	/**
	 * These are static, so every instance shares the drawables loaded by the most recent setData
	 * call.
	 */
	public static Drawable draAttenationCancel;
	public static Drawable draAttenationed;
	private int mode; // 为 0 时隐藏关注按钮
	private ActionLogger countEvent = ActionLogger.getInstance();

	public SubListAdapter() {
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
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_subscription, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.sub_avatar);
			holder.username = (TextView) convertView
					.findViewById(R.id.sub_username);
			holder.followButton = (Button) convertView
					.findViewById(R.id.sub_follow);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		final SubscriptionBean subscription = list.get(position);
		holder.username.setText(subscription.getUsername());
		if (mode == 0) {
			holder.followButton.setVisibility(View.GONE);
		} else {
			// In any mode other than 0, each bound row is set to the "followed" state with the
			// cancel drawable, overwriting whatever a recycled row showed.
			holder.followButton.setBackgroundDrawable(draAttenationCancel);
			holder.followButton.setText("已关注");
		}
		
		
		loader.displayImage(UrlUtil.fullUrl(subscription.getAvatar()),
				holder.avatar, ImageOptionsUtil.getRoundedOptions(9.0F, context));
		// A new listener is attached on each bind so it captures this row's subscription. It also
		// captures the holder, so the text it checks is whatever the button shows at click time.
		holder.followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String uid = subscription.getUid();
				final String formHash = subscription.getFormHash();
				if (holder.followButton.getText().toString().equals("已关注")) {
					new AlertDialog(context)
							.builder()
							.setMsg("确定取消关注吗?")
							.setPositiveButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (NetworkUtil.isNetworkAvailable(context)) {
										new FollowUserTask(context, uid,
												formHash, holder.followButton)
												.execute();
										// The cancel count is recorded right after the task
										// starts, not when it completes.
										ActionLogger.recordCount(context,
												countEvent.getCancelCount());
									} else {
										Toast.makeText(context,
												"网络不给力，请稍后重试！",
												Toast.LENGTH_SHORT).show();
									}
								}
							})
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).show();
				} else if (holder.followButton.getText().toString()
						.equals("关注")) {
					if (NetworkUtil.isNetworkAvailable(context)) {
						new FollowTask(context, uid, formHash,
								holder.followButton, new BeginSuccessListener() {
									@Override
									public void onSuccess(String val) {
										// Here the follow count is recorded only in onSuccess,
										// after the task reports success.
										ActionLogger.recordCount(context,
												countEvent.getFollowCount());
									}

									@Override
									public void onBegin() {
									}
								}).execute();
					} else {
						Toast.makeText(context, "网络不给力，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<String, Object>();
				String taId = subscription.getUid();
				String name = subscription.getUsername();
				// The page receives the uid as taId, the username as name, and following fixed at
				// 1.
				params.put("taId", taId);
				params.put("name", name);
				params.put("following", 1);
				FlutterNavigator.openPageWithParams("/user/dashboard", params);
			}
		});
		return convertView;
	}

	/**
	 * The context must not be null. It is dereferenced here for the drawables and later used to
	 * inflate rows, load avatars and show dialogs.
	 */
	public void setData(List<SubscriptionBean> list, Context context) {
		this.context = context;
		this.list = list;
		draAttenationCancel = context.getResources().getDrawable(
				R.drawable.attention_cancel);
		draAttenationed = context.getResources().getDrawable(
				R.drawable.attentioned);
	}

	public SubListAdapter(int mode, ImageLoader loader) {
		this.loader = loader;
		this.mode = mode;
	}

	static class ItemViewHolder {
		ImageView avatar;
		TextView username;
		Button followButton;
	}
}
