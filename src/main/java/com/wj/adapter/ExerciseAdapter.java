/*
 * Lists exercise posts with an optional thumbnail, subject, view count and reply count, reusing
 * recycled rows through a tagged holder. setData replaces the data by reference, and addData
 * appends posts without duplicates. Tapping a row asks the hosting BaseActivity to open the post
 * by tid and fid.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.PostsList;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import display.DensityUtil;
import res.R;

/**
 * 习题适配器
 * 
 */
public class ExerciseAdapter extends BaseAdapter {
	
	private Context context;
	private List<PostsList> list;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	public class ExerciseViewHolder {
		private ImageView thumbView;
		private TextView subjectText;
		private TextView extraText;
		private TextView viewsText;
		private TextView repliesText;
	}
	
	
	public ExerciseAdapter(Context context) {
		this.context = context;
		this.list = new ArrayList<PostsList>();
		this.inflater = LayoutInflater.from(context);
		this.loader = ImageLoader.getInstance();
		this.options = ImageOptionsUtil.getThumbOptions();
	}

	public void setData(List<PostsList> list) {
		// Keeps the caller's list itself, so later addData calls append to that same list.
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Skips posts already held, as judged by PostsList.equals, and refreshes once after the loop.
	 */
	public void addData(List<PostsList> list) {
		for (Iterator<PostsList> iterator = list.iterator(); iterator.hasNext();) {
			PostsList newsList = iterator.next();
			if(!this.list.contains(newsList)){
				this.list.add(newsList);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	public List<PostsList> getData() {
		return this.list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		final PostsList post = list.get(position);
		
		ExerciseViewHolder holder;
		if(convertView == null){
			holder = new ExerciseViewHolder();
			convertView = inflater.inflate(R.layout.item_exercise, null);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_exercise_thumb);
			holder.subjectText = (TextView) convertView.findViewById(R.id.tv_exercise_subject);
			holder.extraText = (TextView) convertView.findViewById(R.id.tv_exercise_extra);
			holder.viewsText = (TextView) convertView.findViewById(R.id.tv_exercise_views);
			holder.repliesText = (TextView) convertView.findViewById(R.id.tv_exercise_replies);
			convertView.setTag(holder);
		} else {
			holder = (ExerciseViewHolder) convertView.getTag();
		}
		
		
		// With a thumbnail, the image slot is 110 by 83 dp with 10 dp margins. Without one it is
		// hidden and given zero width, so the text moves left while the row keeps its 83 dp
		// height. Layout params are set in both branches because a recycled row may still carry
		// the other branch's size.
		if(!TextUtils.isEmpty(post.getThumb())) {
			holder.thumbView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context, 110.0F),
					DensityUtil.dip2px(context, 83.0F));
			imageViewLayoutParams.setMargins(DensityUtil.dip2px(context, 10.0F), DensityUtil.dip2px(context, 10.0F),
					DensityUtil.dip2px(context, 10.0F),DensityUtil.dip2px(context, 10.0F));
			holder.thumbView.setLayoutParams(imageViewLayoutParams);
			// The thumb value is passed through TextUtil.getImageUrl before loading, with a fresh
			// ImageLoadListener per bind.
			loader.displayImage(TextUtil.getImageUrl(post.getThumb()), holder.thumbView, options, new ImageLoadListener());
		} else {
			holder.thumbView.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
					DensityUtil.dip2px(context, 0.0F),
					DensityUtil.dip2px(context, 83.0F));
			imageViewLayoutParams.setMargins(DensityUtil.dip2px(context, 10.0F), DensityUtil.dip2px(context, 10.0F),
					DensityUtil.dip2px(context, 10.0F),DensityUtil.dip2px(context, 10.0F));
			holder.thumbView.setLayoutParams(imageViewLayoutParams);
		}

		holder.subjectText.setText(post.getSubject());
		holder.viewsText.setText(post.getViews());
		holder.repliesText.setText(post.getReplies());
		// The context must be a BaseActivity, as it is cast here to open the detail screen.
		final BaseActivity activity = (BaseActivity) context;
		
		// A new listener is set on each bind so a recycled row opens the post it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.openDetailByIdAndFid(post.getTid(), post.getFid());
			}
		});
		return convertView;
	}

}
