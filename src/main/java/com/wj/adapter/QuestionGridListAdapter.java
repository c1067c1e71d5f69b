/*
 * Shows one numbered grid cell per QuestionBean and colours it by the state of that question's
 * items. Callers fill the list with addData or setData, and setIsSeeAnswer picks between two
 * modes. In answering mode a cell shows whether any item is checked. In review mode it shows
 * whether the checked items match the right ones. getView recomputes the isAnswer and isRight
 * fields for every cell it binds, so they only hold the state of the cell bound last.
 */
package com.wj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wj.bean.QuestionBean;
import com.wj.bean.QuestionItem;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class QuestionGridListAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionBean> list;
    private LayoutInflater inflater;
    /**
     * isAnswer and isRight are scratch flags reset and rewritten inside each getView call; 1 means
     * answered or wrong, 0 means unanswered or right.
     */
    private int isAnswer;
    /**
     * 1 selects review mode and 0 answering mode; any other value runs the answering checks but
     * picks the review colours with isRight left at 0.
     */
    private int isSeeAnswer;
    private int isRight;

    public QuestionGridListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Appends only beans not already in the list by equals, keeping arrival order, then refreshes
     * once even if nothing was added.
     */
    public void addData(List<QuestionBean> datas) {
        for (QuestionBean hotNews : datas) {
            if (!list.contains(hotNews)) {
                list.add(hotNews);
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        final QuestionBean qbeen = list.get(position);
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.item_question_grid, null);
            holder.textView = (TextView)convertView.findViewById(R.id.tv_question_number);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // Cells are numbered from 1, so position 0 shows "1".
        holder.textView.setText((position + 1) + "");
        isAnswer = 0;
        isRight = 0;
        ArrayList<QuestionItem> itemList = qbeen.getItems();
        for (int i = 0; i < itemList.size(); i++) {
            QuestionItem item = itemList.get(i);
            if(isSeeAnswer == 1){
                // Types above 1 are graded as multi-answer: the cell is wrong as soon as one item
                // is checked but not right, or right but not checked. For example, items (checked
                // 1, right 1) and (checked 0, right 1) set isRight to 1 at the second item.
                if(qbeen.getType() > 1){
                    if( (item.getChecked() == 0 && item.getIsRight() == 1) ||
                            (item.getChecked() == 1&& item.getIsRight() == 0)){
                        isRight = 1;
                        break;
                    }
                }else{
                    // The cell counts as right only if some checked item is also right. Each
                    // non-matching item sets isRight to 1, but the break keeps 0 once a match is
                    // found, and an empty item list also leaves 0.
                    if( item.getChecked() == 1 && item.getIsRight() == 1){
                        isRight = 0;
                        break;
                    }else{
                        isRight = 1;
                    }
                }
            }else{
                // In answering mode one checked item is enough to mark the cell answered.
                if (item.getChecked() == 1){
                    isAnswer = 1;
                    break;
                }
            }
        }

        // Both branches set background and text colour, so a recycled cell never keeps the
        // previous cell's look.
        if(isSeeAnswer == 0){
            holder.textView.setBackgroundResource(isAnswer == 1 ? R.drawable.bg_question_answered : R.drawable.bg_question_unanswered);
            holder.textView.setTextColor(Color.parseColor(isAnswer == 1 ? "#25cf8d" :"#969696"));
        }else{
            holder.textView.setBackgroundResource(isRight == 1 ? R.drawable.bg_question_wrong : R.drawable.bg_question_right);
            holder.textView.setTextColor(Color.parseColor(isRight == 1 ? "#ff4d4d" : "#00afff"));
        }
        return convertView;
    }

    public void setData(ArrayList<QuestionBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so cells already shown keep their colours until the next
     * refresh.
     */
    public void setIsSeeAnswer(int isSeeAnswer)
    {
        this.isSeeAnswer = isSeeAnswer;
    }

    class GridViewHolder {
        TextView textView;
    }
}
