/*
 * Binds a list of service entries to rows that each show a name and an icon loaded by ImageLoader.
 * Rows are recycled through a ServiceHolder kept as the view's tag, and freshDate swaps in a new
 * list and redraws.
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
import com.wj.bean.PostServiceBean;
import com.bramerel.util.ImageOptionsUtil;

import java.util.List;

import res.R;

public class FuWuAdapter extends BaseAdapter{

	private Context context;
	
	private LayoutInflater inflater;
		
	private ImageLoader loader;
	
	private DisplayImageOptions options;
	
	/**
	 * Reused for whichever row getView is binding; reassigned on each call.
	 */
	private ServiceHolder holder = null;
	
	private List<PostServiceBean> fuwus;
	
	
	public FuWuAdapter(Context context, List<PostServiceBean> fuwus) {
		this.context = context;
		this.fuwus = fuwus;
		this.inflater = LayoutInflater.from(context);
		this.loader = ImageLoader.getInstance();
		this.options = ImageOptionsUtil.getDefaultOptions();
	}
	
	/**
	 * Takes the caller's list by reference, not a copy, and asks the view to rebind all rows.
	 */
	public void freshDate(List<PostServiceBean> fuwus){
		this.fuwus = fuwus;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return fuwus.size();
	}

	@Override
	public Object getItem(int position) {
		return fuwus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PostServiceBean bean = fuwus.get(position);
		// Only a new row inflates the layout and finds its children; a recycled row reads the
		// cached holder from its tag.
		if (convertView == null) {
			holder = new ServiceHolder();
			convertView = inflater.inflate(R.layout.item_fuwu, parent, false);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_fuwu_icon);
			holder.name = (TextView)convertView.findViewById(R.id.tv_fuwu_name);
			holder.container = (LinearLayout)convertView.findViewById(R.id.ll_fuwu_container);
			convertView.setTag(holder);
		}else {
			holder = (ServiceHolder)convertView.getTag();
		}
		holder.name.setText(bean.getName());
		// The icon URL goes to ImageLoader with the shared default options; the image arrives
		// asynchronously, after getView returns.
		loader.displayImage(bean.getIco(), holder.icon, options);
		
		return convertView;
	}
	
	class ServiceHolder{
		ImageView icon;
		TextView name;
		LinearLayout container;
	}

}
