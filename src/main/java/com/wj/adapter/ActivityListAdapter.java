/*
 * Binds ActivityBean records to rows showing subject, author, view count, formatted dateline and a
 * thumbnail fetched by Universal Image Loader. getView creates a holder the first time a row is
 * inflated and stores it as the view's tag, so recycled rows skip the findViewById lookups. The
 * view count is parsed from the bean's string on each bind and written in a shortened form.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.ActivityBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.UrlUtil;

import java.text.DecimalFormat;
import java.util.List;

import res.R;

public class ActivityListAdapter extends BaseAdapter
{
	private List<ActivityBean> list;
	/**
	 * Scratch value for the row being bound; getView overwrites it on every call.
	 */
	private float views;
	private Context context;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	@Override
	public int getCount()
	{
		// A null list counts as empty instead of failing.
		return list == null ? 0 : list.size();
	}
	
	@Override
	public Object getItem(int arg0)
	{
		return list.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		ActivityListViewHolder viewHolder = null;
		if (arg1 == null)
		{
			viewHolder = new ActivityListViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_activity_list, null);
			viewHolder.subject = (TextView) arg1.findViewById(R.id.tv_activity_subject);
			viewHolder.author = (TextView) arg1.findViewById(R.id.tv_activity_author);
			viewHolder.dateline = (TextView) arg1.findViewById(R.id.tv_activity_dateline);
			viewHolder.viewCount = (TextView) arg1.findViewById(R.id.tv_activity_views);
			viewHolder.thumb = (ImageView) arg1.findViewById(R.id.iv_activity_thumb);
			viewHolder.background = (ImageView) arg1.findViewById(R.id.iv_activity_background);
			arg1.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ActivityListViewHolder) arg1.getTag();
		}
		Drawable drawable = context.getResources().getDrawable(R.drawable.bg_activity_item);
		viewHolder.background.setBackgroundDrawable(drawable);
		ActivityBean bean = list.get(arg0);
		viewHolder.subject.setText(bean.getSubject());
		viewHolder.author.setText(bean.getAuthor());
		if (!TextUtils.isEmpty(bean.getViews()))
		{
			// Views arrive as a decimal string; parseInt throws on anything that is not an
			// integer.
			views = Integer.parseInt(bean.getViews());
		}
		else
		{
			views = 0;
		}
		// Counts of 10000 or more are shown in units of 万 with one decimal: 12345 becomes 1.2345
		// and prints as "1.2万", while 9999 prints as "9999".
		if (views > 9999)
		{
			views = views / 10000;
			viewHolder.viewCount.setText(new DecimalFormat("0.0").format(views) + "万");
		}
		else
		{
			if (views > 0)
			{
				viewHolder.viewCount.setText("" + (int)views + "");
			}
			else
			{
				// Zero or missing counts show a blank space rather than "0".
				viewHolder.viewCount.setText(" ");
			}
		}
		viewHolder.dateline.setText(DateUtil2.formatDateline(bean.getDateline()));
		String image = bean.getThumb();
		// The bean's thumb value is turned into a full image URL before the loader fetches it into
		// the recycled ImageView.
		String url = UrlUtil.toImageUrl(image);
		loader.displayImage(url, viewHolder.thumb, options, new ImageLoadListener());
		return arg1;
	}
	
	static class ActivityListViewHolder
	{
		TextView subject;
		TextView author;
		TextView dateline;
		TextView viewCount;
		ImageView thumb;
		ImageView background;
	}
}
