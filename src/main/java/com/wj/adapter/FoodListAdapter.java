/*
 * Binds a list of food posts to rows of a list view, showing each post's picture, subject,
 * address, phone, review state, and either its publish or its refresh date. Rows are recycled
 * through a holder kept as the view's tag, so getView rebinds every field and click listener on
 * each call. Tapping the share area opens WebShareActivity with a ShareModel built from the post.
 * The edit, pending and refresh areas report the row position and an action code to the
 * ActionCallBack given to setCallBack; with no callback set, those taps do nothing.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.web.WebShareActivity;
import com.wj.bean.FoodBean;
import com.wj.bean.ShareModel;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageOptionsUtil;

import java.util.List;

import res.R;
import app.net.ApiUrls;

public class FoodListAdapter extends BaseAdapter{

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Held by reference, not copied; refreshDate swaps it and triggers a redraw.
	 */
	private List<FoodBean> foods;

	private ImageLoader loader;

	private DisplayImageOptions options;

	/**
	 * Shared by all rows; getView reassigns it on every call before any use.
	 */
	private FoodHolder holder = null;
	
	/**
	 * Sent as the type argument of onAction when a row's edit or pending area is tapped.
	 */
	private static int UPDATE_TYPE = 1;
	
	/**
	 * Sent as the type argument of onAction when a row's refresh area is tapped.
	 */
	private static int FRESH_TYPE = 2;
	
	private ActionCallBack callBack;
	
	public FoodListAdapter(Context context, List<FoodBean> datas) {
		this.foods = datas;
		this.context = context;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
		options = ImageOptionsUtil.getDefaultOptions();
	}

	@Override
	public int getCount()
	{
		// The conditional yields 0 for an empty list, which is what size() already returns.
		return foods.size() > 0 ? foods.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return foods.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/***********************
	 * 打开分享页面
	 ************************/
	private void showShare(FoodBean topic) {
		// Builds the share payload from the post and packs it into the intent as a Serializable
		// extra under the key "share".
		Intent intent = new Intent(context, WebShareActivity.class);
		ShareModel model = new ShareModel();
		// 转发文字信息
		model.setText(topic.getContent());
		model.setTitle(topic.getSubject());
		// 转发链接信息
		if (!TextUtils.isEmpty(topic.getSharelink()))
		{
			// The URL is set only for a non-empty link; TextUtils.isEmpty treats both null and ""
			// as empty.
			model.setUrl(topic.getSharelink());
		}
		// 转发的图片(为空则默认分享应用图标)
		if (!TextUtils.isEmpty(topic.getThumb()))
		{
			model.setImageUrl(topic.getThumb());
		}
		else
		{
			model.setImageUrl(ApiUrls.baseUrl + "/app/ic.png");
		}

		Bundle bundle = new Bundle();
		bundle.putSerializable("share", model);
		intent.putExtras(bundle);
		context.startActivity(intent);
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final FoodBean food = foods.get(position);
		// A new row is inflated with the parent supplying layout params but not attached, and its
		// children are looked up once and cached in the tag; recycled rows reuse that holder.
		if (convertView == null)
		{
			holder = new FoodHolder();
			convertView = inflater.inflate(R.layout.item_food_list, parent, false);
			holder.thumb = (ImageView)convertView.findViewById(R.id.iv_food_thumb);
			holder.address = (TextView)convertView.findViewById(R.id.tv_food_address);
			holder.phone = (TextView)convertView.findViewById(R.id.tv_food_phone);
			holder.subject = (TextView)convertView.findViewById(R.id.tv_food_subject);
			holder.shareLayout = (LinearLayout)convertView.findViewById(R.id.ll_food_share);
			holder.freshLayout = (LinearLayout)convertView.findViewById(R.id.ll_food_fresh);
			holder.updateLayout = (LinearLayout)convertView.findViewById(R.id.ll_food_update);
			holder.timeLabel = (TextView)convertView.findViewById(R.id.tv_food_time_label);
			holder.dateText = (TextView)convertView.findViewById(R.id.tv_food_date);
			holder.statusText = (TextView)convertView.findViewById(R.id.tv_food_status);
			holder.doneLayout = (RelativeLayout)convertView.findViewById(R.id.rl_food_done);
			holder.pendingLayout = (LinearLayout)convertView.findViewById(R.id.ll_food_pending);
			convertView.setTag(holder);
		}
		else
		{
			holder = (FoodHolder)convertView.getTag();
		}
		
		//审核进度（displayorder小于0表示审核中，不小于0表示已审核）
		if (Integer.parseInt(food.getDisplayorder()) < 0) {
			// Negative order, e.g. "-1": pending label in its color, done panel hidden, pending
			// panel shown. The text goes through Integer.parseInt, which throws
			// NumberFormatException for non-numeric values.
			holder.statusText.setText("审核中");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.review_pending));
			holder.doneLayout.setVisibility(View.GONE);
			holder.pendingLayout.setVisibility(View.VISIBLE);
		}else {
			// Zero or positive, e.g. "0". Both branches set both panels' visibility so a recycled
			// row never keeps the other state's panels.
			holder.statusText.setText("已审核");
			holder.statusText.setTextColor(context.getResources().getColor(R.color.review_done));
			holder.doneLayout.setVisibility(View.VISIBLE);
			holder.pendingLayout.setVisibility(View.GONE);
		}
		 /*
		 * 当refresh_time=dateline则显示“发布时间：xxxx”
		 * 当refresh_time≠dateline则显示“刷新时间：xxxx”
		 */
		if (food.getRefresh_time().equals(food.getDateline())) {
			// Plain string equality decides the branch, so any difference between the two values,
			// even in format alone, counts as a refresh; both branches format with the pattern
			// MM-dd.
			holder.timeLabel.setText("发布时间");
			String fDate = DateUtil.formatDate(food.getDateline(), "MM-dd"); 
			holder.dateText.setText(fDate);
		}else {
			holder.timeLabel.setText("刷新时间");
			String fDate = DateUtil.formatDate(food.getRefresh_time(), "MM-dd"); 
			holder.dateText.setText(fDate);
		}
		// ImageLoader fills the recycled ImageView asynchronously, using the shared default
		// options.
		loader.displayImage(food.getThumb(), holder.thumb, options);
		holder.address.setText(food.getAddress());
		holder.subject.setText(food.getSubject());
		holder.phone.setText(food.getPhone());
		// Listeners are replaced on every bind so a recycled row reports the post and position it
		// now shows, not those of an earlier row.
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare(food);
			}
		});
		holder.updateLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onAction(position, UPDATE_TYPE);
				}
			}
		});
		// The pending panel triggers the same edit action as the edit area.
		holder.pendingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onAction(position, UPDATE_TYPE);
				}
			}
		});
		holder.freshLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onAction(position, FRESH_TYPE);
				}
			}
		});
		return convertView;
		
	}
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	class FoodHolder {
		ImageView thumb;
		TextView address;
		TextView dateText;
		TextView phone;
		TextView subject;
		LinearLayout shareLayout;
		LinearLayout freshLayout;
		LinearLayout updateLayout;
		TextView timeLabel;
		TextView statusText;
		RelativeLayout doneLayout;
		LinearLayout pendingLayout;
	}

	/**
	 * Replaces the list with the caller's own instance and redraws, so later changes to that list
	 * appear after the next notify.
	 */
	public void refreshDate(List<FoodBean> foods) {
		this.foods = foods;
		this.notifyDataSetChanged();
	}

	
	public void setCallBack(ActionCallBack callBack) {
		this.callBack = callBack;
	}


	/**
	 * The id argument is the row position in the current list, not a post identifier, so it must
	 * be resolved against the same list that was shown.
	 */
	public interface ActionCallBack{
		/**
		 * 
		 * @param id 列表中的位置
		 * @param type type=1表示进行编辑(更新)动作；type=2表示刷新当前的美食数据
		 */
		void onAction(int id, int type);
	}
}
