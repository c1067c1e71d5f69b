/*
 * Lists a user's posts from TaTieZiBean items, showing subject, a formatted date and the message
 * in each row, with a recycled ViewHolder. There is no constructor taking a context, so the
 * context stays null until setData provides it together with the list. setData must therefore be
 * called before any row is built.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.TaTieZiBean;
import com.bramerel.util.DateUtil2;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class TaTieZiAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty until setData, so the adapter reports zero rows before then.
     */
    private List<TaTieZiBean> myTieZiBeans = new ArrayList<TaTieZiBean>();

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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Uses the context from setData; inflated with a null root, so the parent's layout
            // params are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ta_tiezi, null);
            holder.subjectView = (TextView) convertView
                    .findViewById(R.id.ta_tiezi_subject);
            holder.dateView = (TextView) convertView
                    .findViewById(R.id.ta_tiezi_date);
            holder.messageView = (TextView) convertView
                    .findViewById(R.id.ta_tiezi_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TaTieZiBean bean = myTieZiBeans.get(position);
        holder.subjectView.setText(bean.getSubject());
        // The dateline is formatted with the pattern month-day then 24-hour hour:minute, with no
        // year shown.
        holder.dateView.setText(DateUtil2.formatDate(bean.getDateline(), "MM-dd HH:mm"));
        holder.messageView.setText(bean.getMessage());
        return convertView;

    }

    /**
     * Only subject, date and message are assigned; labelView and countView stay null.
     */
    static class ViewHolder {
        TextView subjectView;
        TextView labelView;
        TextView countView;
        TextView dateView;
        TextView messageView;
    }

    public void setData(Context context, List<TaTieZiBean> myTieZiBeans) {
        this.myTieZiBeans = myTieZiBeans;
        this.context = context;
    }

}
