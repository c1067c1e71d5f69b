/*
 * Backs a drag-and-drop grid of forum sections. Each NewForum's name and round icon are bound into
 * a freshly inflated cell, and one extra trailing cell follows the data. The drag grid calls
 * exchange to move an item, and the holdPosition/isChanged pair draws the target cell blank once
 * so it reads as the drop slot. setRemove blanks a cell until remove deletes it, while isVisible
 * and DragGridComm.showDeleteMark also shape how cells look. Tapping a delete badge removes a
 * deletable forum, reports the new list to NewForumListener and refreshes; fixed forums show a
 * dialog instead.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.wj.bean.NewForum;
import com.wj.customview.DragGridComm;
import com.wj.interfac.ImageLoadListener;
import com.wj.interfac.NewForumListener;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * 拖拽GridView显示适配器
 * 
 */
public class DgUserForumAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NewForum> list;
	// 图片加载
	private ImageLoader loader;
	// 图片显示项设置
	private DisplayImageOptions options;
	// 移动指定item到最后选中位置;
	private int holdPosition;
	// 当前view显示变化
	private boolean isChanged = false;
	// 列表数据变化
	private boolean isListChanged = false;
	/**
	 * When true, the cell at holdPosition keeps its content after exchange instead of being drawn
	 * blank.
	 */
	private boolean isItemShow = false;
	/**
	 * When false, the last data cell is drawn blank.
	 */
	boolean isVisible = true;
	// 指定隐藏位置
	public int remove_position = -1;

	private NewForumListener listener;
	private Drawable dDelete;
	private Drawable dUnDelete;
	private ImageLoadListener impl;

	class ViewHolder {
		TextView nameText;
		ImageView iconView;
		ImageView deleteView;
	}

	/**
	 * Falls back to a plain ImageLoadListener when impl is null, so displayImage always gets a
	 * callback. Icons are cached in memory and on disk, decoded as RGB_565 and drawn with rounded
	 * corners of radius 100 px. The two badge drawables are loaded once, so a tap can tell them
	 * apart by comparing the view's background.
	 */
	public DgUserForumAdapter(Context context, Button feed_item_user_background_iv, ImageView feed_item_user_head_iv, ImageLoadListener impl, NewForumListener listener) {
		super();
		this.context = context;
		this.impl = impl != null ? impl : new ImageLoadListener();
		this.listener = listener;
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.considerExifParams(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		dDelete = context.getResources().getDrawable(R.drawable.ic_forum_delete);
		dUnDelete = context.getResources().getDrawable(R.drawable.ic_forum_undeletable);
	}

	public List<NewForum> getForumLst() {
		return list;
	}

	/**
	 * The list is kept by reference and cast, so callers must pass an ArrayList, and later edits
	 * through this adapter change the caller's list too.
	 */
	public void setListDate(List<NewForum> list) {
		this.list = (ArrayList<NewForum>) list;
		notifyDataSetChanged();
	}

	public int getCount() {
		// One more than the data size: the extra cell at position list.size() is inflated but gets
		// no forum data.
		return list == null ? 0 : list.size() + 1;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are offset by one, so position 0 has id 1.
		return position + 1;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public boolean isListChanged() {
		return isListChanged;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/**
	 * Deletes the cell chosen by setRemove, clears the marker and flags the list as changed, so
	 * setRemove must be called first.
	 */
	public void remove() {
		list.remove(remove_position);
		remove_position = -1;
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	public void addItem(NewForum elem) {
		list.add(elem);
		isListChanged = true;
		notifyDataSetChanged();
	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(R.layout.item_user_forum, null);

		holder.iconView = (ImageView) convertView.findViewById(R.id.iv_forum_icon);
		holder.nameText = (TextView) convertView.findViewById(R.id.tv_forum_name);
		holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_forum_delete);
		// Only data positions are bound; the trailing extra cell keeps the bare layout.
		if(position < list.size()){
			holder.nameText.setText(list.get(position).getName());
			loader.displayImage(list.get(position).getIco(), holder.iconView,options,impl);
			// 显示成拖动样式
			if (isChanged && (position == holdPosition) && !isItemShow) {
				holder.nameText.setText("");
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.deleteView.setVisibility(View.INVISIBLE);
				isChanged = false;
			}
			// 显示删除标记
			if (DragGridComm.showDeleteMark) {
				holder.deleteView.setVisibility(View.VISIBLE);
				// A fixed value of "1" gets the undeletable badge; any other value gets the delete
				// badge.
				if (!list.get(position).getFixed().equals("1")) { // 可删除
					holder.deleteView.setBackgroundDrawable(dDelete);
				} else {
					holder.deleteView.setBackgroundDrawable(dUnDelete);
				}
			}

			// 最后一个item,添加按钮隐藏调
			if (!isVisible && (position == (list.size() - 1))) {
				holder.nameText.setText("");
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.deleteView.setVisibility(View.INVISIBLE);
			}
			if (remove_position == position) {
				holder.nameText.setText("");
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.deleteView.setVisibility(View.INVISIBLE);
			}
		}

		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The badge set during binding decides the action: the delete badge removes the
				// item and pushes the shortened list to the listener, and anything else shows a
				// notice that the section is permanent.
				if(v.getBackground().equals(dDelete)){
					list.remove(position);
					
					listener.onNewForumsLoaded(list);
					notifyDataSetChanged();
				}else{
					new AlertDialog(context).builder().setMsg("常驻版块不可删除").setNegativeButton("确定", new View.OnClickListener() {
						public void onClick(View v) {

						}
					}).show();
				}
			}
		});

		return convertView;
	}

	/** 用于拖拽互换位置 */
	public void exchange(int startPosition, int endPosition) {
		// Moves the item at startPosition to endPosition by inserting it again and then removing
		// the original. For [A,B,C,D], exchange(0,2) inserts A at 3, giving [A,B,C,A,D], and
		// removes index 0, leaving [B,C,A,D]. exchange(3,1) inserts D at 1, giving [A,D,B,C,D],
		// and removes index 4, leaving [A,D,B,C]. The offsets differ by direction so the removal
		// index still points at the original.
		holdPosition = endPosition;
		NewForum startNews = (NewForum) getItem(startPosition);
		if (startPosition < endPosition) {
			list.add(endPosition + 1, startNews);
			list.remove(startPosition);
		} else {
			list.add(endPosition, startNews);
			list.remove(startPosition + 1);
		}
		isChanged = true;
		isListChanged = true;
		notifyDataSetChanged();
	}
}
