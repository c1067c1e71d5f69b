/*
 * Lists courses in two row layouts. Entries of type 1 or 2 become a header row with a status
 * label; all others become a card with thumbnail, video count, name and date. Data arrives by
 * setData, which replaces the list, or by addData, which appends new items; both redraw. Row taps
 * reach an optional OnItemClickListener as the position only, so the receiver looks up the course
 * itself.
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

/**
 * 课程列表Adapter
 */
public class CourseAdapter extends BaseAdapter {
	private static final int TYPE_ONE = 0;
	private static final int TYPE_TWO = 1;
	private Context mContext;
	private LayoutInflater inflater;
	private List<CourseBean> datas = null;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	private OnItemClickListener onItemClickListener;
	public CourseAdapter(Context context) {
		mContext = context;
		datas = new ArrayList<CourseBean>();
		inflater = LayoutInflater.from(mContext);
		mLoader = ImageLoader.getInstance();
		mOptions = ImageOptionsUtil.getDefaultOptions();
	}
	/**
	 * Appends only items the list does not already contain, as judged by contains; for example,
	 * current [A, B] plus [B, C] gives [A, B, C]. Each check scans the whole list.
	 */
	public void addData(ArrayList<CourseBean> moreData) {
		for(CourseBean temp :moreData){
			if(!this.datas.contains(temp)){
				this.datas.add(temp);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears the current list in place, which is the caller's own list after setData.
	 */
	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the two values getItemViewType returns, so the list only hands getView a recycled
	 * row inflated for the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		//判断数据类型，传入不同的view
		CourseBean data = (CourseBean) getItem(position);
		// Type 1 or 2 maps to TYPE_ONE (0); any other value, including 0, maps to TYPE_TWO (1).
		if (data.getType() == 1 || data.getType() == 2) {
			return TYPE_ONE;
		}
		//默认为2
		return TYPE_TWO;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CourseBean data = (CourseBean) getItem(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		com.elvishew.xlog.XLog.d("绘画listview: "+type);
		switch (type) {
			case TYPE_ONE:
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.course_type_item,
							parent, false);
					holder.statusText = (TextView) convertView.findViewById(R.id.course_status_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Within TYPE_ONE the type can only be 1 or 2: 1 shows the latest-videos label and
				// 2 the finished-videos label.
				if(data.getType() == 1){
					holder.statusText.setText("最新视频");
				}else{
					holder.statusText.setText("完结视频");
				}
				break;
			case TYPE_TWO:
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.course_item,
							parent, false);
					holder.thumb = (ImageView) convertView.findViewById(R.id.course_thumb);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.course_layout);
					holder.countText = (TextView) convertView.findViewById(R.id.course_count_text);
					holder.typeName = (TextView) convertView.findViewById(R.id.course_name_text);
					holder.dateText = (TextView) convertView.findViewById(R.id.course_date_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				mLoader.displayImage(data.getThumb(),holder.thumb,ImageOptionsUtil.getDefaultOptions());
				// Alpha 127 out of 255 makes the card's background about half transparent.
				if(holder.layout.getBackground()!=null){
					holder.layout.getBackground().setAlpha(127);
				}
				holder.countText.setText(data.getNum()+"个视频");
				holder.typeName.setText(data.getTypeName());
				// The dateline is in seconds and is scaled to milliseconds; multiplying by 1000L
				// keeps the product in long, so 1500000000 becomes 1500000000000 before it is
				// formatted as year-month-day.
				holder.dateText.setText(DateUtil.format(data.getDateline()*1000L, "yyyy-MM-dd"));
				break;
		}
		// Set after either branch so both row kinds report taps; the final position is captured by
		// the listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Keeps the passed list itself rather than a copy, so later addData and clear change the
	 * caller's list.
	 */
	public void setData(ArrayList<CourseBean> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView statusText;
		ImageView thumb;
		LinearLayout layout;
		TextView countText;
		TextView typeName;
		TextView dateText;
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
