/*
 * Binds each XinTieBean row: the subject, the padded author, the date line, a view count shortened
 * to 万 above 9999, and either the special or the attachment icon, with the post image hidden.
 */
package com.wj.adapter.withcommonadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.wj.adapterutil.CommonAdapter1Type;
import com.wj.bean.XinTieBean;

import java.text.DecimalFormat;
import java.util.List;

import res.R;

public class XinTieAdapterWithCommon extends CommonAdapter1Type<XinTieBean> {

	/**
	 * Scratch value for the parsed view count, overwritten on each convert call.
	 */
	private float reciver;

	public XinTieAdapterWithCommon(Context context, List<XinTieBean> data,
			int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	public void setData(List<XinTieBean> mData) {
		super.setData(mData);
	};

	@Override
	public void convert(com.wj.adapterutil.ViewHolder holder, XinTieBean bean) {

		holder.setText(R.id.post_subject, bean.getSubject());
		holder.setText(R.id.post_author, bean.getAuthor() + "      ");
		holder.setText(R.id.post_dateline, bean.getDateline());
		if (!TextUtils.isEmpty(bean.getViews())) {
			reciver = Integer.parseInt(bean.getViews());
		} else {
			reciver = 0;
		}
		// The view count text is made visible on every bind before its value is set.
		holder.setTextVisibility(R.id.post_views, View.VISIBLE);
		// For example, 10000 becomes 1.0 and shows "1.0万"; an empty count shows two spaces.
		if (reciver > 9999) {
			reciver = reciver / 10000;
			holder.setText(R.id.post_views, new DecimalFormat("0.0").format(
							reciver)+"万");
		} else if (reciver > 0) {
			holder.setText(R.id.post_views, ((int) reciver) + "");
		} else {
			holder.setText(R.id.post_views, "  ");
		}
		holder.setImageVisibility(R.id.post_image, View.GONE);
		// Special type "4" takes priority over the attachment icon; an empty attachment value
		// leaves the icon hidden.
		if ("4".equals(bean.getSpecial())) {
			holder.setImageVisibility(R.id.post_type_icon, View.VISIBLE);
			holder.setImageResource(R.id.post_type_icon, R.drawable.icon_special);
		} else if (!TextUtils.isEmpty(bean.getAttachment()) && Integer.parseInt(bean.getAttachment()) > 0) {
			holder.setImageVisibility(R.id.post_type_icon, View.VISIBLE);
			holder.setImageResource(R.id.post_type_icon,
					R.drawable.icon_attachment);
		} else {
			holder.setImageVisibility(R.id.post_type_icon, View.GONE);
		}
	}

}
