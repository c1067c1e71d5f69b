/*
 * Renders a feed of PostsList items from RootAdapter's beans in two layouts, with and without a
 * thumbnail, chosen by whether thumb is empty. getView builds or reuses the holder for that type
 * and loads the thumbnail only in the image branch. Both branches then bind the subject colour,
 * author, view and reply counts, and a digest badge by the same rules. Each row's click calls
 * openDetailByIdAndFid on the context cast to BaseActivity, so the adapter must be built with a
 * BaseActivity. Holder fields are reached through static setters and getters that take the holder
 * as an argument.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.activity.base.BaseActivity;
import com.wj.bean.HomeBean;
import com.wj.bean.PostsList;
import com.wj.interfac.ImageLoadListener;
import com.bramerel.util.TextUtil;

import res.R;

public class TabAdapter extends RootAdapter<PostsList> {
	/**
	 * Two types, matching TYPE_NO_IMAGE (0) and TYPE_IMAGE (1); ListView needs every type id to be
	 * below this count.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_NO_IMAGE = 0;

	@Override
	public int getItemViewType(int position) {
		PostsList post = beans.get(position);
		// The returned type decides which holder class getView casts a recycled row's tag to, so
		// rows with and without a thumb are kept in separate pools.
		if (!TextUtils.isEmpty(post.getThumb())) {
			return TYPE_IMAGE;
		} else {
			return TYPE_NO_IMAGE;
		}
	}

	
	/**
	 * Holder for the text-only row; it has no thumbnail field.
	 */
	private static class ViewHolder {
		private TextView subjectView;
		private TextView authorView;
		private TextView viewsView;
		private TextView repliesView;
		private ImageView digestIcon;
		
		static void setViewsView(ViewHolder holder, TextView viewsView){
			holder.viewsView=viewsView;
		}
		static TextView getViewsView(ViewHolder holder){
			return holder.viewsView;
		}
		static void setDigestIcon(ViewHolder holder,ImageView digestIcon){
			holder.digestIcon=digestIcon;
		}
		static ImageView getDigestIcon(ViewHolder holder){
			return holder.digestIcon;
		}
		static void setRepliesView(ViewHolder holder,TextView repliesView){
			holder.repliesView=repliesView;
		}
		static TextView getRepliesView(ViewHolder holder){
			return holder.repliesView;
		}
		static void setSubjectView(ViewHolder holder,TextView subjectView){
			holder.subjectView=subjectView;	
		}
		static TextView getSubjectView(ViewHolder holder){
			return holder.subjectView;
		}
		static void setAuthorView(ViewHolder holder,TextView authorView){
			holder.authorView=authorView;
		}
		static TextView getAuthorView(ViewHolder holder){
			return holder.authorView;
		}
	}

	/**
	 * Holder for the image row: the same fields as the text holder plus thumbView.
	 */
	private static class ItemViewHolder {
		private TextView subjectView;
		private TextView authorView;
		private TextView viewsView;
		private TextView repliesView;
		private ImageView thumbView;
		private ImageView digestIcon;
		
		static void setThumbView(ItemViewHolder holder, ImageView thumbView){
			holder.thumbView = thumbView;
		
		}
		static ImageView getThumbView(ItemViewHolder holder){
			return holder.thumbView;
		}
		static void setViewsView(ItemViewHolder holder, TextView viewsView){
			holder.viewsView=viewsView;
		}
		static TextView getViewsView(ItemViewHolder holder){
			return holder.viewsView;
		}
		static void setDigestIcon(ItemViewHolder holder, ImageView digestIcon){
			holder.digestIcon=digestIcon;
		}
		static ImageView getDigestIcon(ItemViewHolder holder){
			return holder.digestIcon;
		}
		static void setRepliesView(ItemViewHolder holder, TextView repliesView){
			holder.repliesView=repliesView;
		}
		static TextView getRepliesView(ItemViewHolder holder){
			return holder.repliesView;
		}
		static void setSubjectView(ItemViewHolder holder, TextView subjectView){
			holder.subjectView=subjectView;	
		}
		static TextView getSubjectView(ItemViewHolder holder){
			return holder.subjectView;
		}
		static void setAuthorView(ItemViewHolder holder, TextView authorView){
			holder.authorView=authorView;
		}
		static TextView getAuthorView(ItemViewHolder holder){
			return holder.authorView;
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PostsList post = beans.get(position);
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_IMAGE:

			ItemViewHolder	 holder;
			if (convertView == null) {
				holder =  new ItemViewHolder();
				// Inflated with a null root, so the row's root layout params are not resolved
				// against the parent.
				convertView = inflater.inflate(
						R.layout.item_tab_post_image, null);
				 ItemViewHolder.setSubjectView(holder, (TextView)convertView.findViewById(R.id.tab_image_subject));
				 ItemViewHolder.setThumbView(holder, (ImageView)convertView.findViewById(R.id.tab_image_thumb));
				 ItemViewHolder.setAuthorView(holder, (TextView) convertView.findViewById(R.id.tab_image_author));
				 ItemViewHolder.setViewsView(holder, (TextView)convertView.findViewById(R.id.tab_image_views));
				 ItemViewHolder.setRepliesView(holder, (TextView)convertView.findViewById(R.id.tab_image_replies));
				 ItemViewHolder.setDigestIcon(holder, (ImageView)convertView.findViewById(R.id.tab_image_digest));			
				convertView.setTag(holder);
			} else {
				holder =(ItemViewHolder) convertView.getTag();
			}
			if (!TextUtils.isEmpty(post.getThumb())) {
				loader.displayImage(TextUtil.getImageUrl(post.getThumb()),ItemViewHolder.getThumbView(holder), options,
						new ImageLoadListener());
			}
			// highlight goes straight to Color.parseColor, so it must be a colour string such as
			// #RRGGBB or a supported colour name, or parseColor throws IllegalArgumentException.
			// The black fallback also resets a recycled row that last showed a highlighted post.
			if (!TextUtils.isEmpty(post.getHighlight())) {
				ItemViewHolder.getSubjectView(holder).setTextColor(Color.parseColor(post.getHighlight()));
			} else {
				ItemViewHolder.getSubjectView(holder).setTextColor(Color.parseColor("#000000"));
			}
			ItemViewHolder.getSubjectView(holder).setText(post.getSubject());
			ItemViewHolder.getAuthorView(holder).setText(post.getAuthor());
			// Each count is joined to a label suffix; a null count would show as the text null.
			ItemViewHolder.getViewsView(holder).setText(post.getViews() + "阅读");
			ItemViewHolder.getRepliesView(holder).setText(post.getReplies() + "评论");

			// digest is parsed as an integer and shown only when it is above zero: "2" shows the
			// badge, "0" hides it, and a non-numeric value throws NumberFormatException. The GONE
			// in the else branch clears a badge left on a recycled row.
			if(!TextUtils.isEmpty(post.getDigest())){
				int digest = Integer.parseInt(post.getDigest());
				ItemViewHolder.getDigestIcon(holder).setVisibility(digest > 0 ? View.VISIBLE : View.GONE);
			} else {
				ItemViewHolder.getDigestIcon(holder).setVisibility(View.GONE);
			}

			break;
		case TYPE_NO_IMAGE:
			ViewHolder noImageHolder;
			if (convertView == null) {
				noImageHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_tab_post_text, null);
				ViewHolder.setSubjectView(noImageHolder, (TextView) convertView.findViewById(R.id.tab_text_subject));
				ViewHolder.setAuthorView(noImageHolder, (TextView) convertView.findViewById(R.id.tab_text_author));
				ViewHolder.setViewsView(noImageHolder, (TextView) convertView.findViewById(R.id.tab_text_views));
				ViewHolder.setRepliesView(noImageHolder, (TextView) convertView.findViewById(R.id.tab_text_replies));
				ViewHolder.setDigestIcon(noImageHolder, (ImageView) convertView.findViewById(R.id.tab_text_digest));
				convertView.setTag(noImageHolder);
			} else {
				noImageHolder = (ViewHolder) convertView.getTag();
			}
			// Same colour, count and digest rules as the image branch, applied to the text holder.
			if (!TextUtils.isEmpty(post.getHighlight())) {
				ViewHolder.getSubjectView(noImageHolder).setTextColor(Color.parseColor(post.getHighlight()));
			} else {
				ViewHolder.getSubjectView(noImageHolder).setTextColor(Color.parseColor("#000000"));
			}
			ViewHolder.getSubjectView(noImageHolder).setText(post.getSubject());
			ViewHolder.getAuthorView(noImageHolder).setText(post.getAuthor());
			ViewHolder.getViewsView(noImageHolder).setText(post.getViews() + "阅读");
			ViewHolder.getRepliesView(noImageHolder).setText(post.getReplies() + "评论");

			if(!TextUtils.isEmpty(post.getDigest())){
				int digest = Integer.parseInt(post.getDigest());
				ViewHolder.getDigestIcon(noImageHolder).setVisibility(digest > 0 ? View.VISIBLE : View.GONE);
			} else {
				ViewHolder.getDigestIcon(noImageHolder).setVisibility(View.GONE);
			}

			break;
		}
		// Cast on every bind; it throws ClassCastException if the adapter was not created with a
		// BaseActivity.
		final BaseActivity source = (BaseActivity) context;
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tid and fid come from the post captured for this bind, and rebinding a recycled
				// row replaces this listener with one for the new post.
				source.openDetailByIdAndFid(post.getTid(), post.getFid());
			}
		});
		return convertView;
	}

	private OnItemClickListener onItemClickListener;

	public static interface OnItemClickListener {
		public void onItemClick(int type, HomeBean bean);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}




	/**
	 * Passes the context to RootAdapter, which provides the inherited beans, inflater, loader,
	 * options and context used above.
	 */
	public TabAdapter(Context context) {
		super(context);
	}

	


}
