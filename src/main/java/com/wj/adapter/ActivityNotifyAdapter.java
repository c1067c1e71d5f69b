/*
 * Lists notification beans with their note and a short timestamp, dimming rows whose fresh flag is
 * "0". The list is supplied through setData, and until then getCount reports no rows.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.ActivityNotifyBean;
import com.bramerel.util.DateUtil2;

import java.util.List;

import res.R;

public class ActivityNotifyAdapter extends BaseAdapter
{
	private Context context;
	private List<ActivityNotifyBean> list;
	
	public ActivityNotifyAdapter(Context context)
	{
		this.context = context;
	}
	
	@Override
	public int getCount()
	{
		// A null list and an empty list both give 0, so the list view asks for no rows before
		// setData.
		return list != null && list.size() > 0 ? list.size() : 0;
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
		ActivityNotifyViewHolder viewHolder = null;
		if (arg1 == null)
		{
			viewHolder = new ActivityNotifyViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.item_activity_notice, null);
			viewHolder.note = (TextView) arg1.findViewById(R.id.tv_notice_message);
			viewHolder.dateLine = (TextView) arg1.findViewById(R.id.tv_notice_dateline);
			arg1.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ActivityNotifyViewHolder) arg1.getTag();
		}
		// Fresh "0" dims both texts to 60% opacity, and any other value restores full opacity;
		// both branches are needed because alpha stays on a recycled view.
		if (list.get(arg0).getFresh().equals("0"))
		{
			viewHolder.note.setAlpha((float)0.6);
			viewHolder.dateLine.setAlpha((float)0.6);
		}
		else
		{
			viewHolder.note.setAlpha((float)1.0);
			viewHolder.dateLine.setAlpha((float)1.0);
		}
		viewHolder.note.setText(list.get(arg0).getNote());
		viewHolder.dateLine.setText(DateUtil2.formatDate(list.get(arg0).getDateLine(), "MM-dd HH:mm"));
		return arg1;
	}
	
	class ActivityNotifyViewHolder
	{
		TextView note;
		TextView dateLine;
	}
	
	/**
	 * Only stores the reference; no notifyDataSetChanged call is made here.
	 */
	public void setData(List<ActivityNotifyBean> list)
	{
		this.list = list;
	}
}
