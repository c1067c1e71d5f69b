/*
 * Lists stored accounts with name and avatar, and marks the one whose id equals checkedUserId.
 * Avatar URLs are not on UserInfo: each bind looks one up in the "Http" SharedPreferences, under a
 * key made of baseUrl plus the user id. setCheckedUserId and setData both call
 * notifyDataSetChanged, so the mark and the rows redraw.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.UserInfo;
import com.bramerel.util.ImageOptionsUtil;

import java.util.List;

import app.net.ApiUrls;
import res.R;

public class ChangeAccountAdapter extends BaseAdapter
{
	private List<UserInfo> userInfos;
	private Context context;
	private LayoutInflater inflate;
	private String checkedUserId;
	
	public ChangeAccountAdapter(List<UserInfo> userInfos, String checkedUserId, Context context)
	{
		this.userInfos = userInfos;
		this.context = context;
		this.checkedUserId = checkedUserId;
		inflate = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount()
	{
		return userInfos.size();
	}
	
	@Override
	public Object getItem(int arg0)
	{
		return userInfos.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		ChangeAccountViewHolder viewHolder = null;
		if (arg1 == null)
		{
			viewHolder = new ChangeAccountViewHolder();
			arg1 = inflate.inflate(R.layout.item_change_account, null);
			viewHolder.avatar = (ImageView) arg1.findViewById(R.id.iv_account_avatar);
			viewHolder.userName = (TextView) arg1.findViewById(R.id.tv_account_user_name);
			viewHolder.checkedMark = (ImageView) arg1.findViewById(R.id.iv_account_checked);
			arg1.setTag(viewHolder);
		}
		else
			viewHolder = (ChangeAccountViewHolder) arg1.getTag();
		// The preferences are opened on every bind; the same private file backs every row.
		SharedPreferences preferences = context.getSharedPreferences("Http", context.MODE_PRIVATE);
		UserInfo userInfo = userInfos.get(arg0);
		String userId = userInfo.getUserId();
		String userName = userInfo.getUserName();
		viewHolder.userName.setText(userName);
		// For user id "42" the key is ApiUrls.baseUrl followed by "42"; a missing entry yields "",
		// which is still passed to the loader.
		String key = ApiUrls.baseUrl + userId;
		String sig = preferences.getString(key, "");
		ImageLoader.getInstance().displayImage(sig, viewHolder.avatar, ImageOptionsUtil.roundedOptions(7f, context));
		// Both branches set visibility, so a recycled row never keeps the mark from another
		// account.
		if (userId.equals(checkedUserId))
		{
			viewHolder.checkedMark.setVisibility(View.VISIBLE);
		}
		else
			viewHolder.checkedMark.setVisibility(View.GONE);
		return arg1;
	}
	
	/**
	 * Moving the mark needs only this call, since getView compares each row against the new id
	 * when the list redraws.
	 */
	public void setCheckedUserId(String checkedUserId)
	{
		this.checkedUserId = checkedUserId;
		notifyDataSetChanged();
	}
	
	public void setData(List<UserInfo> userInfos)
	{
		this.userInfos = userInfos;
		notifyDataSetChanged();
	}
	
	public static class ChangeAccountViewHolder
	{
		ImageView avatar;
		TextView userName;
		ImageView checkedMark;
	}
	
}
