/*
 * Binds a list of feed posts to an Android ListView. Each post is given one of six row kinds from
 * its fid and its thumbnail count, and a per-kind Create method builds or recycles the row. Every
 * Create method fills the same ViewHolder, then calls initViewData for the header and text,
 * initSupportAndReplayData for the liker avatars and up to four comments, and setPublicOnClick for
 * the shared taps. Taps either open other screens directly or go to the host through two listener
 * interfaces. Many taps record their row in selectPosition, and deleteItem, addReplayItem,
 * updateCollect and updateUserSupportState act on that recorded row, so a tap must come before
 * those calls.
 */
package com.wj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.post.ImagePagerActivity;
import com.wj.activity.videocircle.UserDynamicSupportActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.CommentBean;
import com.wj.bean.DynamicSupportBean;
import com.wj.bean.VideoDynamicTopicBean;
import com.wj.bean.VideoTypeBean;
import com.wj.customview.BottomChoosePopupwindowNew;
import com.wj.customview.CustomViewPager;
import com.wj.customview.FolderTextView;
import com.wj.customview.MyGridViewNew;
import com.wj.customview.MyTextView;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.ClickableLinkSpan;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlSignUtil;
import com.bramerel.util.UserSession;

import cn.dorvalio.app.util.FlutterNavigator;
import media.VideoPlayLauncher;
import res.R;
import display.DensityUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCircleDynamicTopicAdapter extends BaseAdapter 
{
	
	/**
	 * Longest side, in pixels, of a single image or video thumbnail. Both are 190dp converted by
	 * DensityUtil in the constructor and read by setImageViewLinearLayoutparams.
	 */
	private   int  maxWidth ;
	private   int  maxHeight ;
	/**
	 * Row kinds returned by getItemViewType. They run from 0 to 5 so they stay below TYPE_COUNT,
	 * which ListView requires of view types for its recycler.
	 */
	private final static int TYPE_VIDEO = 0;
	private final static int TYPE_ONE_PICTURE = 1;
	private final static int TYPE_LESS_THAN_FOUR_PICTURE = 2;
	private final static int TYPE_EQUAL_FOUR_PICTURE = 3;
	private final static int TYPE_MORE_THAN_FOUR_PICTURE = 4;
	private final static int TYPE_NO_PICTURE = 5;
	private static final int TYPE_COUNT = 6;
	/**
	 * Backing list for the rows. setData and updateUserBlackState replace it with a new list, and
	 * the other mutators change it in place. Most of them call notifyDataSetChanged afterwards;
	 * updateView, and updateUserSupportState when given a holder, redraw views directly instead.
	 */
	private List<VideoDynamicTopicBean> datas;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private Context context;
	private OnItemChildViewClickListener onItemChildViewClickListener;
	private OnBottomWindowClickListener  onBottomWindowClick;
	/**
	 * Row index recorded by click handlers. updateCollect, deleteItem, addReplayItem and
	 * updateUserSupportState all use this index, so the host must call them for the row that was
	 * last tapped, before the list changes under it.
	 */
	private int    selectPosition;
	private int    tempPosition;
	/**
	 * Last bottom menu built by the user-layout tap. It stays null until that tap has happened at
	 * least once.
	 */
	private BottomChoosePopupwindowNew bottomWindow;
	private CustomViewPager mCustomViewPager;
	private HashMap<Integer, Integer> params = new HashMap<Integer, Integer>();
	private boolean isTheSame=false;
	/**
	 * The context cast to BaseActivity. It starts the image pager and the video player and applies
	 * the pager's transition animations.
	 */
	private final BaseActivity activity;
	
	private final int  screenHeight;
	
	private final int screenWdth;  


	
	/**
	 * Precondition: context must be a BaseActivity, otherwise the cast throws ClassCastException.
	 * The screen width read here is used later to decide how many liker avatars fit in a row.
	 */
	public VideoCircleDynamicTopicAdapter(Context context) 
	{
		this.context = context;
		 activity = (BaseActivity) context;
		loader = ImageLoader.getInstance();
		options = ImageOptionsUtil.getDefaultOptions();
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<VideoDynamicTopicBean>();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// 获得屏幕基本参数
		 screenHeight=metrics.heightPixels;
		 screenWdth=metrics.widthPixels;
		 maxWidth = DensityUtil.dp2px(context, 190f);
		 maxHeight = DensityUtil.dp2px(context, 190f);
	}
	

	

	@Override
	public int getCount() 
	{
		return datas.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public int getViewTypeCount() 
	{
		return TYPE_COUNT;
	}

	/**
	 * Chooses the row kind. fid "video" gives TYPE_VIDEO whatever the video object holds. fid
	 * "image" maps thumbnail counts 1, 2–3, 4 and 5+ to the one, less-than-four, equal-four and
	 * more-than-four kinds. A null or empty thumbnail list, or any other fid, gives
	 * TYPE_NO_PICTURE. Example: fid "image" with 3 thumbs returns 2.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		VideoDynamicTopicBean videoDynamicTopicBean = datas.get(position);
		String fid = videoDynamicTopicBean.getFid();
		if("video".equals(fid))
		{
			return  TYPE_VIDEO;
		}
		
		if("image".equals(fid))
		{
			List<String> thumbs = videoDynamicTopicBean.getThumbs();
			if(thumbs!=null&&thumbs.size()>0)
			{
				if( thumbs.size()>1&&thumbs.size()<4)
				{
					return TYPE_LESS_THAN_FOUR_PICTURE;
				}
				
				else if(thumbs.size()==4)
				{
					return TYPE_EQUAL_FOUR_PICTURE;
				}
				else if(thumbs.size()>4)
				{
					return TYPE_MORE_THAN_FOUR_PICTURE;
				}
				else 
				{
					return TYPE_ONE_PICTURE;
				}
			}
		}
		
		return TYPE_NO_PICTURE;
		
	}



	/**
	 * Dispatches to the Create method for the row kind. ListView only passes back a convertView of
	 * the same view type, so each Create method can cast the tag to the holder it built itself.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		int type = getItemViewType(position);
		switch (type) 
		{
		case TYPE_VIDEO:
			convertView = CreateVideo(convertView, position, parent);
			break;
		case TYPE_ONE_PICTURE:
			convertView = CreateOnePicture(convertView, position, parent);
			break;
		case TYPE_LESS_THAN_FOUR_PICTURE:
			convertView = CreateLessThanFourPicture(convertView, position, parent);
			break;
		case TYPE_EQUAL_FOUR_PICTURE:
			convertView = CreateEqualFourPicture(convertView, position, parent);
			break;
		case TYPE_MORE_THAN_FOUR_PICTURE:
			convertView = CreateMoreThanFourPicture(convertView, position, parent);
			break;
		// Rows without pictures reuse the one-picture layout. CreateOnePicture hides its image
		// container when thumbs is null or empty.
		case TYPE_NO_PICTURE:
			convertView = CreateOnePicture(convertView, position, parent);

		default:
			break;
		}
		return convertView;
	}

	/**
	 * Builds or rebinds a video row. On first use it inflates the layout and caches every child
	 * view in a ViewHolder tag. On recycling only the tag is read, so all per-post state below
	 * must be set again on every call.
	 */
	public View CreateVideo(View convertView, final int position,ViewGroup parent) 
	{
		final  VideoDynamicTopicBean topic = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_dynamic_video, null);
			holder = new ViewHolder();
			holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.video_root_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.video_avatar);
			holder.userLayout=(LinearLayout) convertView.findViewById(R.id.video_user_layout);
			holder.avatarBadge=(ImageView) convertView.findViewById(R.id.video_avatar_badge);
			holder.nameText = (TextView) convertView.findViewById(R.id.video_name_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.video_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.video_title_text);
			holder.contentText = (FolderTextView) convertView.findViewById(R.id.video_content_text);
			holder.commentText = (TextView) convertView.findViewById(R.id.video_comment_text);
			holder.moreText= (TextView) convertView.findViewById(R.id.video_more_text);
			holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.video_video_layout);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.video_thumb_image);
			holder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.video_actions_layout);
			holder.replyCountText= (TextView) convertView.findViewById(R.id.video_reply_count_text);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.video_comment_layout);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.video_like_icon);
			holder.shareLayout= (LinearLayout) convertView.findViewById(R.id.video_share_layout);
			holder.supportAvatarsLayout=(LinearLayout) convertView.findViewById(R.id.video_support_avatars_layout);
			holder.repliesLayout=(LinearLayout) convertView.findViewById(R.id.video_replies_layout);
			holder.supportCountText=(TextView) convertView.findViewById(R.id.video_support_count_text);
			holder.moreDivider=(View) convertView.findViewById(R.id.video_more_divider);
			holder.repliesContainer=(LinearLayout) convertView.findViewById(R.id.video_replies_container);
			holder.levelLayout=(LinearLayout) convertView.findViewById(R.id.video_level_layout);
			holder.groupLayout=(LinearLayout) convertView.findViewById(R.id.video_group_layout);
			holder.levelText=(TextView) convertView.findViewById(R.id.video_level_text);
			holder.groupText=(TextView) convertView.findViewById(R.id.video_group_text);
		    holder.genderIcon=(ImageView) convertView.findViewById(R.id.video_gender_icon);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
	       // The video area shows only when the post has a video with a non-empty thumbnail URL.
	       // Otherwise it is hidden, but the thumbnail is still sized below.
	       if(topic.getVideo()!=null&&!TextUtils.isEmpty(topic.getVideo().getThumb()))
	       {
	    	   holder.videoLayout.setVisibility(View.VISIBLE);
	       }
	       else 
	       {
	    	   holder.videoLayout.setVisibility(View.GONE);
	       }
	       // Sizes the thumbnail to the video's aspect ratio and loads it.
	       setImageViewLinearLayoutparams(topic, holder.thumbImage);
	       
	       
		// Arguments must follow initViewData's parameter order exactly. commentText here is the
		// view that is toggled when the message runs past six lines.
		initViewData(holder.avatar, holder.nameText, holder.timeText,
				holder.titleText, holder.contentText, holder.commentText,
				holder.moreText, holder.likeIcon, holder.supportCountText,holder.levelLayout,holder.groupLayout,holder.levelText,holder.groupText,holder.genderIcon,topic,position);
		
		initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout ,holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, topic, position);
		
	
		// holder.commentText fills the titleText parameter and holder.userLayout fills moreLayout,
		// so the detail-page tap and the bottom-menu tap attach to those two views.
		setPublicOnClick(holder,holder.avatar, holder.commentText,holder.userLayout, holder.commentLayout,holder.likeIcon,holder.actionsLayout,holder.replyCountText,
				holder.shareLayout,holder.supportAvatarsLayout,holder.moreText,holder.nameText,holder.repliesContainer,convertView,topic,position);
		    
		    // The listener is set again on every bind so that a recycled row captures its current
		    // topic. A post without a video ignores the tap.
		    holder.videoLayout.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					 VideoTypeBean  video =topic.getVideo();
					 if(video!=null)
					 {
						 // The video URL is signed with UrlSignUtil. The signature, not the raw
						 // URL, goes to the player together with the thumbnail, the video id and
						 // the video's own width and height.
						 String sign = UrlSignUtil.sign(video.getUrl(), "YOUR_VIDEO_SIGN_KEY");
						 
						 com.elvishew.xlog.XLog.d("列表视频id: "+video.getVideoId());
						 
						 VideoPlayLauncher.startVideoPlayWithOptions(
								    activity,                    
								    arg0,                           
								    video.getThumb(),              
								    sign,                            
								    video.getVideoId(),               
								       false,                          
								    video.getWidth(),                 
								    video.getHeight()                
								);
					 }
				}
			});
		return convertView;
	}
	
	
	/**
	 * Builds or rebinds a single-image row. TYPE_NO_PICTURE rows also come here and differ only in
	 * the hidden image container.
	 */
	public View CreateOnePicture(View convertView, final int position,ViewGroup parent) 
	{
		final  VideoDynamicTopicBean topic = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_dynamic_one_picture, null);
			holder = new ViewHolder();
			holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.one_picture_root_layout);
			holder.avatar = (ImageView)convertView.findViewById(R.id.one_picture_avatar);
			holder.userLayout=(LinearLayout) convertView.findViewById(R.id.one_picture_user_layout);
			holder.avatarBadge=(ImageView) convertView.findViewById(R.id.one_picture_avatar_badge);
			holder.nameText = (TextView) convertView.findViewById(R.id.one_picture_name_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.one_picture_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.one_picture_title_text);
			holder.contentText = (FolderTextView) convertView.findViewById(R.id.one_picture_content_text);
			holder.commentText =(TextView) convertView.findViewById(R.id.one_picture_comment_text);
			holder.moreText= (TextView) convertView.findViewById(R.id.one_picture_more_text);
			holder.imageContainer =(LinearLayout) convertView.findViewById(R.id.one_picture_image_container);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.one_picture_thumb_image);
			holder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.one_picture_actions_layout);
			holder.replyCountText = (TextView) convertView.findViewById(R.id.one_picture_reply_count_text);
			holder.commentLayout=(LinearLayout) convertView.findViewById(R.id.one_picture_comment_layout);
			holder.likeIcon=(ImageView) convertView.findViewById(R.id.one_picture_like_icon);
			holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.one_picture_share_layout);
			holder.supportAvatarsLayout=(LinearLayout) convertView.findViewById(R.id.one_picture_support_avatars_layout);
			holder.repliesLayout=(LinearLayout) convertView.findViewById(R.id.one_picture_replies_layout);
			holder.supportCountText = (TextView) convertView.findViewById(R.id.one_picture_support_count_text);
			holder.moreDivider=(View) convertView.findViewById(R.id.one_picture_more_divider);
			holder.repliesContainer=(LinearLayout) convertView.findViewById(R.id.one_picture_replies_container);
			holder.levelLayout=(LinearLayout) convertView.findViewById(R.id.one_picture_level_layout);
			holder.groupLayout=(LinearLayout) convertView.findViewById(R.id.one_picture_group_layout);
			holder.levelText=(TextView) convertView.findViewById(R.id.one_picture_level_text);
			holder.groupText=(TextView) convertView.findViewById(R.id.one_picture_group_text);
			holder.genderIcon=(ImageView) convertView.findViewById(R.id.one_picture_gender_icon);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		
		if(topic.getThumbs()!=null&&topic.getThumbs().size()>0)
		{
	            holder.imageContainer.setVisibility(View.VISIBLE);
	   }
	    else 
	   {
		      holder.imageContainer.setVisibility(View.GONE);
	    }
		
         // For fid "image" the size comes from imageW and imageH, and only the first thumbnail is
         // loaded.
         setImageViewLinearLayoutparams(topic, holder.thumbImage);
         
		initViewData(holder.avatar, holder.nameText, holder.timeText,
				holder.titleText, holder.contentText, holder.commentText,
				holder.moreText, holder.likeIcon, holder.supportCountText,holder.levelLayout,holder.groupLayout,holder.levelText,holder.groupText,holder.genderIcon,topic,position);
		

		initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout ,holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, topic, position);
		
		setPublicOnClick(holder,holder.avatar, holder.commentText,holder.userLayout, holder.commentLayout,holder.likeIcon,holder.actionsLayout,holder.replyCountText,
				holder.shareLayout,holder.supportAvatarsLayout,holder.moreText,holder.nameText,holder.repliesContainer,convertView,topic,position);
		
		// Copy of the thumbnails made at bind time. Intent.putExtra accepts an ArrayList as
		// Serializable, which a plain List is not. The index is 0 because this row shows one
		// image.
		final ArrayList<String> images = new ArrayList<String>();
		if(topic.getThumbs()!=null&&topic.getThumbs().size()>0)
		{
			images.addAll(topic.getThumbs());
		}
		// The pager receives the URL list, the start index and a header_image value of 1, and
		// opens with the pager animations.
		holder.imageContainer.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,ImagePagerActivity.class);
				intent.putExtra("image_urls", images);
				intent.putExtra("image_index", 0);
				intent.putExtra("header_image",1);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.pager_enter, R.anim.pager_exit);
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Builds or rebinds a row with two or three images, each a fixed square in a horizontal
	 * container.
	 */
	public View CreateLessThanFourPicture(View convertView, final int position,ViewGroup parent) 
	{
		final  VideoDynamicTopicBean topic = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_dynamic_less_four_picture, null);
			holder = new ViewHolder();
			holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.less_four_root_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.less_four_avatar);
			holder.userLayout=(LinearLayout) convertView.findViewById(R.id.less_four_user_layout);
			holder.avatarBadge=(ImageView) convertView.findViewById(R.id.less_four_avatar_badge);
			holder.nameText = (TextView) convertView.findViewById(R.id.less_four_name_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.less_four_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.less_four_title_text);
			holder.contentText = (FolderTextView) convertView.findViewById(R.id.less_four_content_text);
			holder.commentText = (TextView) convertView.findViewById(R.id.less_four_comment_text);
			holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.less_four_image_container);
			holder.moreText= (TextView) convertView.findViewById(R.id.less_four_more_text);
			holder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.less_four_actions_layout);
			holder.replyCountText= (TextView) convertView.findViewById(R.id.less_four_reply_count_text);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.less_four_comment_layout);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.less_four_like_icon);
			holder.shareLayout= (LinearLayout) convertView.findViewById(R.id.less_four_share_layout);
			holder.supportAvatarsLayout=(LinearLayout) convertView.findViewById(R.id.less_four_support_avatars_layout);
			holder.repliesLayout=(LinearLayout) convertView.findViewById(R.id.less_four_replies_layout);
			holder.supportCountText=(TextView) convertView.findViewById(R.id.less_four_support_count_text);
			holder.moreDivider=(View) convertView.findViewById(R.id.less_four_more_divider);
			holder.repliesContainer=(LinearLayout) convertView.findViewById(R.id.less_four_replies_container);
			holder.levelLayout=(LinearLayout) convertView.findViewById(R.id.less_four_level_layout);
			holder.groupLayout=(LinearLayout) convertView.findViewById(R.id.less_four_group_layout);
			holder.levelText=(TextView) convertView.findViewById(R.id.less_four_level_text);
			holder.groupText=(TextView) convertView.findViewById(R.id.less_four_group_text);
			holder.genderIcon=(ImageView) convertView.findViewById(R.id.less_four_gender_icon);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		 // Shared by the click listener of every image below, so each tap opens the pager over the
		 // full set at that image's index.
		 final ArrayList<String> images = new ArrayList<String>();

		if(topic.getThumbs()!=null&&topic.getThumbs().size()>0)
		{
			images.addAll(topic.getThumbs());

			// A recycled row still holds the previous post's ImageViews. Clearing them first keeps
			// the number of images equal to this post's thumbnails.
			holder.imageContainer.removeAllViews();
			for (int i = 0; i < topic.getThumbs().size(); i++) 
			{
				com.elvishew.xlog.XLog.d("长度: "+topic.getThumbs().size());
				final int index = i;
				ImageView  imageView = new ImageView(context);
				// Each image is a 79dp square with a 4dp right margin. For example, three thumbs
				// take 3×79 + 3×4 = 249dp of width.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 79f), DensityUtil.dp2px(context, 79f));
				layoutParams.setMargins(0, 0, DensityUtil.dp2px(context, 4f), 0);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imageContainer.addView(imageView);
				loader.displayImage(topic.getThumbs().get(i),imageView, options);
				// index is a final copy of i, because an anonymous listener can only capture final
				// locals. Tapping the second image opens the pager at index 1.
				imageView.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(context,ImagePagerActivity.class);
						intent.putExtra("image_urls", images);
						intent.putExtra("image_index", index);
						intent.putExtra("header_image",1);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.pager_enter, R.anim.pager_exit);
					}
				});
				
			}
		}
		

		initViewData(holder.avatar, holder.nameText, holder.timeText,
				holder.titleText, holder.contentText, holder.commentText,
				holder.moreText, holder.likeIcon, holder.supportCountText,holder.levelLayout,holder.groupLayout,holder.levelText,holder.groupText,holder.genderIcon,topic,position);
		
	
		initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout ,holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, topic, position);
		
		setPublicOnClick(holder,holder.avatar, holder.commentText,holder.userLayout, holder.commentLayout,holder.likeIcon,holder.actionsLayout,holder.replyCountText,
				holder.shareLayout,holder.supportAvatarsLayout,holder.moreText,holder.nameText,holder.repliesContainer,convertView,topic,position);
		return convertView;
	}

	
	
	/**
	 * Builds or rebinds a row with five or more images, shown in a grid backed by GridViewAdapter.
	 */
	public View CreateMoreThanFourPicture(View convertView,final int position,ViewGroup parent) 
	{

		final  VideoDynamicTopicBean topic = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_dynamic_more_four_picture, null);
			holder = new ViewHolder();
			holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.more_four_root_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.more_four_avatar);
			holder.userLayout=(LinearLayout) convertView.findViewById(R.id.more_four_user_layout);
			holder.avatarBadge=(ImageView) convertView.findViewById(R.id.more_four_avatar_badge);
			holder.nameText = (TextView) convertView.findViewById(R.id.more_four_name_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.more_four_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.more_four_title_text);
			holder.contentText = (FolderTextView) convertView.findViewById(R.id.more_four_content_text);
			holder.commentText = (TextView) convertView.findViewById(R.id.more_four_comment_text);
			holder.moreText= (TextView) convertView.findViewById(R.id.more_four_more_text);
			holder.imageGrid= (MyGridViewNew) convertView.findViewById(R.id.more_four_image_grid);
			holder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.more_four_actions_layout);
			holder.replyCountText= (TextView) convertView.findViewById(R.id.more_four_reply_count_text);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.more_four_comment_layout);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.more_four_like_icon);
			holder.shareLayout= (LinearLayout) convertView.findViewById(R.id.more_four_share_layout);
			holder.supportAvatarsLayout=(LinearLayout) convertView.findViewById(R.id.more_four_support_avatars_layout);
			holder.repliesLayout=(LinearLayout) convertView.findViewById(R.id.more_four_replies_layout);
			holder.supportCountText=(TextView) convertView.findViewById(R.id.more_four_support_count_text);
			holder.moreDivider=(View) convertView.findViewById(R.id.more_four_more_divider);
			holder.repliesContainer=(LinearLayout) convertView.findViewById(R.id.more_four_replies_container);
		    holder.levelLayout=(LinearLayout) convertView.findViewById(R.id.more_four_level_layout);
		    holder.groupLayout=(LinearLayout) convertView.findViewById(R.id.more_four_group_layout);
		    holder.levelText=(TextView) convertView.findViewById(R.id.more_four_level_text);
		    holder.groupText=(TextView) convertView.findViewById(R.id.more_four_group_text);
		    holder.genderIcon=(ImageView) convertView.findViewById(R.id.more_four_gender_icon);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		initViewData(holder.avatar, holder.nameText, holder.timeText,
				holder.titleText, holder.contentText, holder.commentText,
				holder.moreText, holder.likeIcon, holder.supportCountText,holder.levelLayout,holder.groupLayout,holder.levelText,holder.groupText,holder.genderIcon,topic,position);
		
	
		
		initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout ,holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, topic, position);
	
		
		// A new GridViewAdapter is set on every bind and replaces the recycled row's adapter. It
		// keeps a reference to the post's own thumbs list.
		if(topic.getThumbs()!=null&&topic.getThumbs().size()>0)
		{
			GridViewAdapter adapter = new GridViewAdapter(context, topic.getThumbs());
			holder.imageGrid.setAdapter(adapter);
		}
		// Taps on empty grid space open the post detail, just as a row tap does. Only ACTION_UP
		// reacts, so one tap starts one screen.
		holder.imageGrid.setOnTouchBlankPositionListener(new MyGridViewNew.OnTouchBlankPositionListener() 
		{
			
			@Override
			public void onTouchBlankPosition(MotionEvent event) 
			{
            	if(event.getAction() == MotionEvent.ACTION_UP)
				{
            		setSelectPosition(position);

				    Intent intent = new Intent(context, WebDetailActivity.class);
				        intent.putExtra("tid", topic.getTid());
				        intent.putExtra("position", position);
				    	 intent.putExtra("is_home_vod_support", 0);
				        context.startActivity(intent);
				}
			}
		});  
		

		setPublicOnClick(holder,holder.avatar, holder.commentText,holder.userLayout, holder.commentLayout,holder.likeIcon,holder.actionsLayout,holder.replyCountText,
				holder.shareLayout,holder.supportAvatarsLayout,holder.moreText,holder.nameText,holder.repliesContainer,convertView,topic,position);
	    
		return convertView;
	}

	
	/**
	 * Builds or rebinds a four-image row. It uses the same grid approach as the five-plus row, but
	 * with its own layout and without the empty-space handler.
	 */
	public View CreateEqualFourPicture(View convertView, final int position,ViewGroup parent) 
	{
		final  VideoDynamicTopicBean topic = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_dynamic_equal_four_picture, null);
			holder = new ViewHolder();
			holder.rootLayout=(RelativeLayout) convertView.findViewById(R.id.equal_four_root_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.equal_four_avatar);
			holder.userLayout=(LinearLayout) convertView.findViewById(R.id.equal_four_user_layout);
			holder.avatarBadge=(ImageView) convertView.findViewById(R.id.equal_four_avatar_badge);
			holder.nameText = (TextView) convertView.findViewById(R.id.equal_four_name_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.equal_four_time_text);
			holder.titleText = (TextView) convertView.findViewById(R.id.equal_four_title_text);
			holder.contentText = (FolderTextView) convertView.findViewById(R.id.equal_four_content_text);
			holder.commentText = (TextView) convertView.findViewById(R.id.equal_four_comment_text);
			holder.moreText= (TextView) convertView.findViewById(R.id.equal_four_more_text);
			holder.imageGrid= (MyGridViewNew) convertView.findViewById(R.id.equal_four_image_grid);
			holder.actionsLayout = (LinearLayout) convertView.findViewById(R.id.equal_four_actions_layout);
			holder.replyCountText= (TextView) convertView.findViewById(R.id.equal_four_reply_count_text);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.equal_four_comment_layout);
			holder.likeIcon = (ImageView) convertView.findViewById(R.id.equal_four_like_icon);
			holder.shareLayout= (LinearLayout) convertView.findViewById(R.id.equal_four_share_layout);
			holder.supportAvatarsLayout=(LinearLayout) convertView.findViewById(R.id.equal_four_support_avatars_layout);
			holder.repliesLayout=(LinearLayout) convertView.findViewById(R.id.equal_four_replies_layout);
			holder.supportCountText=(TextView) convertView.findViewById(R.id.equal_four_support_count_text);
			holder.moreDivider=(View) convertView.findViewById(R.id.equal_four_more_divider);
			holder.repliesContainer=(LinearLayout) convertView.findViewById(R.id.equal_four_replies_container);
			holder.levelLayout=(LinearLayout) convertView.findViewById(R.id.equal_four_level_layout);
			holder.groupLayout=(LinearLayout) convertView.findViewById(R.id.equal_four_group_layout);
			holder.levelText=(TextView) convertView.findViewById(R.id.equal_four_level_text);
			holder.groupText=(TextView) convertView.findViewById(R.id.equal_four_group_text);
			holder.genderIcon=(ImageView) convertView.findViewById(R.id.equal_four_gender_icon);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		initViewData(holder.avatar, holder.nameText, holder.timeText,
				holder.titleText, holder.contentText, holder.commentText,
				holder.moreText, holder.likeIcon, holder.supportCountText,holder.levelLayout,holder.groupLayout,holder.levelText,holder.groupText,holder.genderIcon,topic,position);
		
	
		initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout ,holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, topic, position);
	
		
		if(topic.getThumbs()!=null&&topic.getThumbs().size()>0)
		{
			GridViewAdapter adapter = new GridViewAdapter(context, topic.getThumbs());
			holder.imageGrid.setAdapter(adapter);
		}
		
		
		setPublicOnClick(holder,holder.avatar, holder.commentText,holder.userLayout, holder.commentLayout,holder.likeIcon,holder.actionsLayout,holder.replyCountText,
				holder.shareLayout,holder.supportAvatarsLayout,holder.moreText,holder.nameText,holder.repliesContainer,convertView,topic,position);
	    
		return convertView;
	}
	
	
	/**
	 * Fills the header and text part of any row: author name and avatar, time, the post message,
	 * level and group badges, the make-friends icon and the like icon. It also sets the
	 * detail-page taps on the title and the folded content. Visibility toggles are set in both
	 * directions because the row may be recycled.
	 */
	public void initViewData(ImageView avatar, TextView   nameText ,TextView  timeText,
			                 final TextView titleText,FolderTextView contentText,
			                 final TextView commentText, TextView moreText,
			                 ImageView  likeIcon,TextView  supportCountText,
			                 LinearLayout   levelLayout, LinearLayout  groupLayout,
			                 TextView levelText , TextView  groupText,ImageView  genderIcon,
			                 final  VideoDynamicTopicBean topic,final int position)
	{
		nameText.setText(topic.getAuthor());
		
		// The avatar load also passes an ImageLoadListener; the other loads in this class pass
		// none.
		loader.displayImage(topic.getAvatar(), avatar,options, new ImageLoadListener());
		
		// dateline holds seconds, and multiplying by 1000L gives the milliseconds passed to
		// DateUtil; for example, 60 becomes 60000. A non-numeric value makes parseLong throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(topic.getDateline()))
		{
			timeText.setText(DateUtil.formatDate(Long.parseLong(topic.getDateline())*1000L));
		}
		
		// Posted so that it runs after the TextView has laid out the message set below, because
		// getLineCount is only meaningful after layout. If the message wraps to more than six
		// lines commentText is shown; otherwise it is hidden.
		titleText.post(new Runnable() 
		{

			@Override
			public void run() 
			{
				if(!TextUtils.isEmpty(topic.getVodMessage()))
				{
					int messageCount = titleText.getLineCount();

					com.elvishew.xlog.XLog.d("message: "+topic.getVodMessage());
					com.elvishew.xlog.XLog.d("messageCount: "+titleText.getLineCount());
					if(messageCount>6)
					{
						commentText.setVisibility(View.VISIBLE);
					}
					else 
					{
						commentText.setVisibility(View.GONE);
					}
				}
			}
		});
		
		
		// The empty-message branch also hides commentText directly, since the posted runnable does
		// nothing when the message is empty.
		if(!TextUtils.isEmpty(topic.getVodMessage()))
		{
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(topic.getVodMessage());

		}
		else 
		{
			titleText.setVisibility(View.GONE);
			titleText.setText("");
			commentText.setVisibility(View.GONE);
		}
		
		com.elvishew.xlog.XLog.d("leve: "+topic.getLevel()+"sex: "+topic.getSex());
		
		// The level and group badges share one colour rule: sex 1 and sex 2 each have their own
		// background, and any other value uses the default one.
		if(!TextUtils.isEmpty(topic.getLevel()))
		{
			levelLayout.setVisibility(View.VISIBLE);
			if(topic.getSex()==1)
			{
				levelLayout.setBackgroundResource(R.drawable.bg_badge_male);
			}
			else if (topic.getSex()==2) 
			{
				levelLayout.setBackgroundResource(R.drawable.bg_badge_female);					
			}
			else
			{
				levelLayout.setBackgroundResource(R.drawable.bg_badge_default);					
			}
			levelText.setText(topic.getLevel());
		}
		else 
		{
			levelLayout.setVisibility(View.GONE);
		}

		
		if(!TextUtils.isEmpty(topic.getGroupName()))
		{
			groupLayout.setVisibility(View.VISIBLE);
			if(topic.getSex()==1)
			{
				groupLayout.setBackgroundResource(R.drawable.bg_badge_male);				
			}
			else if (topic.getSex()==2) 
			{
				groupLayout.setBackgroundResource(R.drawable.bg_badge_female);					
			}
			else
			{
				groupLayout.setBackgroundResource(R.drawable.bg_badge_default);					
			}
			groupText.setText(topic.getGroupName());
		}
		else 
		{
			groupLayout.setVisibility(View.GONE);
		}
		
		// The icon shows only when makeFriends is exactly 1.
		if(topic.getMakeFriends()==1)
		{
			genderIcon.setVisibility(View.VISIBLE);
		}
		else 
		{
			genderIcon.setVisibility(View.GONE);
		}
		
		titleText.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				setSelectPosition(position);
				Intent intent = new Intent(context, WebDetailActivity.class);
				intent.putExtra("tid", topic.getTid());
				intent.putExtra("position", position);
					intent.putExtra("is_home_vod_support", 0);
				context.startActivity(intent);
			}
		});
		
		contentText.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				setSelectPosition(position);

				Intent intent = new Intent(context, WebDetailActivity.class);
				intent.putExtra("tid", topic.getTid());
				intent.putExtra("position", position);
					intent.putExtra("is_home_vod_support", 0);
				context.startActivity(intent);
			}
		});
		

		// isSupport 1 means liked; any other value shows the not-liked icon.
		likeIcon.setImageResource(topic.getIsSupport() == 1 ? R.drawable.icon_support_yes: R.drawable.icon_support_no);
		
	}
	
	
	/**
	 * Rebuilds the liker strip and the comment preview for one post. Parameters are bound by
	 * position. With the calls in this class, supportLayout gets holder.supportAvatarsLayout and
	 * is only shown or hidden. supportAvatarsLayout gets holder.repliesLayout and receives the
	 * avatar images. repliesLayout gets holder.repliesContainer and receives the comment rows.
	 * updateView and updateUserSupportState also call it to redraw one row without
	 * notifyDataSetChanged.
	 */
	public void initSupportAndReplayData(LinearLayout supportLayout,LinearLayout supportAvatarsLayout,
			                          TextView  supportCountText,LinearLayout repliesLayout,
			                          View  moreDivider,TextView  replyCountText,final  VideoDynamicTopicBean topic,final int position)
	{
		// The strip shows only when the liker list is non-empty. The number shown is getSupports,
		// which can differ from the list's size.
		if(topic.getSupportsUsers()!=null&&topic.getSupportsUsers().size()>0)
		{
			supportAvatarsLayout.removeAllViews();
			supportLayout.setVisibility(View.VISIBLE);
			supportCountText.setVisibility(View.VISIBLE);
			
			String  sdCount = topic.getSupports()+"";
			
				if(!TextUtils.isEmpty(sdCount))
				{
					int  count = Integer.parseInt(sdCount);
					
					
					  // Counts above 9999 are shown in units of ten thousand, with one decimal and
					  // the 万 suffix. For example, 12345 becomes 1.2345, which formats as "1.2万".
					  // 10000 becomes "1万", because the .# pattern drops a zero decimal. Lower
					  // counts show as plain digits.
					  DecimalFormat df = new DecimalFormat(".#");  
					  df.setRoundingMode(RoundingMode.HALF_DOWN);
					if(count>9999)
					{
						double fCount = count;
						sdCount =df.format(fCount/10000)+"万";
					}
				}
				
				      supportCountText.setText(sdCount);
				      
				      
				      // Measures the drawn width of the count text so that the avatars use only
				      // the space left beside it.
				      Paint paint = supportCountText.getPaint();
				      paint.setTextSize(supportCountText.getTextSize());
				      int   supportPersonNumTvWidth =  (int) paint.measureText(supportCountText.getText().toString());
				      com.elvishew.xlog.XLog.d("supportPersonNumTvWidth: "+supportPersonNumTvWidth);
				      
				      
				      // Works in dp: the screen width minus the fixed 29, 32 and 31 and minus the
				      // measured text width. Example: a 360dp screen and 20dp of text leave
				      // 360−29−32−20−31 = 248dp.
				      int  supportPicureWidth = DensityUtil.px2dp(context, screenWdth)-29-32-DensityUtil.px2dp(context, supportPersonNumTvWidth)-31;
				      com.elvishew.xlog.XLog.d("supportPicureWidth: "+supportPicureWidth);
				      
				      // Integer division by 35, so 248dp gives 7. Each avatar below is 25dp wide
				      // with a 10dp right margin. A negative width gives zero or fewer avatars,
				      // and the loop then adds none.
				      int  pictureSize = supportPicureWidth/35;
				      
				      com.elvishew.xlog.XLog.d("pictureSize: "+pictureSize);
				      
				      // Never draws more avatars than there are likers: 3 likers with room for 7
				      // draw 3.
				      if(topic.getSupportsUsers().size()<=pictureSize)
				      {
				    	  pictureSize=topic.getSupportsUsers().size();
				      }
				      
				      com.elvishew.xlog.XLog.d("supportPictureSize: "+pictureSize);

				      
				      
				      for (int i = 0; i < pictureSize; i++) 
				      {
				    	  ImageView imageView = new ImageView(context);
				    	  LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 25f));
				    	  layoutParams.setMargins(0, 0,DensityUtil.dp2px(context, 10f), 0);
				    	  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				    	  imageView.setLayoutParams(layoutParams);
				    	  loader.displayImage(topic.getSupportsUsers().get(i).getAvatar(), imageView, options);
				    	  supportAvatarsLayout.addView(imageView);
				      }
			
				
			
		}
		else 
		{
			supportLayout.setVisibility(View.GONE);
			supportCountText.setVisibility(View.GONE);
		}
		
		com.elvishew.xlog.XLog.d(position+" 评论数: "+(topic.getComments()==null?0:topic.getComments().size())+" 回复数 "+topic.getReplies());
		
		// Old comment rows are removed before at most four new ones are added, since the container
		// may come from a recycled row.
		if(topic.getComments()!=null&&topic.getComments().size()>0)
		{
			repliesLayout.removeAllViews();
			repliesLayout.setVisibility(View.VISIBLE);
			moreDivider.setVisibility(View.VISIBLE);
			int  commentCount=0;
			if(topic.getComments().size()>4)
			{
				commentCount=4;
			}
			else 
			{
				commentCount=topic.getComments().size();
			}
			
			// The all-comments link depends on the replies counter, not on the list size. replies
			// 12 shows "全部12条评论>>", while 4 or fewer hides the link.
			if(topic.getReplies()>4)
			{
				replyCountText.setVisibility(View.VISIBLE);
				replyCountText.setText("全部"+topic.getReplies()+"条评论>>");
				com.elvishew.xlog.XLog.d (position+" 评论数为: "+topic.getReplies());
			}
			else
			{
				replyCountText.setVisibility(View.GONE);
				replyCountText.setText("");
			}
			for (int i = 0; i < commentCount; i++)
			{
				View   commentView = inflater.inflate(R.layout.item_dynamic_comment, null);
				final MyTextView commentText = (MyTextView) commentView.findViewById(R.id.comment_item_text);
				final CommentBean comment =topic.getComments().get(i);
				
				
				// Each comment preview is limited to two lines, with an ellipsis at the end.
				commentText.setMaxLines(2);
				commentText.setEllipsize(TextUtils.TruncateAt.END);
				  commentText.invalidate(); 
				
				
				// A plain comment shows as "author：message" with only the author clickable. A
				// reply shows as "author回复target：message" with both names clickable.
				// LinkMovementMethod is set so that the spans receive taps.
				if(TextUtils.isEmpty(comment.getReplyUsername()))
				{
					SpannableString spannableString = null;

					String  text = "";
					int    authorNameIndex =0;
					int    authorNameEndIndex =0;

					// Example: author "Ann" and message "hi" give "Ann：hi", and the author span
					// covers indices 0 to 3.
					text = (comment.getAuthor()+"："+comment.getMessage());
					authorNameIndex=text.indexOf(comment.getAuthor());

					         authorNameEndIndex=authorNameIndex+comment.getAuthor().length();
					         spannableString = new SpannableString(text);
					         ClickableLinkSpan   lastSpan = new ClickableLinkSpan(context,text,"#406599",0);
					         spannableString.setSpan(lastSpan, authorNameIndex, authorNameEndIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					         commentText.setText(spannableString);
					         commentText.setMovementMethod(LinkMovementMethod.getInstance());
					         commentText.setHighlightColor(Color.parseColor("#969696"));
					         // Tapping the author name opens the Flutter user dashboard with the
					         // commenter's openId as taId; this branch passes no name.
					         lastSpan.setClickListener(new ClickableLinkSpan.OnSpanClickListener() 
					         {
									
									@Override
									public void onSpanClick(int type) 
									{
										com.elvishew.xlog.XLog.d("openid: "+comment.getOpenId()+" author: "+comment.getAuthor());

										              Map<String, Object> map = new HashMap<String, Object>();
													  map.put("taId", comment.getOpenId());
													  FlutterNavigator.openPageWithParams("/user/dashboard", map);
										
									}
								});
				}
				else 
				{
					       String  text = comment.getAuthor()+"回复"+comment.getReplyUsername()+"："+comment.getMessage();
					       
					       
					       int  firstStart = 0;
					       int  firstEnd = 0;
					       int  replyEnd = 0;
					       int  replyStart = 0;
					       
					       SpannableString spannableString = new SpannableString(text);
					       
					       
					      // The author is at the start of the text, so indexOf returns 0 and the
					      // first span covers the author name.
					      firstStart =  text.indexOf(comment.getAuthor());

					     firstEnd =  firstStart+comment.getAuthor().length();
					     ClickableLinkSpan   firstSpan =new ClickableLinkSpan(context,text,"#406599",1);
					     spannableString.setSpan(firstSpan, firstStart, firstEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					     // When users reply to themselves, indexOf(replyUsername) would find the
					     // author name at 0, so the second span starts after the 复 of 回复 instead.
					     // Example: author and target "Li" give "Li回复Li：…"; 复 is at index 3, so
					     // the span covers 4 to 6.
					     if(comment.getOpenId().equals(comment.getReplyOpenId()))
					     {
					    	 replyStart = text.indexOf("复")+1;
					    	 
					    	 replyEnd =  replyStart+comment.getReplyUsername().length();
					     }
					     else 
					     {
					    	 replyStart = text.indexOf(comment.getReplyUsername());
					    	 
					    	 replyEnd =  replyStart+comment.getReplyUsername().length();
					     }
					     ClickableLinkSpan   lastSpan = new ClickableLinkSpan(context,text,"#406599",0);
					     spannableString.setSpan(lastSpan, replyStart, replyEnd,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				         commentText.setText(spannableString);
				         commentText.setMovementMethod(LinkMovementMethod.getInstance());
				         commentText.setHighlightColor(Color.parseColor("#969696"));
				         // The two spans open the dashboard for the commenter and for the reply
				         // target, each passing taId and name.
				         firstSpan.setClickListener(new ClickableLinkSpan.OnSpanClickListener() 
				         {
								
								@Override
								public void onSpanClick(int type) 
								{
									Map<String, Object> map = new HashMap<>();
									String userOpenId = comment.getOpenId();
									String name = comment.getAuthor();
									map.put("taId",userOpenId);
									map.put("name",name);
									FlutterNavigator.openPageWithParams("/user/dashboard",map);
									
									
								}
							});
				         lastSpan.setClickListener(new ClickableLinkSpan.OnSpanClickListener()
				         {
				             @Override
				             public void onSpanClick(int type) 
				             {
				            	 Map<String, Object> map = new HashMap<>();
									String userOpenId = comment.getReplyOpenId();
									String name = comment.getReplyUsername();
									map.put("taId",userOpenId);
									map.put("name",name);
									FlutterNavigator.openPageWithParams("/user/dashboard",map);

				             }
				         });
				}
				
				// Tapping the comment body asks the host to reply to that comment. It passes
				// isComment true, the comment's pid, openId and author, the row position, and the
				// comment view's screen y and height. Nothing happens when no listener is set.
				commentText.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						if(onItemChildViewClickListener!=null)
						{
							setSelectPosition(position);
							
							int[] location = new int[2] ;  
							commentText.getLocationOnScreen(location);  
							int x = location[0];//x坐标
							int y = location[1];//y坐标
							int childHeight = commentText.getHeight();
							
							
							com.elvishew.xlog.XLog.d("子view的位置坐标: "+x+"=="+y+" 子view的高度 "+childHeight);
							onItemChildViewClickListener.onReplyClick(topic.getTid(), comment.getPid(), comment.getOpenId(), comment.getAuthor(),true,position,y,childHeight);
						}
					}
				});
				repliesLayout.addView(commentView);
			}
			
		}
		else 
		{
			// Without comments, the comment area and the divider are hidden and the all-comments
			// text is cleared; its visibility is not changed here.
			repliesLayout.setVisibility(View.GONE);
			moreDivider.setVisibility(View.GONE);
			replyCountText.setText("");
		}
		
	}
	
	
	/**
	 * Adapter for the image grid of four-or-more rows, one instance per bound row. It loads images
	 * through the outer adapter's loader and options and starts the pager through the outer
	 * activity.
	 */
	public class GridViewAdapter extends BaseAdapter
	{

		private Context mContext;
		private List<String>  mDatas;

		
		public GridViewAdapter(Context context,List<String> datas)
		{
			this.mContext=context;
			this.mDatas=datas;
		}
		
		
		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles cells through ImageViewHolder. Each cell tap opens the pager over a copy of all
		 * the grid's URLs, starting at that cell's position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			
			ImageViewHolder  holder;
			if(convertView==null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamic_grid_image,null);
				holder = new ImageViewHolder();
				holder.imageView= (ImageView) convertView.findViewById(R.id.grid_image);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ImageViewHolder) convertView.getTag();
			}
			
			loader.displayImage(mDatas.get(position), holder.imageView, options);
			
			final ArrayList<String> images = new ArrayList<String>();
			images.addAll(mDatas);
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(context,ImagePagerActivity.class);
					intent.putExtra("image_urls", images);
					intent.putExtra("image_index", position);
					intent.putExtra("header_image",1);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.pager_enter, R.anim.pager_exit);
				}
			});
			return convertView;
		}
		
		public class ImageViewHolder
		{
			ImageView  imageView;
		}
		
		
	}

	/**
	 * Attaches the click handlers shared by every row kind. Some parameter names differ from what
	 * callers pass: titleText receives holder.commentText, and moreLayout receives
	 * holder.userLayout. Handlers that go to the host first check that its listener is not null;
	 * the others start activities or the Flutter dashboard directly. Listeners are replaced on
	 * every bind, so each one captures the current topic and position.
	 */
	public void setPublicOnClick(ViewHolder holder,final ImageView avatar,  TextView titleText,final LinearLayout moreLayout, final LinearLayout commentLayout, ImageView likeIcon,
			final LinearLayout actionsLayout, final TextView replyCountText, final LinearLayout shareLayout, final  LinearLayout supportAvatarsLayout,TextView moreText,TextView  nameText,final LinearLayout  repliesContainer,
			View convertView,  final  VideoDynamicTopicBean  topic, final int position) 
	{
		
		
		// The menu entry shows on every post: the user's own posts offer 删除, others 关注TA and 发私信.
		moreLayout.setVisibility(View.VISIBLE);
		// Avatar and name both open the Flutter user dashboard, passing the author's openId as
		// taId and the author name.
		avatar.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Map<String, Object> map = new HashMap<>();
				String userOpenId = topic.getOpenId();
				String name = topic.getAuthor();
				map.put("taId",userOpenId);
				map.put("name",name);
				FlutterNavigator.openPageWithParams("/user/dashboard",map);
				
			}
		});
		nameText.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Map<String, Object> map = new HashMap<>();
				String userOpenId = topic.getOpenId();
				String name = topic.getAuthor();
				map.put("taId",userOpenId);
				map.put("name",name);
				FlutterNavigator.openPageWithParams("/user/dashboard",map);
				
			}
		});
		
		// Puts the detail-page tap on holder.commentText; the title itself was given the same tap
		// in initViewData.
		titleText.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				setSelectPosition(position);
				Intent intent = new Intent(context, WebDetailActivity.class);
				intent.putExtra("tid", topic.getTid());
				intent.putExtra("position", position);
					intent.putExtra("is_home_vod_support", 0);
				context.startActivity(intent);
			}
		});
		
		// Records the row before the menu opens, so that later calls such as deleteItem act on it.
		moreLayout.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0)
			{
				setSelectPosition(position);
				com.elvishew.xlog.XLog.d("bottomWindowPosition: "+getSelectPosition()+" isSub: "+topic.getIsSupport());
				
				// A post counts as the user's own when its author openId equals the session's
				// openId. A null author openId throws NullPointerException here.
				if(topic.getOpenId().equals(UserSession.getOpenId()))
				{			
					bottomWindow = new BottomChoosePopupwindowNew(context,2);
					bottomWindow.addItem("删除");
					bottomWindow.setTitleColor(R.color.bottom_window_title);
				}
				else
				{
					bottomWindow = new BottomChoosePopupwindowNew(context, 3);
					// The follow label comes from isAttention, which updateUserAttentState can
					// change for all of an author's posts.
					bottomWindow.addItem(topic.getIsAttention()==1?"已关注":"关注TA");
					bottomWindow.addItem("发私信");
					bottomWindow.setTitleColor(R.color.bottom_window_title);
				}

				Activity  activity = (Activity) context;
				bottomWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				// The inner position parameter hides the row position. The host callback receives
				// the menu item's index and can get the row from getSelectPosition.
				bottomWindow.setOnPopupItemClickListener(new BottomChoosePopupwindowNew.OnPopupItemClickListener() 
				{
					
					@Override
					public void onPopupItemClick(int position, View view) 
					{
						if(onBottomWindowClick!=null)
						{
							onBottomWindowClick.onBottomWindowItemClick(topic,position,view);
						}
					}
				});
			}
		});
		
		
		// This area reports a support tap to the host. selectPosition is set even when no listener
		// exists.
		commentLayout.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				setSelectPosition(position);
				if(onItemChildViewClickListener!=null)
				{
					onItemChildViewClickListener.onSupportClick(topic, position,v);
				}
			}
		});
		
		
		 // Reply to the post itself: the host gets isComment false, an empty pid and the post
		 // author, plus a screen y and height. If comments are shown, those come from the last
		 // comment row; otherwise they come from the actions layout.
		 actionsLayout.setOnClickListener(new View.OnClickListener() 
		
		 {
			 
			@Override
			public void onClick(View v) 
			{
				if(onItemChildViewClickListener!=null)
				{
					setSelectPosition(position);
					//没有评论就直接取actionsLayout的坐标
					
					
					if(topic.getComments()!=null&&topic.getComments().size()>0)
					{
						 int[] location = new int[2] ;
						 
						 
						 // Index of the last comment row added by initSupportAndReplayData, which
						 // draws at most four. 6 comments give index 3, and 2 comments give index
						 // 1.
						 int  count=0;
						 if(topic.getComments().size()>4)
					      {
							 count=3;
					      }
					     else
					    {
						   count=topic.getComments().size()-1;
					    } 
						 // If there is no child at that index, the tap reports nothing.
						 View  childView = repliesContainer.getChildAt(count);
						 if(childView!=null)
						 {
							 
							 childView.getLocationOnScreen(location);
							 int x = location[0];//x坐标
							 int y = location[1];//y坐标
							 int childHeight = childView.getHeight();
							 
							 
							 com.elvishew.xlog.XLog.d("子view的位置坐标: "+x+"=="+y+" 子view的高度 "+childHeight);
							 onItemChildViewClickListener.onReplyClick(topic.getTid(), "", topic.getOpenId(),topic.getAuthor(),false,position,y,childHeight);
						
						 }
					}
					else 
					{
						 int[] location = new int[2] ;
						 actionsLayout.getLocationOnScreen(location);
						 int x = location[0];//x坐标
						 int y = location[1];//y坐标
						 int childHeight = actionsLayout.getHeight();
						 
						 
						 com.elvishew.xlog.XLog.d("子view的位置坐标: "+x+"=="+y+" 子view的高度 "+childHeight);
						 onItemChildViewClickListener.onReplyClick(topic.getTid(), "", topic.getOpenId(),topic.getAuthor(),false,position,y,childHeight);
					}
				}
			}
		});
			
			
		
		 
		 // Sharing is left entirely to the host, which receives the whole topic.
		 shareLayout.setOnClickListener(new View.OnClickListener() 
		 {
			 
			 @Override
			 public void onClick(View v) 
			 {
				 if(onItemChildViewClickListener!=null)
				 {
					 setSelectPosition(position);
					 onItemChildViewClickListener.onShareClick(topic);
				 }
			 }
		 });
		 
		 
		 // Opens the list of users who liked the post, identified by tid. This view is
		 // holder.supportAvatarsLayout, which initSupportAndReplayData shows or hides along with
		 // the liker list.
		 supportAvatarsLayout.setOnClickListener(new View.OnClickListener() 
		 {
			
			//跳转到动态点赞列表
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context,UserDynamicSupportActivity.class);
				intent.putExtra("tid", topic.getTid());
				context.startActivity(intent);
			}
		}); 
		 
		 // The all-comments text opens the post detail with the same extras as a row tap.
		 replyCountText.setOnClickListener(new View.OnClickListener() 
		 {
			 
			 @Override
			 public void onClick(View v) 
			 {
				 setSelectPosition(position);

		         Intent intent = new Intent(context, WebDetailActivity.class);
		         intent.putExtra("tid", topic.getTid());
		         intent.putExtra("position", position);
						intent.putExtra("is_home_vod_support", 0);
		         context.startActivity(intent);
		        
			 }
		});
		 
		 
		 
		 moreText.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View v) {
			 }
		});
		 
		 
			// Tapping anywhere else on the row opens the post detail with the tid, the row
			// position and is_home_vod_support 0.
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					
					setSelectPosition(position);

			        Intent intent = new Intent(context, WebDetailActivity.class);
			        intent.putExtra("tid", topic.getTid());
			        intent.putExtra("position", position);
							intent.putExtra("is_home_vod_support", 0);

			        context.startActivity(intent);
				}
		});
			
	}

	/**
	 * Host callback for reply, share and support taps. It may stay null; those taps then do
	 * nothing or only set selectPosition.
	 */
	public void setOnItemChildViewClickListener(OnItemChildViewClickListener onItemChildViewClickListener) 
	{
		this.onItemChildViewClickListener = onItemChildViewClickListener;
	}

	public interface OnItemChildViewClickListener
	{
		/**
		 * y and height are the screen position and height of the tapped or anchor view. isComment
		 * is true for a reply to a comment, which comes with a pid, and false for a reply to the
		 * post, which comes with an empty pid.
		 */
		void onReplyClick(String tid,String pid,String authorOpenId,String authorName,boolean isComment,final int position,int y,int height);
		void onShareClick(final VideoDynamicTopicBean topic);
		void onSupportClick(final VideoDynamicTopicBean topic,final int position,View view);
	}
	
	
	public void  setOnBottomWindowClick(OnBottomWindowClickListener  click)
	{
		this.onBottomWindowClick =click;
	}
	
	/**
	 * Receives picks from the bottom menu. position is the item's index in the menu, not the list
	 * row.
	 */
	public interface OnBottomWindowClickListener
	{
		void onBottomWindowItemClick(VideoDynamicTopicBean topic,int position,View  view);
	}
	
	/**
	 * Sets the favourite flag on the selected row and refreshes the list.
	 */
	public void updateCollect(int isFavid)
	{
		datas.get(selectPosition).setIsFavid(isFavid);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Closes the most recently built bottom menu. It throws NullPointerException if no menu has
	 * been opened yet.
	 */
	public void setBottomWindowDismiss()
	{
		bottomWindow.dismiss();
	}
	/**
	 * Removes the selected row. selectPosition is not changed, so afterwards it points to
	 * whichever row moved into that index.
	 */
	public void deleteItem()
	{
		datas.remove(selectPosition);
		notifyDataSetChanged();
	}
	
	/**
	 * Puts a new comment at the front of the selected row's comment list, creating the list if it
	 * is null, and adds one to the replies counter. Example: replies 4 becomes 5, and the
	 * all-comments link then appears.
	 */
	public void addReplayItem(CommentBean bean)
	{
		com.elvishew.xlog.XLog.d("selectPosition: "+selectPosition);
		List<CommentBean> commentBeans = datas.get(selectPosition).getComments();
		if(commentBeans==null)
		{
			commentBeans= new ArrayList<CommentBean>();
		}
		commentBeans.add(0, bean);
		datas.get(selectPosition).setComments(commentBeans);
		int  replies = datas.get(selectPosition).getReplies();
		datas.get(selectPosition).setReplies(replies+1);
		notifyDataSetChanged();
	}
	
	
	/**
	 * Full-redraw variant: with a null holder the list is refreshed through notifyDataSetChanged.
	 */
	public void  updateUserSupportState(int isSupport)
	{
		updateUserSupportState(isSupport, null);
		
	}
	
	/**
	 * Toggles the current user's like on the selected row. A like puts a new entry with the
	 * session's openId and username ahead of the existing likers and adds one to supports. An
	 * unlike drops entries with the session's openId and subtracts one for each drop. The rebuilt
	 * list replaces the row's likers, and then either the whole list or only the given holder's
	 * views are redrawn.
	 */
	public void  updateUserSupportState(int isSupport,ViewHolder holder)
	{
			
			datas.get(selectPosition).setIsSupport(isSupport);
			
			List<DynamicSupportBean >  oldList = new ArrayList<DynamicSupportBean>();
			List<DynamicSupportBean >  list = datas.get(selectPosition).getSupportsUsers();
			if(isSupport==1)
			{
				 DynamicSupportBean  bean = new DynamicSupportBean();
				 bean.setOpenId(UserSession.getOpenId());
				 bean.setUsername(UserSession.getUsername());
				 oldList.add(bean);
				 if(list!=null&&list.size()>0)
				 {
					 oldList.addAll(list);
				 }
				 
			    int  supports = datas.get(selectPosition).getSupports();
			    datas.get(selectPosition).setSupports(supports+1);
			}
			else 
			{
				if(list!=null&&list.size()>0)
				{
					for (int i = 0; i < list.size(); i++) 
					{
						DynamicSupportBean  bean =  list.get(i);
						if(UserSession.getOpenId().equals(bean.getOpenId()))
						{
							list.remove(bean);
							int  supports = datas.get(selectPosition).getSupports();
							datas.get(selectPosition).setSupports(supports-1);
						}
					}
		
					oldList.addAll(list);
				}
			}
			
			datas.get(selectPosition).setSupportsUsers(oldList);
			if(holder==null)
			{
				notifyDataSetChanged();
			}
			else 
			{
				
				// Redraws only this row's like icon, liker strip and comments through the holder,
				// without refreshing the whole list.
				VideoDynamicTopicBean  fstbean = datas.get(selectPosition);
				
				com.elvishew.xlog.XLog.d("刷新的数据: "+fstbean.getIsSupport());
				
				holder.likeIcon.setImageResource(fstbean.getIsSupport() == 1 ? R.drawable.icon_support_yes : R.drawable.icon_support_no);
				initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout, holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, fstbean, selectPosition);
			}
	}
	
	/**
	 * Appends the posts not already present, in input order. List.contains decides this through
	 * equals, and since each item is checked against the growing list, duplicates within the input
	 * are skipped too.
	 */
	public void addData(List<VideoDynamicTopicBean > objects)
	{
		for (VideoDynamicTopicBean videoDynamicTopicBean : objects) 
		{
			if(!datas.contains(videoDynamicTopicBean))
			{
				datas.add(videoDynamicTopicBean);
			}
		}
		notifyDataSetChanged();
	}
	/**
	 * Replaces the rows with a deduplicated copy of objects, keeping the first occurrence of each;
	 * the caller's list itself is not stored.
	 */
	public  void  setData(List<VideoDynamicTopicBean>  objects)
	{
		List<VideoDynamicTopicBean> newList = new ArrayList<VideoDynamicTopicBean>();
		for (VideoDynamicTopicBean videoDynamicTopicBean : objects) 
		{
		 if(!newList.contains(videoDynamicTopicBean))
		 {
			 newList.add(videoDynamicTopicBean);
		 }	
	    }
		datas= newList;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Fits a media thumbnail into the max box while keeping its aspect ratio, sets matching layout
	 * params and loads the image. Image posts use imageW/imageH with LinearLayout params. Other
	 * posts use the video's width/height with RelativeLayout params, so the ImageView's parent
	 * must match that type. The results pass through the width and height fields.
	 */
	public  void setImageViewLinearLayoutparams(VideoDynamicTopicBean topic,ImageView  imageView)
	{
		if("image".equals(topic.getFid()))
		{
			width =   topic.getImageW();
			height =  topic.getImageH();
		}
		else  
		{
			// If a non-image post has no video, width and height keep whatever the previous call
			// stored in the fields.
			VideoTypeBean  video = topic.getVideo();
			if(video!=null)
			{
				width =video.getWidth();
				height= video.getHeight();
			}
			
		}
		
			int  oldHeight = height;
			int  oldWidth = width;
			// Portrait sources get the full max height: 600×1200 gives height maxHeight and width
			// maxHeight×0.5. Square and landscape sources take the else branch: 1200×600 gives
			// width maxWidth and height maxWidth×0.5. For 0×0 the ratio is NaN, and the int cast
			// makes height 0.
			if(oldHeight>oldWidth)//为竖图
			{
				height =maxHeight;
				width  =  (int) (height * ((float)oldWidth/oldHeight));
				 com.elvishew.xlog.XLog.d("竖图width: "+width+" height: "+height);
			}
			else //为横图
			{
				width  = maxWidth;
				height =  (int) (width * ((float)oldHeight/oldWidth));
				com.elvishew.xlog.XLog.d("横图width: "+width+" height: "+height);
			}
			
		if("image".equals(topic.getFid()))
		{
			imageView.setLayoutParams(new LinearLayout.LayoutParams(width,height));
			if(topic.getThumbs()!=null&&topic.getThumbs().size()>0)
			{
				com.elvishew.xlog.XLog.d("图片imageView"+":  width: "+width+" height: "+height);
			    loader.displayImage(topic.getThumbs().get(0), imageView, options);
			}
		}
		else 
		{
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
			if(topic.getVideo()!=null&&!TextUtils.isEmpty(topic.getVideo().getThumb()))
	    	{
				com.elvishew.xlog.XLog.d("视频imageView"+":  width: "+width+" height: "+height);
				loader.displayImage(topic.getVideo().getThumb(), imageView, options);
	    	}
		}
		
	}
	
   /**
    * Working values of setImageViewLinearLayoutparams, kept in fields between calls.
    */
   private int  width;
   private int  height;

	public  void setCustomViewPager(CustomViewPager  mCustomViewPager) 
	{
		this.mCustomViewPager =mCustomViewPager;
	}
	
	public  int  getSelectPosition()
	{
		return selectPosition;
	}
	
	
	/**
	 * Called by most row taps before they start a screen or call the host, so that the host's
	 * later calls act on that row.
	 */
	public  void setSelectPosition(int  pos)
	{
		this.selectPosition = pos;
	}
	
	
	
	/**
	 * Returns at once for a null view. Otherwise it appends the comment at the tail, unlike
	 * addReplayItem. It does not change the reply count or notify the list. On one-picture rows
	 * holder fields are re-read using the one_picture ids, then the support and comment area is
	 * rebound.
	 */
	public  void updateView(View   view,int postion,CommentBean bean)
	{
		if(view ==null)
		{
			return;
		}

		com.elvishew.xlog.XLog.d("updateView");
		
		VideoDynamicTopicBean  videoDynamicTopicBean = datas.get(postion);
		
		List<CommentBean>   commentBeans   = videoDynamicTopicBean.getComments();
		
		if(commentBeans==null)
		{
			commentBeans= new ArrayList<CommentBean>();
		}
		commentBeans.add(bean);
		videoDynamicTopicBean.setComments(commentBeans);
		
		
	     ViewHolder  holder = (ViewHolder) view.getTag();
	     // No-picture rows use the one-picture layout, so the same ids apply to both kinds.
	     int  type = getItemViewType(postion);
	     if(type==TYPE_ONE_PICTURE||type==TYPE_NO_PICTURE)
	     {
	     holder.supportAvatarsLayout=(LinearLayout) view.findViewById(R.id.one_picture_support_avatars_layout);
	     holder.repliesLayout=(LinearLayout) view.findViewById(R.id.one_picture_replies_layout);
		 holder.supportCountText = (TextView) view.findViewById(R.id.one_picture_support_count_text);
		 holder.moreDivider=(View) view.findViewById(R.id.one_picture_more_divider);
		 holder.repliesContainer=(LinearLayout) view.findViewById(R.id.one_picture_replies_container);
	     }
		 initSupportAndReplayData(holder.supportAvatarsLayout,holder.repliesLayout, holder.supportCountText, holder.repliesContainer, holder.moreDivider,holder.replyCountText, videoDynamicTopicBean, postion);
		
	}

	
	
	/**
	 * Sets the follow flag on every post whose author matches openId, so the menu label changes on
	 * all of that author's rows. With an empty list it does nothing and skips the refresh.
	 */
	public  void  updateUserAttentState(String openId,int isAttention)
	{
		List<VideoDynamicTopicBean> videoDynamicTopicBeans = datas;
		if(videoDynamicTopicBeans!=null&&videoDynamicTopicBeans.size()>0)
		{
			for (int i = 0; i < videoDynamicTopicBeans.size(); i++) 
			{
				VideoDynamicTopicBean topicBean = videoDynamicTopicBeans.get(i);
				if(topicBean.getOpenId().equals(openId))
				{
					topicBean.setIsAttention(isAttention);
				}
			}
			
			notifyDataSetChanged();
		}
	 
	}
	
	/**
	 * With blackState 1, copies into a new list every post whose author does not match openId, so
	 * that author's posts disappear. Any other value leaves the rows unchanged.
	 */
	public  void  updateUserBlackState(String openId,int blackState)
	{
		List<VideoDynamicTopicBean> videoDynamicTopicBeans = new ArrayList<VideoDynamicTopicBean>(); 
		if(blackState==1)
		{
			 if(datas!=null&&datas.size()>0)
			 {
				 for (int i = 0; i < datas.size(); i++) 
				 {
					VideoDynamicTopicBean  topicBean = datas.get(i);
					if(!topicBean.getOpenId().equals(openId))
					{
						videoDynamicTopicBeans.add(topicBean);
					}
				}
				 
				 datas=videoDynamicTopicBeans;
				 notifyDataSetChanged();
			 }
		 }
	}
	
	
	/**
	 * One holder class for all five layouts. Each Create method fills only the fields its layout
	 * has, so videoLayout, imageContainer, thumbImage and imageGrid stay null on row kinds without
	 * them.
	 */
	public class ViewHolder
	{
		RelativeLayout  rootLayout;
		ImageView  avatar;
		LinearLayout   userLayout;
		ImageView  avatarBadge;
		TextView   nameText;
		TextView   timeText;
		TextView   titleText;
		FolderTextView  contentText;
		TextView   commentText;
		TextView   moreText;
		RelativeLayout     videoLayout;
		LinearLayout     imageContainer;
        ImageView  thumbImage;
        LinearLayout  actionsLayout;
        MyGridViewNew  imageGrid;
        TextView  replyCountText;
        LinearLayout  commentLayout;
        ImageView  likeIcon;
        LinearLayout  shareLayout;
        LinearLayout   supportAvatarsLayout;
        LinearLayout   repliesLayout;
        TextView    supportCountText;
        View    moreDivider;
        LinearLayout   repliesContainer;
        LinearLayout   levelLayout;
        LinearLayout   groupLayout;
        TextView  levelText;
        TextView  groupText;
        ImageView  genderIcon;
	}

}
