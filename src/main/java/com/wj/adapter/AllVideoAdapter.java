/*
 * Shows course entries as video cards with thumbnail, video count, type name and update date, and
 * forwards row clicks to an onItemClickListener by position. The adapter manages its own list:
 * addData appends without duplicates, clear empties it and setData replaces it, each calling
 * notifyDataSetChanged so the list view redraws. getView reuses a tagged holder for recycled rows
 * and rebinds every field and the click listener.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.CourseBean;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class AllVideoAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater inflater;
	private List<CourseBean> datas;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	
	public AllVideoAdapter(Context context)
	{
		mContext = context;
		inflater = LayoutInflater.from(context);
		mLoader = ImageLoader.getInstance();
		mOptions = ImageOptionsUtil.defaultOptions();
		datas = new ArrayList<CourseBean>();
	}
	
	/**
	 * Duplicates are judged by CourseBean equality through contains, which scans the whole list
	 * for each incoming item, so merging n items into m costs about n times m comparisons.
	 */
	public void addData(ArrayList<CourseBean> d)
	{
		for (CourseBean b : d)
		{
			if (!datas.contains(b))
				datas.add(b);
		}
		notifyDataSetChanged();
	}
	
	public void clear()
	{
		datas.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return datas.size();
	}
	
	@Override
	public Object getItem(int arg0)
	{
		return datas.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}
	
	@Override
	public View getView(final int position, View arg1, ViewGroup arg2)
	{
		AllVideoViewHolder mHolder = null;
		final CourseBean bean = (CourseBean)getItem(position);
		if (arg1 == null)
		{
			mHolder = new AllVideoViewHolder();
			// Passing the parent with attachToRoot false lets the row take its layout parameters
			// from the parent without being added to it here.
			arg1 = inflater.inflate(R.layout.item_all_video, arg2, false);
			mHolder.thumb = (ImageView) arg1.findViewById(R.id.iv_video_thumb);
			mHolder.container = (LinearLayout) arg1.findViewById(R.id.ll_video_container);
			mHolder.countText = (TextView) arg1.findViewById(R.id.tv_video_count);
			mHolder.typeName = (TextView) arg1.findViewById(R.id.tv_video_type_name);
			mHolder.updateTime = (TextView) arg1.findViewById(R.id.tv_video_update_time);
			arg1.setTag(mHolder);
		}
		else
		{
			mHolder = (AllVideoViewHolder) arg1.getTag();
		}
		mLoader.displayImage(bean.getThumb(), mHolder.thumb, ImageOptionsUtil.defaultOptions());
		if (mHolder.container.getBackground() != null)
		{
			// Alpha 127 out of 255 draws the container background at about half opacity.
			mHolder.container.getBackground().setAlpha(127);
		}
		mHolder.countText.setText(bean.getNum() + "个视频");
		mHolder.typeName.setText(bean.getTypeName());
		// The dateline is in seconds and is multiplied by 1000L to give milliseconds; the long
		// literal makes the multiplication happen in long arithmetic.
		mHolder.updateTime.setText("更新时间" + DateUtil.formatDate(bean.getDateline() * 1000L, "yyyy-MM-dd"));
		// A new listener is attached on every bind, so a recycled row reports its current position
		// rather than the one it was created for.
		arg1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(onItemClickListener!=null) {
					onItemClickListener.onItemClick(position);
				}
			}
		});
		return arg1;
	}
	
	public void setData(ArrayList<CourseBean> data)
	{
		// The given list is kept by reference, so later addData and clear also change the caller's
		// list.
		this.datas = data;
		notifyDataSetChanged();
	}

	private onItemClickListener onItemClickListener;

	public void setOnItemClickListener(onItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
	}

	public interface  onItemClickListener{
		void  onItemClick(int postion);
	}

	class AllVideoViewHolder
	{
		ImageView thumb;
		LinearLayout container;
		TextView countText;
		TextView typeName;
		TextView updateTime;
		TextView extraText; // 没有用
	}
}
