/*
 * Fills a list of HouseBean entries with two row layouts: a house listing row, and a service row
 * with a call button. getItemViewType picks the layout from the bean's fid and, as a side effect,
 * sets the shared options field. The layout method that getView calls next uses that field for the
 * thumbnail. The service row's call button opens a confirm dialog, logs an event through
 * ActionLogger and then places the call.
 */
package com.wj.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.HouseBean;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;

import res.R;

public class HouseAdapter extends BaseAdapter {
	public static final int TYPE_HOUSE = 0;
	public static final int TYPE_SERVE = 1;

	private DisplayImageOptions options;
	private ArrayList<HouseBean> beans;
	private ImageLoader loader;
	private Context context;
	private LayoutInflater inflater;

	/** 统计服务的拨打电话的事件 */
	private ActionLogger countEvent = ActionLogger.getInstance(); 
	/**
	 * options is not set here; it stays null until getItemViewType runs, which getView always does
	 * before any image is loaded.
	 */
	public HouseAdapter(ArrayList<HouseBean> beans, Context context) {
		this.beans = beans;
		loader = ImageLoader.getInstance();
		this.context = context;
		inflater = LayoutInflater.from(context);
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

	/** ======== 显示房源布局 */
	private View getViewTypeHouse(int position, View convertView) {
		HouseHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.house_item, null,
					false);
			holder = new HouseHolder();
			holder.setThumbView((ImageView) convertView
					.findViewById(R.id.house_thumb));
			holder.setSubjectView((TextView) convertView.findViewById(R.id.house_subject));
			holder.setTitleView((TextView) convertView.findViewById(R.id.house_title));
			holder.setTypeView((TextView) convertView
					.findViewById(R.id.house_type));
			holder.setPriceView((TextView) convertView
					.findViewById(R.id.house_price));
			holder.setViewsView((TextView) convertView
					.findViewById(R.id.house_views));
			convertView.setTag(holder);
		} else {
			holder = (HouseHolder) convertView.getTag();
		}

		HouseBean bean = beans.get(position);

		// set thumb imageview ;
		String thumb = bean.getThumb();
		if (!TextUtils.isEmpty(thumb)) {
			loader.displayImage(TextUtil.getImageUrl(thumb),
					holder.getThumbView(), options,
					new ImageLoadListener());
		} else {
			// An empty thumb still goes through the loader so a recycled row's ImageView is
			// rebound instead of keeping the previous house's image.
			loader.displayImage("",
					holder.getThumbView(), options,
					new ImageLoadListener());
		}

		// set type of house
		if (bean.getFlag() != 0) {
			holder.getTypeView().setText("");
		} else {
			holder.getTypeView().setText("个人");
		}

		// set views
		String views = bean.getViews();
		// An empty or null view count is shown as "0".
		if (TextUtils.isEmpty(views)) {
			holder.getViewsView().setText("0");
		} else {
			holder.getViewsView().setText(views);
		}

		holder.getSubjectView().setText(bean.getSubject());

		holder.getTitleView().setText(bean.getTitle());

		holder.getPriceView().setText(bean.getPrice());

