/*
 * Shows a list of ActionItem entries as single-line black text rows, each optionally led by an
 * icon. The list given to the constructor is held directly, so getCount and getView read its
 * current contents. getView inflates a row only when the list view has none to recycle, then
 * restyles and refills it for the position.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.adapterutil.ViewHolderUtil;
import com.wj.bean.ActionItem;

import java.util.ArrayList;

import display.DensityUtil;
import res.R;

public class ActionItemAdapter extends BaseAdapter
{
	private final ArrayList<ActionItem> actionItems;
	private final Context mContext;
	
	public ActionItemAdapter(ArrayList<ActionItem> actionItems,Context context)
	{
		this.actionItems = actionItems;
		this.mContext = context;
	}
	
	@Override
	public int getCount()
	{
		return actionItems.size();
	}
	
	@Override
	public Object getItem(int index)
	{
		return  actionItems.get(index);

	}
	
	@Override
	public long getItemId(int index)
	{
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflate only when no recycled row is offered; a reused row still gets every property
		// reset below.
		if (null == convertView)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_action, null);
		}
		TextView textView = (TextView) ViewHolderUtil.findView(convertView, R.id.tv_action_title);
		textView.setTextColor(mContext.getResources().getColor(android.R.color.black));
		textView.setTextSize(16);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine(true);
		final ActionItem actionItem = actionItems.get(position);
		textView.setText(actionItem.mTitle);
		if (null != actionItem.mDrawable)
		{
			textView.setCompoundDrawablePadding(20);
			// The icon is scaled to a 24dp square converted to pixels, because
			// setCompoundDrawables draws with the bounds already set on the drawable.
			int p = DensityUtil.dpToPx(mContext, 24);
			Drawable drawable = actionItem.mDrawable;
			drawable.setBounds(0, 0, p, p);
			textView.setCompoundDrawables(drawable, null, null, null);
		}
		else
		{
			// Clearing the drawables stops a recycled row from keeping the previous item's icon.
			textView.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}
	
}
