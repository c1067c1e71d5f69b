/*
 * Shows forum names in a grid, one text cell per ForumList entry, recycling cells through a holder
 * kept in the view's tag.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.ForumList;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class GvForumAdapter extends BaseAdapter{


	private Context context;
	/**
	 * Starts empty so getCount returns 0 before setData is called.
	 */
	private List<ForumList> list = new ArrayList<>();

	public GvForumAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ForumHolder holder;
		if(view == null){
			holder = new ForumHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_gv_forum,null);
			holder.nameText = (TextView)view.findViewById(R.id.tv_forum_name);
			view.setTag(holder);
		}else {
			holder = (ForumHolder)view.getTag();
		}
		ForumList forum = list.get(i);
		holder.nameText.setText(forum.getName());
		return view;
	}

	/**
	 * Only swaps the list reference and requests no redraw, so the grid reflects the new data on
	 * its next layout or notifyDataSetChanged.
	 */
	public void setData(List<ForumList> list){
		this.list = list;
	}

	static class ForumHolder{
		TextView nameText;
	}
}
