/*
 * Lists system messages, colouring the part of each message that matches its urltitle and showing
 * a formatted dateline beneath. The highlight colour is resolved once in the constructor. setData
 * swaps in a new list and context without calling notifyDataSetChanged.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.SystemMessageBean;
import com.bramerel.util.DateUtil2;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class ActivityNoticeAdapter extends BaseAdapter
{
	private Context context;
	private List<SystemMessageBean> beans = new ArrayList<SystemMessageBean>();
	private int spanColor;
	
	public ActivityNoticeAdapter(Context context)
	{
		this.context = context;
		// Resolved once here, so each bind reuses the same colour value.
		spanColor = context.getResources().getColor(R.color.notice_highlight);
	}
	
	@Override
	public int getCount()
	{
		return beans.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return beans.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ActivityNoticeViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ActivityNoticeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_notice, null);
			viewHolder.message = (TextView) convertView.findViewById(R.id.tv_notice_message);
			viewHolder.dateline = (TextView) convertView.findViewById(R.id.tv_notice_dateline);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ActivityNoticeViewHolder) convertView.getTag();
		}
		SystemMessageBean bean = beans.get(position);
		String message = bean.getMessage();
		String highter = bean.getUrltitle();
		// A fresh SpannableString is built on every bind, so a recycled row never carries an older
		// item's highlight.
		SpannableString spanTitle = new SpannableString(message);
		ForegroundColorSpan span = new ForegroundColorSpan(spanColor);
		// The span covers the first occurrence of the urltitle text: for message "Join X now" and
		// title "X", start is 5 and the span runs from index 5 up to 6.
		int start = message.indexOf(highter);
		spanTitle.setSpan(span, start, start + highter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.message.setText(spanTitle);
		String dateline = "";
		// An empty dateline is shown as a single space instead of being passed to the formatter.
		if (!bean.getDateline().isEmpty())
		{
			dateline = DateUtil2.formatDateline(bean.getDateline());
		}
		else
		{
			dateline = " ";
		}
		viewHolder.dateline.setText(dateline);
		return convertView;
	}
	
	/**
	 * Replaces the list and context used by getCount and getView; no notifyDataSetChanged call is
	 * made.
	 */
	public void setData(List<SystemMessageBean> beans, Context context)
	{
		this.beans = beans;
		this.context = context;
	}
	
	static class ActivityNoticeViewHolder
	{
		TextView message;
		TextView dateline;
	}
}
