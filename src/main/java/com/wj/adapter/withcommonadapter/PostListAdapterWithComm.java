/*
 * Binds each PostsList row: the subject, the author padded with trailing spaces, the date line, a
 * compact view count and at most one type icon.
 */
package com.wj.adapter.withcommonadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.wj.adapterutil.CommonAdapter1Type;
import com.wj.bean.PostsList;

import java.text.DecimalFormat;
import java.util.List;

import res.R;

public class PostListAdapterWithComm  extends CommonAdapter1Type<PostsList> {

	/**
	 * Scratch value for the parsed view count of the row being bound, overwritten on each convert
	 * call.
	 */
	private float receiver;

	public PostListAdapterWithComm(Context context, List<PostsList> data,
			int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setData(List<PostsList> mData) {
		super.setData(mData);
	};

	@Override
	public void convert(com.wj.adapterutil.ViewHolder holder, PostsList t) {
		holder.setText(R.id.post_subject, t.getSubject());
		holder.setText(R.id.post_author, t.getAuthor() + "      ");
		
		holder.setText(R.id.post_dateline, t.getDateLine());

		if (!TextUtils.isEmpty(t.getViews())) {
			receiver = Integer.parseInt(t.getViews());
		} else {
			receiver = 0;
		}
		// For example, "56789" gives 5.6789 and shows "5.7万", and "250" shows "250"; an empty
		// value becomes 0 and shows two spaces.
		if (receiver > 9999) {
			receiver = receiver / 10000;
			holder.setText(R.id.post_views, new DecimalFormat("0.0").format(
							receiver)+"万");
		} else if (receiver > 0) {
			holder.setText(R.id.post_views, ((int) receiver) + "");
		} else {
			holder.setText(R.id.post_views, "  ");
		}
		// post_image is hidden on every bind, so this list never shows it.
		holder.setImageVisibility(R.id.post_image, View.GONE);
		// Special type "4" takes precedence over the attachment icon. The attachment value must
		// parse as an integer; an empty value counts as 0.
		if ("4".equals(t.getSpecial())) {
			holder.setImageVisibility(R.id.post_type_icon, View.VISIBLE);
			holder.setImageResource(R.id.post_type_icon,
					R.drawable.icon_special);
		} else if (!TextUtils.isEmpty(t.getAttachment())
				&& Integer.parseInt(t.getAttachment()) > 0) {
			holder.setImageVisibility(R.id.post_type_icon, View.VISIBLE);
			holder.setImageResource(R.id.post_type_icon,
					R.drawable.icon_attachment);
		} else {
			holder.setImageVisibility(R.id.post_type_icon, View.GONE);
		}
	}
}
