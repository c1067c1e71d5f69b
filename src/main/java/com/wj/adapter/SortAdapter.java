/*
 * Shows LetterSortModel entries under letter headers, which land once per group when entries
 * sharing a sort letter sit next to each other. initList builds a map from each sort letter to the
 * first index where it occurs. getView shows the header and divider only on that first row, and
 * getLetterPosition exposes the same map so callers can jump to a letter's group. updateListView
 * replaces the list and rebuilds the map.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.LetterSortModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.R;

public class SortAdapter extends BaseAdapter {
	private List<LetterSortModel> list = null;
	private Context mContext;
	private Map<String, Integer> letterPositionMap;

	public SortAdapter(Context mContext, List<LetterSortModel> list) {
		this.mContext = mContext;
		this.list = list;
		initList();
	}
	/**
	 * 获取当前的字母
	 */
	private String getAlpha(String str) {
		// Trims the string, takes its first character and upper-cases it: " bob" gives "B" and
		// "9x" gives "#". An empty or blank string makes substring throw.
		String  sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}

	}

	private void initList() {
		letterPositionMap = new HashMap<String, Integer>();
		// Only the first index for each letter is kept, so letters A, A, B give {A=0, B=2}.
		for (int i = 0; i < list.size(); i++) {
			String currentStr = list.get(i).getSortLetters();
			if (!letterPositionMap.containsKey(currentStr)) {
				// 将该字母放入map
				letterPositionMap.put(currentStr, i);
			}
		}
	}
	
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获取该字母第一次出现的位置
	 * @param letter
	 * @return
	 */
	public int getLetterPosition(String letter){
		Integer position = letterPositionMap.get(letter);
		// A letter with no entries yields -1.
		return position == null ? -1 : position;
	}

	/**
	 * 获取索引表
	 * @return
	 */
	public Map<String, Integer> getLetterPositionMap() {
		return letterPositionMap;
	}

	@Override  
	public long getItemId(int position) {
		return position;
	}

	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {
		LetterSortModel mContent = list.get(position);
		SortViewHolder holder = null;
		if (convertView == null) {
			holder = new SortViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.title);
			holder.letterText = (TextView) convertView.findViewById(R.id.sort_letter);
			holder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (SortViewHolder) convertView.getTag();
		}
		
		String currentAlpha = mContent.getSortLetters();
	
		Integer letterIndex = letterPositionMap.get(currentAlpha);
		// The Integer is unboxed for the comparison. With the map above, positions 0 and 2 show
		// their header while position 1 hides it.
		if (letterIndex == position) {
			holder.letterText.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.letterText.setText(mContent.getSortLetters());
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.letterText.setVisibility(View.GONE);
		}
		
		holder.nameText.setText(this.list.get(position).getName());
		return convertView;
	}
	
	
	/**
	 * 更新列表数据并刷新显示
	 * @param list
	 */
	public void updateListView(List<LetterSortModel> list) {
		this.list = list;
		notifyDataSetChanged();
		// The map is rebuilt from the new list, so later lookups use the new indices.
		initList();
	}

	/**
	 * 首字母和名字显示在同一个列表中
	 *
	 */
	static final class SortViewHolder {
		
		/**
		 * 首字母
		 */
		TextView letterText;
		/**
		 * 姓名
		 */
		TextView nameText;
		
		/**
		 * 布局分割线
		 */
		View divider;

	}
}
