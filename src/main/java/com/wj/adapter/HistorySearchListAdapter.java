/*
 * Lists past search strings as text rows; the list may be absent until setData supplies it.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import res.R;

public class HistorySearchListAdapter extends BaseAdapter{

	private Context context;

	/**
	 * Null after the one-argument constructor; getCount then returns 0, so no rows are bound until
	 * setData.
	 */
	private List<String> list;

	public HistorySearchListAdapter(Context context){
		this.context = context;
	}

	public HistorySearchListAdapter(Context context, List<String> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null? 0:list.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null for a missing or empty list instead of indexing into it.
		return list == null || list.size() == 0 ? null:list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HistoryHolder holder;
		// New rows inflate the item layout and cache its text view; recycled rows reuse the holder
		// from the tag.
		if (view==null){
			holder = new HistoryHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_history_search,null);
			holder.textView = (TextView)view.findViewById(R.id.tv_history_text);
			view.setTag(holder);
		}else {
			holder = (HistoryHolder)view.getTag();
		}
		// 空字符串显示为"?"
		holder.textView.setText(
				list.get(i)!=null && list.get(i).equals("")
						?"?":list.get(i));
		return view;
	}
	

	/**
	 * Keeps the caller's list by reference and redraws; passing null empties the view.
	 */
	public void setData(List<String> list){
		this.list = list;
		notifyDataSetChanged();
	}


	class HistoryHolder{
		TextView textView;
	}

}
