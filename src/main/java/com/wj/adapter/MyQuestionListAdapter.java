/*
 * Feeds a ListView with MyQuestionListBean records, one row each, showing the exam title and then
 * either a "not committed" marker or the right and wrong counts with a submit time. Each row is
 * inflated once, and its child views are cached in a MyQuestionListViewHolder stored as the view
 * tag, so recycled rows only have their data rebound. setData replaces the backing list and
 * addData extends it, and both call notifyDataSetChanged so the list redraws.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wj.bean.MyQuestionExamBean;
import com.wj.bean.MyQuestionListBean;
import com.bramerel.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class MyQuestionListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty. setData swaps in the caller's list by reference, so later addData calls append
     * to that same list object.
     */
    private ArrayList<MyQuestionListBean> list;

    public MyQuestionListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyQuestionListBean bean = list.get(position);
        MyQuestionListViewHolder holder;
        if (convertView == null) {
            holder = new MyQuestionListViewHolder();
            convertView = inflater.inflate(R.layout.item_my_question_list, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_question_title);
            holder.rightNumView = (TextView) convertView.findViewById(R.id.tv_question_right_num);
            holder.wrongNumView = (TextView) convertView.findViewById(R.id.tv_question_wrong_num);
            holder.submitTimeView = (TextView) convertView.findViewById(R.id.tv_question_submit_time);
            holder.resultLayout = (RelativeLayout) convertView.findViewById(R.id.rl_question_result);
            holder.notCommittedView = (TextView) convertView.findViewById(R.id.tv_question_not_committed);
            convertView.setTag(holder);
        } else {
            holder = (MyQuestionListViewHolder) convertView.getTag();
        }
        MyQuestionExamBean examBean = bean.getExam();
        holder.titleView.setText(examBean.getTitle());
        // Only the exact string "0" counts as not committed. Any other value, null included, takes
        // the result branch and must supply a numeric dateline.
        if ("0".equals(bean.getIsCommit())) {
            // Both visibilities are set in each branch because a recycled row may still be showing
            // the other state.
            holder.resultLayout.setVisibility(View.GONE);
            holder.notCommittedView.setVisibility(View.VISIBLE);
        } else {
            holder.resultLayout.setVisibility(View.VISIBLE);
            holder.notCommittedView.setVisibility(View.GONE);

            // Long.parseLong in the submit-time line throws NumberFormatException on a non-numeric
            // dateline. A dateline of 90 becomes 90000 ms before formatting.
            holder.rightNumView.setText(bean.getRightNum());
            holder.wrongNumView.setText(bean.getWrongNum());
            // Dateline is in seconds
            holder.submitTimeView.setText("交卷时间：" + DateUtil.formatDateTime((Long.parseLong(bean.getDateline()) * 1000L)));
        }
        return convertView;
    }

    public void setData(ArrayList<MyQuestionListBean> beans) {
        list = beans;
        notifyDataSetChanged();
    }

    public void addData(List<MyQuestionListBean> beans) {
        for (MyQuestionListBean bean : beans) {
            // Duplicates are judged by MyQuestionListBean.equals against the whole current list,
            // so a bean already present is skipped rather than replaced. The cost grows with both
            // list sizes.
            if (!list.contains(bean)) {
                list.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Static, so it holds no reference to the adapter. There is one instance per inflated row,
     * found again through getTag.
     */
    static class MyQuestionListViewHolder {
        TextView titleView;
        TextView rightNumView;
        TextView wrongNumView;
        TextView submitTimeView;
        RelativeLayout resultLayout;
        TextView notCommittedView;
    }
}
