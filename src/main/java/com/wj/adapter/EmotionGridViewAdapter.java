/*
 * Supplies one page of an emotion picker grid. Each emotion name is mapped to a cached image file
 * and shown through ImageLoader, and a delete icon fills the cell after the last emotion. Image
 * paths come from the map loaded from EmotionDao and are rewritten to point into the app's emotion
 * cache directory.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.app.AppApplication;
import com.wj.dao.EmotionDao;
import com.bramerel.util.ImageOptionsUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

import media.VideoMediaHelper;
import res.R;

/**
 * 表情布局
 * 
 */
public class EmotionGridViewAdapter extends BaseAdapter {

	private ImageLoader loader;
	private LayoutInflater inflater;
	private List<String> emotionNames;
	private LinkedHashMap<String, String> emotionMap;

	public EmotionGridViewAdapter(Context context, List<String> emotionNames, int pagePosition) {
		this.emotionNames = emotionNames;
		this.loader = ImageLoader.getInstance();
		this.inflater = LayoutInflater.from(context);
		this.emotionMap = new EmotionDao(context).getEmotionMap();
	}

	@Override
	public int getCount() {
		return emotionNames.size() + 1; // 删除按钮
	}
	
	public String getImageUri(String key) {
		// Keeps only the file name of the mapped path and joins it to the cache subdirectory, so a
		// mapped "x/y/smile.png" becomes the cache dir path plus "/smile.png". Keys with no
		// mapping return null unchanged.
		String imgPath = emotionMap.get(key);
		if(imgPath != null){
			File dir = VideoMediaHelper.getCacheSubDir(AppApplication.appContext, "demoapp_emotions");
			String fileName = imgPath.substring(imgPath.lastIndexOf("/"));
			imgPath = dir.getAbsolutePath() + fileName;
		}
		return imgPath;
	}


	@Override
	public Object getItem(int position) {
		return emotionNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EmotionViewHolder holder;
		// Reuses the recycled cell and its tagged holder when one is given.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_emotion_grid, null);
			holder = new EmotionViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_emotion);
			convertView.setTag(holder);
		} else {
			holder = (EmotionViewHolder) convertView.getTag();
		}

		if (position == getCount() - 1) { // 最后一个用于删除
			holder.iconView.setImageResource(R.drawable.ic_emotion_delete);
		} else {
			String emotionName = emotionNames.get(position); // 表情的key
			loader.displayImage("file://" + getImageUri(emotionName), holder.iconView, ImageOptionsUtil.getEmotionOptions());
		}

		return convertView;
	}

	class EmotionViewHolder {
		ImageView iconView;
	}

}
