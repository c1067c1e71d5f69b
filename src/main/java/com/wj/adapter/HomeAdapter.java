/*
 * Feeds a list view of HomeBean posts, choosing one of four row layouts per item from how many
 * thumbnails it has and its style. getItemViewType decides the layout. getView calls it first to
 * inflate or recycle that layout through a shared ViewHolder, then fills the type-specific fields,
 * then the common subject, views, badge, thumbnail and digest fields. Data comes in through
 * addData, setData or clear, each of which triggers a redraw. Row taps go to the registered
 * OnItemClickListener with the position and the bean.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.HomeBean;
import com.wj.customview.DrawLineLayout;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;
import display.DensityUtil;
import res.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HomeAdapter extends BaseAdapter{

	/**
	 * Row type ids must stay between 0 and getViewTypeCount() minus one, because the list view
	 * uses them as indexes into its pools of recycled views.
	 */
	private static final int TYPE_NO_IMAGE = 0;
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_AD_1 = 2;
	private static final int TYPE_3_PICTURE = 3;
	private Context context;
	private ArrayList<HomeBean> homeBeans;
	private LayoutInflater inflater;
	/**
	 * When true, single-image rows show the classroom badge; it is set only through the
	 * constructor.
	 */
	private boolean isClassRoomPage;
	private ImageLoader loader;
	private DisplayImageOptions options;

	private OnItemClickListener onItemClickListener;
	
	public HomeAdapter(Context context) {
		this(context, false);
	}

	public HomeAdapter(Context context, boolean isClassRoomPage) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.isClassRoomPage = isClassRoomPage;
		loader = ImageLoader.getInstance();
		options = ImageOptionsUtil.getDefaultOptions();
		homeBeans = new ArrayList<HomeBean>();
	}
	
	/**
	 * Appends only beans not already held, using HomeBean equality through contains, so reloading
	 * a page that overlaps the current list adds just the new posts; each contains call scans the
	 * whole list.
	 */
	public void addData(ArrayList<HomeBean> homeBeans) {
		for (HomeBean homeBean : homeBeans) {
			if (!this.homeBeans.contains(homeBean)) {
				this.homeBeans.add(homeBean);
			}
		}
		notifyDataSetChanged();
	}
	
	public void clear() {
		homeBeans.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return homeBeans.size();
	}

	@Override
	public HomeBean getItem(int position) {
		return homeBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One per TYPE_ constant; a smaller count would let the list hand a row built for one layout
	 * to another type.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}
	
	/**
	 * Checks run in priority order. A bean with three or more thumbs is a three-picture row even
	 * if thumb is also set. Otherwise a non-empty thumb gives the ad row when style is "1" and the
	 * single-image row for any other style. With neither, it is a text-only row. For example,
	 * thumbs of size 2 plus a thumb and style "0" gives TYPE_IMAGE.
	 */
	@Override
	public int getItemViewType(int position) {
		HomeBean homeBean = getItem(position);
		if (homeBean.getThumbs() != null && homeBean.getThumbs().size() >= 3) {//3图片
			return TYPE_3_PICTURE;
		} else if (!TextUtils.isEmpty(homeBean.getThumb())) {
			if ("1".equals(homeBean.getStyle())) {
				return TYPE_AD_1;//广告
			} else {
				return TYPE_IMAGE;//单图片
			}
		} else {//无图片
			return TYPE_NO_IMAGE;
		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The first pass inflates or recycles the layout for this type; convertView comes from the
		// pool for the same type, so its tag is a holder built for that layout.
		ViewHolder holder = null;
		int type = getItemViewType(position);

		switch (type) {
		case TYPE_3_PICTURE:
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.home_item_three_pictures, null);
				holder.setLineLayout((DrawLineLayout) convertView.findViewById(R.id.three_pictures_line_layout));
				holder.subjectView = (TextView) convertView.findViewById(R.id.three_pictures_subject);
				holder.setThumbViewOne((ImageView)convertView.findViewById(R.id.three_pictures_thumb_one));
				holder.setThumbViewTwo((ImageView)convertView.findViewById(R.id.three_pictures_thumb_two));
				holder.setThumbViewThree((ImageView)convertView.findViewById(R.id.three_pictures_thumb_three));
				holder.authorView = (TextView)convertView.findViewById(R.id.three_pictures_author);
				holder.viewsView = (TextView)convertView.findViewById(R.id.three_pictures_views);
				holder.dateView = (TextView)convertView.findViewById(R.id.three_pictures_date);
				holder.digestIcon = (ImageView)convertView.findViewById(R.id.three_pictures_digest);
				holder.repliesView = (TextView)convertView.findViewById(R.id.three_pictures_replies);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			break;
		case TYPE_AD_1:
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.home_item_ad, null);
				holder.subjectView = (TextView) convertView.findViewById(R.id.ad_subject);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.ad_thumb);
				holder.viewsView = (TextView) convertView.findViewById(R.id.ad_views);
				holder.dateView = (TextView) convertView.findViewById(R.id.ad_date);
				holder.digestIcon = (ImageView) convertView.findViewById(R.id.ad_digest);
				holder.authorView = (TextView) convertView.findViewById(R.id.ad_author);
				holder.repliesView = (TextView) convertView.findViewById(R.id.ad_replies);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			break;
		case TYPE_IMAGE:
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.home_item_image, parent, false);
				holder.thumbView = (ImageView) convertView.findViewById(R.id.image_thumb);
				holder.roomBadge = (ImageView) convertView.findViewById(R.id.image_classroom_badge);
				holder.subjectView = (TextView) convertView.findViewById(R.id.image_subject);
				holder.dateView = (TextView) convertView.findViewById(R.id.image_date);
				holder.authorView = (TextView) convertView.findViewById(R.id.image_author);
				holder.viewsView = (TextView) convertView.findViewById(R.id.image_views);
				holder.repliesView = (TextView) convertView.findViewById(R.id.image_replies);
				holder.digestIcon = (ImageView) convertView.findViewById(R.id.image_digest);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			break;

		// Any unknown type falls back to the text-only layout.
		case TYPE_NO_IMAGE:
		default:
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.home_item_no_image, parent, false);
				holder.subjectView = (TextView) convertView.findViewById(R.id.no_image_subject);
				holder.dateView = (TextView) convertView.findViewById(R.id.no_image_date);
				holder.authorView = (TextView) convertView.findViewById(R.id.no_image_author);
				holder.viewsView = (TextView) convertView.findViewById(R.id.no_image_views);
				holder.repliesView = (TextView) convertView.findViewById(R.id.no_image_replies);
				holder.digestIcon = (ImageView) convertView.findViewById(R.id.no_image_digest);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			break;
		}
		
		// The second pass binds fields; only the three-picture and ad layouts set a date here, and
		// the other layouts leave dateView untouched.
		final HomeBean homeBean = getItem(position);
		switch (type) {
		case TYPE_3_PICTURE:{
				holder.authorView.setText(homeBean.getAuthor());
				holder.repliesView.setText(homeBean.getReplies());
				String dateline = homeBean.getDateline();
				if (!TextUtils.isEmpty(dateline)) {
					// dateline holds seconds and is scaled to milliseconds; a non-numeric value
					// makes parseLong throw.
					holder.dateView.setText(DateUtil.formatTime(Long.parseLong(dateline) * 1000L));
				} else {
					holder.dateView.setText("");
				}
				
				holder.getLineLayout().setBackgroundResource(R.drawable.three_pictures_background);
				
				// 重新计算宽度高度
				int cw = (((BaseActivity)context).screenWidth - DensityUtil.dip2px(context, 40)) / 3;
				int ch = (int)((cw) / 1.3333333333333f);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cw, ch); 
				// Only the first two images get a 5dp right margin, so the third sits flush with
				// the edge.
				lp.setMargins(0, 0, DensityUtil.dip2px(context, 5), 0); 
				holder.getThumbViewOne().setLayoutParams(lp);
				holder.getThumbViewTwo().setLayoutParams(lp); 

				ViewGroup.MarginLayoutParams lpThree = new LinearLayout.LayoutParams(cw, ch);
				holder.getThumbViewThree().setLayoutParams(lpThree);
				
				// getItemViewType only picks this type when there are at least three thumbs, so
				// indexes 0 to 2 exist.
				loader.displayImage(TextUtil.getImageUrl(homeBean.getThumbs().get(0)), holder.getThumbViewOne(), options, new ImageLoadListener());
				loader.displayImage(TextUtil.getImageUrl(homeBean.getThumbs().get(1)), holder.getThumbViewTwo(), options, new ImageLoadListener());
				loader.displayImage(TextUtil.getImageUrl(homeBean.getThumbs().get(2)), holder.getThumbViewThree(), options, new ImageLoadListener());
		}
			break;

		case TYPE_AD_1:{
				String dateline = homeBean.getDateline();
				holder.authorView.setText(homeBean.getAuthor());
				holder.repliesView.setText(homeBean.getReplies());
				if (!TextUtils.isEmpty(dateline)) {
					holder.dateView.setText(DateUtil.formatTime(Long.parseLong(dateline) * 1000L));
				} else {
					holder.dateView.setText("");
				}
		}
			break;

		case TYPE_IMAGE:
		case TYPE_NO_IMAGE:
		default:{
				holder.authorView.setText(homeBean.getAuthor());
				holder.repliesView.setText(homeBean.getReplies());
		}
						
			break;
		}
		
		holder.subjectView.setText(homeBean.getSubject());
		// The highlight must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
		// IllegalArgumentException. Black is set explicitly so a recycled row does not keep the
		// previous item's colour.
		if (!TextUtils.isEmpty(homeBean.getHighlight())) {
			holder.subjectView.setTextColor(Color.parseColor(homeBean.getHighlight()));
		} else {
			holder.subjectView.setTextColor(Color.parseColor("#000000"));
		}
		holder.viewsView.setText(homeBean.getViews());
		String imageURL = homeBean.getThumb();
		// roomBadge is looked up only in the single-image layout, so it is null for the other
		// types; it is reset on every bind because views are reused.
		if (isClassRoomPage && type == TYPE_IMAGE) {
			if (null != holder.roomBadge) {
				holder.roomBadge.setVisibility(View.VISIBLE);
			}
		} else {
			if (null != holder.roomBadge) {
				holder.roomBadge.setVisibility(View.GONE);
			}
		}
		
		// Three-picture rows load their images above. For the rest, an empty thumb still goes
		// through the loader so a recycled ImageView is rebound rather than left with an old
		// picture. The null check covers the text-only layout, which has no thumbView.
		if (type != TYPE_3_PICTURE) {
			if (!TextUtils.isEmpty(imageURL)) {
				loader.displayImage(TextUtil.getImageUrl(imageURL), holder.thumbView, options, new ImageLoadListener());
			} else if (null != holder.thumbView) {
				loader.displayImage("", holder.thumbView, options, new ImageLoadListener());
			}
		}
		
		// The icon is hidden first so a recycled row starts clean, and shown only when digest
		// parses to a positive int; a non-numeric digest makes parseInt throw.
		holder.digestIcon.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(homeBean.getDigest())) {
			if (Integer.parseInt(homeBean.getDigest()) > 0) {
				holder.digestIcon.setVisibility(View.VISIBLE);
			} else {
				holder.digestIcon.setVisibility(View.GONE);
			}			
		}
		
		// A new listener is set on each bind so the captured position and bean match the row now
		// shown, not the one the view was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != onItemClickListener) {
					onItemClickListener.onItemClick(position, homeBean);
				}
			}
		});
		return convertView;
	}

	/**
	 * Keeps the given list object itself, so later addData and clear calls change the caller's
	 * list too.
	 */
	public void setData(ArrayList<HomeBean> homeBeans) {
		this.homeBeans = homeBeans;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		onItemClickListener = l;
	}

	/**
	 * Parses the leading yyyy-MM-dd part of strDate; with a ParsePosition the format returns null
	 * instead of throwing when no date is found at the start.
	 */
	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;
	}
	
	/**
	 * One holder type serves all four layouts. Each layout fills only its own fields and leaves
	 * the rest null; lineLayout and the three numbered thumb views are set only for three-picture
	 * rows.
	 */
	class ViewHolder{
		
		TextView subjectView;
		ImageView thumbView;
		ImageView roomBadge;
		TextView viewsView;
		TextView dateView;
		TextView repliesView;
		TextView authorView;
		ImageView digestIcon;
		
		private DrawLineLayout lineLayout;
		private ImageView thumbViewOne;
		private ImageView thumbViewTwo;
		private ImageView thumbViewThree;
		
		private void setThumbViewOne(ImageView thumbViewOne) {
			this.thumbViewOne = thumbViewOne;
		}

		private void setThumbViewThree(ImageView thumbViewThree) {
			this.thumbViewThree = thumbViewThree;
		}

		private void setThumbViewTwo(ImageView thumbViewTwo) {
			this.thumbViewTwo = thumbViewTwo;
		}
		
		private ImageView getThumbViewOne() {
			return thumbViewOne;
		}

		private ImageView getThumbViewThree() {
			return thumbViewThree;
		}
		
		private ImageView getThumbViewTwo() {
			return thumbViewTwo;
		}

		private void setLineLayout(DrawLineLayout lineLayout) {
			this.lineLayout = lineLayout;
		}
		private DrawLineLayout getLineLayout() {
			return lineLayout;
		}

	}

	/**
	 * Callback for row taps, receiving the list position and the bean shown in that row.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position, HomeBean bean);
	}

}
