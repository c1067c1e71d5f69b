/*
 * Shows credit history rows with a title, the credit text and a date, separated by a
 * DrawLineLayout line. Rows can be appended with addData or replaced with setData, and both
 * redraw. The last row draws its line from the left edge, while every other row indents it by 15
 * dp, which marks the end of the list.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.CreditHistoryBean;
import com.wj.customview.DrawLineLayout;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ConfigUtil;

import java.util.ArrayList;

import res.R;

public class CreditHistoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CreditHistoryBean> beans;
	private LayoutInflater inflater;

	public CreditHistoryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		beans = new ArrayList<CreditHistoryBean>();
	}

	/**
	 * Appends without checking for duplicates; the argument must not be null.
	 */
	public void addData(ArrayList<CreditHistoryBean> creditHistoryBeans) {
		beans.addAll(creditHistoryBeans);
		notifyDataSetChanged();
	}

	/**
	 * Holds the given list itself, so a later addData adds to the caller's list.
	 */
	public void setData(ArrayList<CreditHistoryBean> creditHistoryBeans) {
		beans = creditHistoryBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public CreditHistoryBean getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.credit_history_item, null);
			holder.line = (DrawLineLayout) convertView.findViewById(R.id.layout);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.credit = (TextView) convertView.findViewById(R.id.credit);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditHistoryBean bean = getItem(position);
		holder.title.setText(bean.getTitle());
		holder.credit.setText(bean.getCredit());
		// The dateline is in seconds and is scaled to milliseconds before formatting.
		holder.date.setText(DateUtil.formatTime(bean.getDateline() * 1000L));
		// Checked on every bind because a recycled row may move between last and non-last
		// positions. For example, with 10 rows position 9 gets margin 0 and position 8 gets
		// dip2px(15).
		if (position == getCount() - 1) {
			holder.line.setLineMarginLeft(0);
		} else {
			holder.line.setLineMarginLeft(ConfigUtil.dip2px(context, 15.0F));
		}
		return convertView;
	}

	public class ViewHolder {
		private DrawLineLayout line;
		private TextView title;
		private TextView credit;
		private TextView date;
	}
}
