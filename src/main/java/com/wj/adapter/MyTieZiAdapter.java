/*
 * Lists MyTieZiBean items as rows with a title, a time and a comment count. The adapter starts
 * with an empty list and no context, so setData must be called before any row is drawn, because
 * getView inflates through the stored context. The comment count is parsed from a string. It is
 * shown in full up to 9999, in units of ten thousand above that, and as a blank when zero.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.MyTieZiBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import res.R;

public class MyTieZiAdapter extends BaseAdapter {
    private List<MyTieZiBean> myTieZiBeans;
    private Context context;
    /**
     * Scratch value overwritten by each getView call. It carries nothing from one row to the next.
     */
    private int comments;
    public MyTieZiAdapter(){
        myTieZiBeans = new ArrayList<MyTieZiBean>();
    }


    @Override
    public int getCount() {
        return myTieZiBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return myTieZiBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyTieZiViewHolder holder;
        if (null == convertView) {
            holder = new MyTieZiViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_tiezi, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_tiezi_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_tiezi_time);
            holder.commentsView = (TextView) convertView.findViewById(R.id.tv_tiezi_comments);
            convertView.setTag(holder);
        }else {
            holder = (MyTieZiViewHolder) convertView.getTag();
        }

        MyTieZiBean myTieZiBean = myTieZiBeans.get(position);
        holder.titleView.setText(myTieZiBean.getTitle());
        holder.timeView.setText(myTieZiBean.getTime());
        // Empty or null comment strings count as 0. A non-numeric string makes Integer.parseInt
        // throw NumberFormatException.
        if(!TextUtils.isEmpty(myTieZiBean.getComment())) {
            comments = Integer.parseInt(myTieZiBean.getComment());
        } else {
            comments = 0;
        }
        holder.commentsView.setVisibility(View.VISIBLE);
        // Example: 12345 gives 1.2345, which is formatted with one decimal as 1.2万. 9999 stays
        // 9999, and 0 or a negative count shows a single space.
        if (comments > 9999){
            // Shown in units of ten thousand
            DecimalFormat df = new DecimalFormat("0.0");
            holder.commentsView.setText(df.format(comments / 10000.0)+"万");
        } else if (comments > 0){
            holder.commentsView.setText(comments+"");
        }else {
            holder.commentsView.setText(" ");
        }
        return convertView;
    }
    /**
     * Stores the list and context by reference and does not notify, so callers must refresh the
     * ListView.
     */
    public void setData(Context context, List<MyTieZiBean> myTieZiBeans){
        this.myTieZiBeans = myTieZiBeans;
        this.context = context;
    }
    static class MyTieZiViewHolder{
        TextView titleView;
        TextView spareTextView1;
        TextView spareTextView2;
        TextView commentsView;
        TextView timeView;
    }
}
