/*
 * Shows up to six distinct topics as tappable cells and reports the tapped topic and its position
 * to a TopicClickListener. Duplicates are dropped using TopicBean's equals, both when setData
 * replaces the list and when addData appends to it.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.wj.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

//选择版块adapter
public class GridChooseTopicAdapter extends BaseAdapter{

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Starts empty; holds distinct topics in first-seen order.
	 */
	private  List<TopicBean> datas;

	private TopicClickListener listener;


	public GridChooseTopicAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		datas = new ArrayList<>();
	}

	/**
	 * Appends only topics not already held, e.g. held [A,B] plus [B,C] gives [A,B,C]. Each
	 * contains check scans the whole list, so cost grows with the square of its size.
	 */
	public void addData(List<TopicBean> topic){
		for (TopicBean bean:topic){
			if(!datas.contains(bean)){
				datas.add(bean);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		XLog.d("历史记录长度: "  + datas.size());
		// 最多显示6条
		int len = datas.size() <= 6 ? datas.size() : 6;
		return len;
	}

	@Override
	public Object getItem(int i) {
		return datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		XLog.d("历史记录");
		final TopicBean topic = datas.get(i);
		TopicHolder holder;
		if (view==null){
			view = inflater.inflate(R.layout.item_choose_topic,null);
			holder = new TopicHolder();
			holder.tagText = (TextView)view.findViewById(R.id.tv_topic_name);
			view.setTag(holder);
		}else {
			holder = (TopicHolder)view.getTag();
		}
		holder.tagText.setText(topic.getTagName());

		// Reset on each bind so a recycled cell reports its current topic and position; taps are
		// ignored while no listener is set.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener!=null){
					listener.onTopicClick(topic,i);
				}
			}
		});
		return view;
	}
	

	/**
	 * Builds a new deduplicated list rather than changing the caller's, then swaps it in, e.g.
	 * [A,B,A] becomes [A,B].
	 */
	public void setData(List<TopicBean> datas){

		List<TopicBean> tmpData = new ArrayList<>();
		for(TopicBean bean: datas){
			if (!tmpData.contains(bean)){
				tmpData.add(bean);
			}
		}
		this.datas = tmpData;
		notifyDataSetChanged();
	}


	class TopicHolder{
		TextView tagText;
	}

	public interface TopicClickListener{
		void onTopicClick(TopicBean topicBean, int i);
	}

	/*********设置item事件监听***********/
	public void setOnGridItemClickListener(TopicClickListener listener){
		this.listener = listener;
	}
}
