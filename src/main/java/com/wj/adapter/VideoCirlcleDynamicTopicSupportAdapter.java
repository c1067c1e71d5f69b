/*
 * Lists the users who supported a dynamic, each with avatar, name and a follow toggle. Tapping a
 * row opens the Flutter page /user/dashboard with that user's openId as taId. Tapping the toggle
 * checks the network and the login token, then calls subscriptionOperating. That method posts to
 * the add or delete fans endpoint through PostFormTask, asking for confirmation first when
 * unfollowing. On a 200 response it flips the bean's isAttention, puts the bean back at its
 * position and refreshes the list. The constructor casts the context to BaseActivity, which the
 * unfollow dialog needs.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.bean.BaseResponseBean;
import com.wj.bean.DynamicSupportBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UserSession;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiUrls;
import cn.dorvalio.app.util.FlutterNavigator;
import res.R;

public class VideoCirlcleDynamicTopicSupportAdapter extends RootAdapter<DynamicSupportBean> {
	/**
	 * Shared by subscriptionOperating and its listener: set from the bean before the request and
	 * recomputed from the bean when the request succeeds.
	 */
	private int isAttention;
	private BaseActivity activity;
	public VideoCirlcleDynamicTopicSupportAdapter(Context context) {
		super(context);
		this.activity = (BaseActivity) context;
	}
	
	class AttentionViewHolder{
		ImageView avatarView;
		TextView nameView;
		ImageView attentionButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DynamicSupportBean bean = getItem(position);
		AttentionViewHolder holder;
		if (convertView == null) {
			holder = new AttentionViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamic_support, null);
			holder.avatarView= (ImageView) convertView.findViewById(R.id.support_avatar);
			holder.nameView= (TextView) convertView.findViewById(R.id.support_name);
			holder.attentionButton= (ImageView) convertView.findViewById(R.id.support_attention);
			convertView.setTag(holder);
		} else {
			holder = (AttentionViewHolder) convertView.getTag();
		}

		loader.displayImage(bean.getAvatar(), holder.avatarView, ImageOptionsUtil.getDefaultOptions());
		holder.nameView.setText(bean.getUsername());
		
		// The toggle is hidden on the signed-in user's own row; otherwise isAttention 0 shows the
		// follow icon and any other value the followed icon.
		if(bean.getOpenId().equals(UserSession.getOpenId())){
			holder.attentionButton.setVisibility(View.GONE);
		} else {
			holder.attentionButton.setVisibility(View.VISIBLE);
			holder.attentionButton.setImageResource(bean.getIsAttention() == 0 ? R.drawable.ic_follow : R.drawable.ic_followed);
		}
		// Set on every bind, so the listener always captures this row's bean and position.
		holder.attentionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bean == null) return;
				if (NetworkUtil.isNetworkAvailable(context)) {
					// With no login token the user is sent to LoginActivity instead, and nothing
					// is posted.
					if (!TextUtils.isEmpty(UserSession.getLoginToken())) {
						subscriptionOperating(bean, position);
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				} else {
					ToastUtil.show(context, "网络不给力，请稍后重试");
				}
			}
		});

		// 跳转到个人中心
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> params = new HashMap<>();
				params.put("taId", bean.getOpenId());
				FlutterNavigator.openPageWithParams("/user/dashboard", params);
			}
		});

		return convertView;
	}

	private void subscriptionOperating(final DynamicSupportBean bean, final int position) {
		isAttention = bean.getIsAttention();
		final HashMap map = new HashMap();
		map.put("uid", bean.getOpenId());
		final BeginSuccessListener listener = new BeginSuccessListener() {
			@Override
			public void onBegin() {
				ToastUtil.show(context, "网络不给力，请稍后重试");
			}

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				BaseResponseBean response = gson.fromJson(result, BaseResponseBean.class);
				int code = response.getCode();
				String message = response.getMessage();
				if (code == 200) {
					// Flips from the bean's current value, not from the field: 1 becomes 0 and any
					// other value becomes 1. The toast text is then chosen from the new value.
					isAttention = bean.getIsAttention() == 1 ? 0 : 1;
					message = isAttention == 1 ? "关注成功" : "取消关注成功";
					// The bean is removed and reinserted at the captured position before
					// notifyDataSetChanged, which keeps the list order and redraws the row with
					// the new icon.
					beans.remove(position);
					bean.setIsAttention(isAttention);
					beans.add(position, bean);
					notifyDataSetChanged();
				}
				// For a non-200 code the server's message is shown as returned, and the bean is
				// left unchanged.
				ToastUtil.show(context, message);
			}
		};

		com.elvishew.xlog.XLog.d("关注状态: " + isAttention);
		//取消关注
		if (isAttention == 1) {
			// Unfollowing posts only after the user confirms in this dialog; the else branch
			// follows at once without asking.
			activity.showCancelableDialog("确定取消关注吗?", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new task is created on each confirmation; the same map and listener serve
					// both the follow and unfollow requests.
					PostFormTask task = new PostFormTask(context, map, listener);
					task.execute(ApiUrls.deleteFansPath);
				}
			});
		}
		else {
			//关注
			PostFormTask task = new PostFormTask(context, map, listener);
			task.execute(ApiUrls.addFansPath);
		}
	}
	
}
