/*
 * Lists announcements with their subject and formatted start time, and opens an announcement's
 * message in WebDetailActivity when its row is tapped. setData swaps the list without notifying.
 * getView recycles rows through a tagged holder and rebinds the click handler on every call.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.AnnounceBean;
import com.bramerel.util.DateUtil2;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class AnnouncementAdapter extends BaseAdapter
{
	
	private List<AnnounceBean> beans = new ArrayList<AnnounceBean>();
	private Context context;
	
	public AnnouncementAdapter(Context context)
	{
		super();
		this.context = context;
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final AnnounceBean announce = beans.get(position);
		AnnouncementViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new AnnouncementViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_announcement, null);
			viewHolder.subject = (TextView) convertView.findViewById(R.id.tv_announcement_subject);
			viewHolder.starttime = (TextView) convertView.findViewById(R.id.tv_announcement_starttime);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (AnnouncementViewHolder) convertView.getTag();
		}
		viewHolder.subject.setText(announce.getSubject());
		viewHolder.starttime.setText(DateUtil2.formatDateline(announce.getStarttime()));
		// The listener is rebuilt on each bind, so it captures the announcement for this position
		// rather than one from the row's earlier use.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String type = announce.getType();
				// 在 type 为 1 的情况下 才 可以 跳转
				if ("1".equals(type))
				{
					// The message field serves as the page address, so an empty one leaves the tap
					// with no effect.
					if (!TextUtils.isEmpty(announce.getMessage()))
					{
						Intent intent = new Intent(context, WebDetailActivity.class);
						// The address travels to WebDetailActivity under the "url" extra key.
						intent.putExtra("url", announce.getMessage());
						context.startActivity(intent);
					}
					
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Only replaces the list reference; no notifyDataSetChanged call is made here.
	 */
	public void setData(List<AnnounceBean> beans)
	{
		this.beans = beans;
	}
	
	class AnnouncementViewHolder
	{
		TextView subject;
		TextView starttime;
	}
}
