/*
 * Backs a list of SignListBean rows, each showing a thumbnail from the shared Universal Image
 * Loader plus subject, author and view-count text. A row view is inflated once and then recycled.
 * A SignViewHolder stored in the view's tag lets later binds skip the findViewById lookups.
 * setBeans swaps in a whole new list and asks the attached list to redraw.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.SignListBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.util.ArrayList;

import res.R;

public class SignAdapter extends BaseAdapter {

	private ArrayList<SignListBean> beans;
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	
	/**
	 * The inflater, the image loader singleton and the default display options are fetched once
	 * here and reused for every row bound later.
	 */
	public SignAdapter(ArrayList<SignListBean> beans, Context context) {
		super();
		this.beans = beans;
		inflater = LayoutInflater.from(context);
		loader = ImageLoader.getInstance();
		options = ImageOptionsUtil.getDefaultOptions();
	}

	/**
	 * Returns the adapter's own list reference, not a copy, so edits made through it reach the
	 * rows only after something triggers a refresh.
	 */
	public ArrayList<SignListBean> getBeans() {
		return beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SignViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means the list does not supply layout params for the
			// root, and the holder rides along in the view's tag for reuse.
			convertView = inflater.inflate(R.layout.item_sign_list, null);
			holder = new SignViewHolder();
			holder.setImage((ImageView)convertView.findViewById(R.id.sign_thumb));
			holder.setSubject((TextView)convertView.findViewById(R.id.sign_subject));
			holder.setAuthor((TextView)convertView.findViewById(R.id.sign_author));
			holder.setViews((TextView)convertView.findViewById(R.id.sign_views));
			convertView.setTag(holder);
		} else {
			holder = (SignViewHolder) convertView.getTag();
		}
		SignListBean bean = beans.get(position);
		// The thumb path is expanded to a full URL by UrlUtil before loading, and
		// ImageLoadListener receives the load callbacks.
		loader.displayImage(UrlUtil.fullUrl(bean.getThumb()), holder.getImage(),
				options, new ImageLoadListener());
		holder.getSubject().setText(bean.getSubject());
		holder.getAuthor().setText(bean.getAuthor());
		holder.getViews().setText(bean.getViews());
		return convertView;
	}

	public void setBeans(ArrayList<SignListBean> beans) {
		this.beans = beans;
		notifyDataSetChanged();
	}

	class SignViewHolder {
		private ImageView image;
		private TextView subject;
		private TextView author;
		private TextView views;
		
		ImageView getImage() {
			return image;
		}
		
		TextView getAuthor() {
			return author;
		}
		
		TextView getSubject() {
			return subject;
		}
		
		TextView getViews() {
			return views;
		}
		
		void setImage(ImageView image) {
			this.image = image;
		}

		void setAuthor(TextView author) {
			this.author = author;
		}

		void setSubject(TextView subject) {
			this.subject = subject;
		}

		void setViews(TextView views) {
			this.views = views;
		}
		
	}
}