		return convertView;
	}

	// ========显示家政服务布局
	private View getViewTypeServe(int position, View convertView) {
		ServeHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.serve_item, null, false);
			holder = new ServeHolder();
			holder.setPhotoView((ImageView) convertView
					.findViewById(R.id.serve_photo));
			holder.setSubjectView((TextView) convertView
					.findViewById(R.id.serve_subject));
			holder.setPhoneView((TextView) convertView
					.findViewById(R.id.serve_phone));
			holder.setAddressView((TextView) convertView
					.findViewById(R.id.serve_address));
			holder.setCallView(convertView.findViewById(R.id.serve_call));
			holder.setBadgeView((TextView) convertView.findViewById(R.id.serve_badge));
			convertView.setTag(holder);
		} else {
			holder = (ServeHolder) convertView.getTag();
		}

		HouseBean bean = beans.get(position);

		// set thumb imageview ;
		String thumb = bean.getThumb();
		if (!TextUtils.isEmpty(thumb)) {
			loader.displayImage(TextUtil.getImageUrl(thumb),
					holder.getPhotoView(), options,
					new ImageLoadListener());
		} else {
			loader.displayImage("",
					holder.getPhotoView(), options,
					new ImageLoadListener());
		}

		holder.getSubjectView().setText(bean.getSubject());

		final String phone = bean.getPhone();
		holder.getPhoneView().setText("电话：" + phone);

		holder.getAddressView().setText(bean.getAddress());

		// A displayorder above 0 shows the badge. Otherwise it becomes INVISIBLE rather than GONE,
		// which keeps its space so the row layout does not shift.
		if (bean.getDisplayorder() > 0) {
			holder.getBadgeView().setVisibility(View.VISIBLE);
		} else {
			holder.getBadgeView().setVisibility(View.INVISIBLE);
		}

		// Set on every bind so the captured phone matches the current bean. An empty number only
		// shows a toast; otherwise the dialog shows the number, and the call is placed only from
		// the positive button.
		holder.getCallView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(context, "号码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					new AlertDialog(context).builder()
							.setMsg(phone)
							.setPositiveButton("呼叫",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The event is logged before the intent, so it is
											// counted even if starting the call then fails.
											ActionLogger.onEvent(
													context,
													countEvent.getServeCallEvent());
											
											// call phone
											Intent intent = new Intent();
											// ACTION_CALL dials at once without showing the
											// dialer, and Android allows it only with the
											// CALL_PHONE permission.
											intent.setAction(Intent.ACTION_CALL);
											intent.setData(Uri.parse("tel:"
													+ phone));
											context.startActivity(intent);
										}
									})
							.setNegativeButton("取消",
									null)
							.show();
				}
			}
		});

		holder.getBadgeView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// swallow clicks on the badge
			}
		});

		return convertView;
	}

	/**
	 * An fid equal to "2000" gives the house layout with house image options; every other fid
	 * gives the service layout with default options, and a null fid makes equals throw. Because
	 * options is assigned here, rendering code must call this first, as getView does.
	 */
	@Override
	public int getItemViewType(int position) {
		HouseBean bean = beans.get(position);
		if (bean.getFid().equals("2000")) {
			options = ImageOptionsUtil.getHouseOptions();
			return TYPE_HOUSE;
		} else {
			options = ImageOptionsUtil.getDefaultOptions();
			return TYPE_SERVE;
		}
	}

	/**
	 * 申明了2中布局的类型
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, then redraws.
	 */
	public void setBeansAndNotify(ArrayList<HouseBean> beans) {
		this.beans = beans;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// getItemViewType only returns these two types, so every call goes through one of the two
		// layout methods.
		switch (type) {
		case TYPE_HOUSE:
			convertView = getViewTypeHouse(position, convertView);
			break;

		case TYPE_SERVE:
			convertView = getViewTypeServe(position, convertView);
			break;
		}
		return convertView;
	}

	// ==================== 显示家政服务的类
	class ServeHolder {
		private TextView badgeView;
		private ImageView photoView;
		private TextView subjectView;
		private TextView phoneView;
		private TextView addressView;
		private View callView;
		TextView getBadgeView() {
			return badgeView;
		}
		ImageView getPhotoView() {
			return photoView;
		}
		TextView getAddressView() {
			return addressView;
		}
		TextView getPhoneView() {
			return phoneView;
		}
		TextView getSubjectView() {
			return subjectView;
		}
		View getCallView() {
			return callView;
		}
		void setBadgeView(TextView badgeView) {
			this.badgeView = badgeView;
		}
		void setPhotoView(ImageView photoView) {
			this.photoView = photoView;
		}
		void setAddressView(TextView addressView) {
			this.addressView = addressView;
		}
		void setPhoneView(TextView phoneView) {
			this.phoneView = phoneView;
		}
		void setSubjectView(TextView subjectView) {
			this.subjectView = subjectView;
		}
		void setCallView(View callView) {
			this.callView = callView;
		}
		
	}

	// ==================== 显示房源的类
	class HouseHolder {
		private ImageView thumbView;
		private TextView viewsView;
		private TextView priceView;
		private TextView typeView;
		private TextView titleView;
		private TextView subjectView;
		ImageView getThumbView() {
			return thumbView;
		}
		TextView getTypeView() {
			return typeView;
		}
		TextView getPriceView() {
			return priceView;
		}
		TextView getViewsView() {
			return viewsView;
		}
		TextView getTitleView() {
			return titleView;
		}
		TextView getSubjectView() {
			return subjectView;
		}
		void setThumbView(ImageView thumbView) {
			this.thumbView = thumbView;
		}
		void setTypeView(TextView typeView) {
			this.typeView = typeView;
		}
		void setPriceView(TextView priceView) {
			this.priceView = priceView;
		}
		void setViewsView(TextView viewsView) {
			this.viewsView = viewsView;
		}
		void setTitleView(TextView titleView) {
			this.titleView = titleView;
		}
		void setSubjectView(TextView subjectView) {
			this.subjectView = subjectView;
		}
		
	}
}
