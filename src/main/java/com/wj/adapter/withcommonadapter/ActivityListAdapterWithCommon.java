/*
 * Binds each ActivityBean row of a CommonAdapter1Type list: the subject in its highlight colour or
 * a default dark grey, the view and reply counts, a formatted start time and a thumbnail. It also
 * wires a button that asks the hosting BaseActivity to open the item's detail.
 */
package com.wj.adapter.withcommonadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.wj.activity.base.BaseActivity;
import com.wj.adapterutil.CommonAdapter1Type;
import com.wj.bean.ActivityBean;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;

import java.text.DecimalFormat;
import java.util.List;

import res.R;

public class ActivityListAdapterWithCommon extends CommonAdapter1Type<ActivityBean> {

	/**
	 * Scratch value holding the parsed reply count of the row being bound; every convert call sets
	 * it before reading it.
	 */
	private float views;

	public ActivityListAdapterWithCommon(Context context, List<ActivityBean> data, int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setData(List<ActivityBean> mData) {
		super.setData(mData);
	};

	@Override
	public void convert(com.wj.adapterutil.ViewHolder holder, final ActivityBean bean) {

		holder.setText(R.id.activity_subject, bean.getSubject());
		if(!TextUtils.isEmpty(bean.getHighlight())){
			holder.setTextColorHex(R.id.activity_subject, bean.getHighlight());
		}else{
			holder.setTextColorHex(R.id.activity_subject, "#323232");
		}
		holder.setText(R.id.activity_views, bean.getViews());

		String replies = bean.getReplies();
		if(!TextUtils.isEmpty(replies)){
			// A reply count that is empty or fails to parse is treated as 0.
			try {
				views = Integer.parseInt(replies);
			} catch (Exception e) {
				views = 0.0f;
			}
		}else{
			views = 0.0f;
		}
		// Counts above 9999 are shown in units of 万 with one decimal, so 12345 gives 1.2345 and
		// "1.2万". Counts from 1 to 9999 show as an integer, and 0 shows as a blank.
		if (views > 9999) {
			views = views / 10000;
			holder.setText(R.id.activity_replies, new DecimalFormat("0.0")
					.format(views) + "万");
		} else if (views > 0) {
			holder.setText(R.id.activity_replies, ((int) views) + "");
		} else {
			holder.setText(R.id.activity_replies, " ");
		}
		if (!TextUtils.isEmpty(bean.getStartTimeFrom())) {
			holder.setText(R.id.activity_start_time, DateUtil2.formatDate(bean
					.getStartTimeFrom(), "MM-dd HH:mm") + "开始");
		} else {
			holder.setText(R.id.activity_start_time, "");
		}
		String thumb = bean.getThumb();
		holder.loadImage(R.id.activity_thumb, TextUtil.getImageUrl(thumb), ImageOptionsUtil
				.getThumbOptions());
		View button = (Button)holder.getView(R.id.activity_button);
		// The context given to the constructor must be a BaseActivity, or this cast fails when a
		// row is bound.
		final BaseActivity activity=(BaseActivity) mContext;
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.openDetailByIdAndFid(bean.getTid(), bean.getFid());
			}
		});
	}

}
