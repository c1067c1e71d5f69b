package com.wj.adapter.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.PhotoVideoBean;
import com.wj.taskload.VideoThumbnailTask;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageFolderUtils;
import com.bramerel.util.ImageOptionsUtil;

import java.io.File;
import java.util.ArrayList;

import res.R;

/**
 * 网络选择图片list Adapter
 */
public class WebImagesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<PhotoVideoBean> allFile;

	/**
	 * Paths of the selected items; a cell counts as checked when indexOf finds an equal path
	 * string.
	 */
	private ArrayList<String> checkedFile;

	public ImageFolderUtils util;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ImageLoader loader;
	public static long size = 0;
	private WebImageClickListener imageClickListener;

	/**
	 * Both lists are kept by reference, not copied, and read on every getView, so changes the
	 * caller makes show after the next notifyDataSetChanged.
	 */
	public WebImagesAdapter(Context context, ArrayList<PhotoVideoBean> allFile,
			ArrayList<String> checkedFile, ImageLoader loader) {
		this.context = context;
		this.checkedFile = checkedFile;
		this.allFile = allFile;
		util = new ImageFolderUtils(context);
		this.loader = loader;
		inflater = LayoutInflater.from(context);
		options = ImageOptionsUtil.getGalleryOptions();
	}

	@Override
	public int getCount() {
		return allFile.size();
	}

	@Override
	public Object getItem(int position) {
		return allFile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup list) {
		WebImagesViewHolder holder = null;
		View v = null;
		// Child views are looked up once at inflation and cached in the view tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new WebImagesViewHolder();
			v = inflater.inflate(R.layout.image_grid_item, null);
			holder.image = (ImageView) v
					.findViewById(R.id.image);
			holder.checkBox = (CheckBox) v
					.findViewById(R.id.check_box);
			holder.videoLayout = (LinearLayout) v
					.findViewById(R.id.video_layout);
			holder.videoTime = (TextView) v
					.findViewById(R.id.video_time);
			v.setTag(holder);

		} else {
			v = convertView;
			holder = (WebImagesViewHolder) v.getTag();
		}
		// photoPath is read once here and captured by the checkbox listener, so a click reports
		// the path this row was bound with.
		final String photoPath = allFile.get(position).getPhotoPath();
		// 确认是图片还是视频,设置播放图标 和fileType有关 设置之前先恢复默认状态 防止View复用的时候错用
		if (allFile.get(position).getFileType() == 0) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.videoLayout.setVisibility(View.GONE);
			if (checkedFile.indexOf(photoPath) >= 0) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			// 设置时间
			int time = allFile.get(position).getVideoTime();
			String timeValue = DateUtil.formatVideoTime(time);
			holder.videoTime.setText(timeValue);
		}
		XLog.d(allFile.get(position).getFileType() + "==图片地址==" +allFile.get(position).getPhotoPath());
		// 加载图片
		holder.loadTask = null;
		// loadTask was cleared just above, so a thumbnail task started when this recycled holder
		// showed an earlier video no longer matches it, and that task's result is not drawn here.
		if (allFile.get(position).getFileType() == 0) {
			loader.displayImage("file://" + photoPath,
					holder.image, options);
		} else {
			// 视频文件：检测截图地址是否为空 不为空则加载 ，是空则异步补加载
			if (TextUtils.isEmpty(allFile.get(position).getPhotoPath())) {
				XLog.d("异步加载图片");
				// 加载视频截图
				final VideoThumbnailTask thumbnailTask = new VideoThumbnailTask(context, false, allFile.get(position).getFileId());
				final WebImagesViewHolder holderRef = holder;
				holder.loadTask = thumbnailTask;
				thumbnailTask.setListener(new VideoThumbnailTask.OnThumbnailListener() {
					
					@Override
					public void onThumbnailReady(String path) {
						allFile.get(position).setPhotoPath(path);
						// Identity check: the holder may have been rebound to another row while
						// the task ran, and only the task that still owns the holder may draw into
						// it.
						if (holderRef.loadTask == thumbnailTask) {
							loader.displayImage("file://" + path, holderRef.image, options);
						}
					}
				});
				thumbnailTask.execute();
			}else{
				XLog.d("非异步加载图片");
				loader.displayImage("file://" + photoPath,
						holder.image, options);
			}
		}
		final WebImagesViewHolder boundHolder = holder;
		// A CheckBox toggles itself before its click listener runs, so isChecked here is the new
		// state; the adapter itself never changes checkedFile.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageClickListener != null) {
					imageClickListener
							.onCheckChanged(boundHolder.checkBox, boundHolder.checkBox.isChecked(), photoPath);
				}
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imageClickListener != null) {
					imageClickListener.onImageClick(v, position);
				}
			}
		});
		return v;
	}

	public void setCheckedList(ArrayList<String> checkedItemPaths) {
		this.checkedFile = checkedItemPaths;
		notifyDataSetChanged();
	}

	public void setImageClickListener(WebImageClickListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}

	class WebImagesViewHolder {
		ImageView image;
		ImageView secondaryImage;
		CheckBox checkBox;
		LinearLayout videoLayout;
		TextView videoTime;
		/**
		 * Thumbnail task that currently owns this holder, or null when the row needs none; the
		 * task callback compares it by identity.
		 */
		private VideoThumbnailTask loadTask;
	}

	public interface WebImageClickListener {

		public void onCheckChanged(CheckBox view, boolean isChecked,
				String imagePath);

		public void onImageClick(View view, int position);

	}
}
