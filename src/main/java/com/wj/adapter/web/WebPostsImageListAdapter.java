package com.wj.adapter.web;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.PostUpdatePicBean;
import com.bramerel.util.ImageOptionsUtil;

import java.util.ArrayList;

import res.R;

/**
 * 发表和编辑帖子是列出本地已选中的图片
 * 
 */
public class WebPostsImageListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Selected local file paths; getFilePosition indexes into this list, and setCheckedList
	 * replaces it.
	 */
	private ArrayList<String> fileList;

	private ArrayList<PostUpdatePicBean> mList;// 图像集合，编辑帖子的原有图片 + 新增的本地图片
	private ArrayList<PostUpdatePicBean> editPicList;// 编辑帖子的原图片
	private ArrayList<String> delPicList;

	private ImageLoader loader;

	private WebPostsItemClickListener onGridViewItemClickListener;

	/** 在发表或编辑帖子时候图片选择事件 */
	public interface WebPostsItemClickListener {
		public void onPicClick(int position, boolean isAddButton);

		public void onPicDelete(String picPath, String picId);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param fileList
	 *            新的图像列表
	 */
	public WebPostsImageListAdapter(Context context, ArrayList<String> fileList, ImageLoader loader) {
		// For a new post the edit list is empty, so mList holds only the local pictures.
		this(context, fileList, new ArrayList<PostUpdatePicBean>(), loader);
	}

	/**
	 * 编辑帖子时使用
	 * 
	 * @param context
	 * @param fileList
	 *            新增的图片
	 * @param list
	 *            编辑帖子时原有的图片
	 */
	public WebPostsImageListAdapter(Context context, ArrayList<String> fileList,
			ArrayList<PostUpdatePicBean> list, ImageLoader loader) {
		this.context = context;
		this.loader = loader;
		this.fileList = fileList;
		delPicList = new ArrayList<String>();// 要删除的网络图片集合
		mList = new ArrayList<PostUpdatePicBean>();// 图像集合，编辑帖子的原有图片 + 新增的本地图片
		editPicList = list == null ? new ArrayList<PostUpdatePicBean>() : list;// 编辑帖子的原图片
		mList.addAll(parseToEdit(fileList));// 加载新增的本地图片
		mList.addAll(editPicList);// 后加载编辑状态下默认的网络图片
	}

	/**
	 * Wraps each path in a new bean on which only the file name is set.
	 */
	private ArrayList<PostUpdatePicBean> parseToEdit(ArrayList<String> from) {
		ArrayList<PostUpdatePicBean> to = new ArrayList<PostUpdatePicBean>();
		for (String string : from) {
			PostUpdatePicBean b = new PostUpdatePicBean();
			b.setFilaname(string);
			to.add(b);
		}
		return to;
	}

	public ArrayList<String> getCheckedList() {
		return fileList;
	}

	/**
	 * 获取要删除的图片
	 * 
	 * @return
	 */
	public ArrayList<String> getDelPicIdList() {
		return delPicList;
	}

	public ArrayList<PostUpdatePicBean> getPicList() {
		return mList;
	}

	@Override
	public int getCount() {
		// The count is one more than mList to make room for the add button; with no pictures it is
		// 1, and only the add button shows.
		return mList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// 最后一项是添加按钮
		if (position == getCount() - 1) {
			PostUpdatePicBean n = new PostUpdatePicBean();
			return n;
		} else {
			return mList.get(position);
		}

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no listener or
		// visibility state carries over between cells.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.image_grid_item, null);
		ImageView imageView = (ImageView) v.findViewById(R.id.image);
		Button mButton = (Button) v.findViewById(R.id.delete_button);
		CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
		checkBox.setVisibility(View.GONE);
		if (position == getCount() - 1) { // 添加按钮
			mButton.setVisibility(View.GONE);

			imageView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.add_picture));
			imageView.setId(9999);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onGridViewItemClickListener != null) {
						onGridViewItemClickListener.onPicClick(position, true);
					}
				}
			});
		} else {
			mButton.setVisibility(View.VISIBLE);

			final PostUpdatePicBean picBean = mList.get(position);
			final String picid = picBean.getPicid();
			final String fileName = picBean.getFilaname();

			if (TextUtils.isEmpty(picid)) {
				loader.displayImage("file://" + fileName,
						imageView, ImageOptionsUtil.getPostImageOptions());
			} else {
				loader.displayImage(fileName, imageView, ImageOptionsUtil.getPostImageOptions());
			}

			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only network pictures are removed here, from both editPicList and mList,
					// with their id kept in delPicList. Local ones stay until the listener updates
					// the list, for example through setCheckedList.
					if (!TextUtils.isEmpty(picid)) {
						delPicList.add(picid);
						editPicList.remove(picBean);
						// Removal uses the position captured at bind time; notifyDataSetChanged
						// then rebinds every cell, so later pictures move down one place.
						mList.remove(position);
						notifyDataSetChanged();
					}
					if (onGridViewItemClickListener != null) {
						onGridViewItemClickListener.onPicDelete(picBean.getFilaname(), picid);
					}
				}
			});

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only local pictures respond. The listener receives the index within
					// fileList, not the grid position, or -1 if the name is no longer there.
					if (TextUtils.isEmpty(picid)) {
						if (onGridViewItemClickListener != null) {
							onGridViewItemClickListener.onPicClick(getFilePosition(fileName), false);
						}
					}
				}
			});
		}
		return v;
	}

	/**
	 * Linear search by equals that returns the first match.
	 */
	private int getFilePosition(String fileName) {
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).equals(fileName)) {
				return i;
			}
		}
		return -1;
	}

	public void setCheckedList(ArrayList<String> checkedItemPaths) {
		this.fileList = checkedItemPaths;
		this.mList.clear();
		ArrayList<PostUpdatePicBean> temp = parseToEdit(checkedItemPaths);
		// After a reselection the remaining network pictures come first and the local ones follow.
		// Network pictures already deleted stay out because editPicList lost them on delete.
		mList.addAll(editPicList);
		mList.addAll(temp);
		notifyDataSetChanged();
	}

	public void setOnGridViewItemClickListener(
			WebPostsItemClickListener itemClickListener) {
		this.onGridViewItemClickListener = itemClickListener;
	}

	/** 判断用户是否修改过图片 */
	public boolean userChangedList() {
		// Returns true when a network picture was deleted or any local picture is selected; for
		// example, 0 deleted and 2 selected gives 2 > 0, which is true.
		return delPicList.size() + fileList.size() > 0;
	}
}
