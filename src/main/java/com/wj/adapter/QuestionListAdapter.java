/*
 * Lists QuestionList entries as rows with a thumbnail loaded through the shared ImageLoader, a
 * title, a credit text and an answered-count line. Data arrives through addData, which skips
 * entries already present, or through setData, which swaps in the caller's list. getData hands
 * back the live backing list, so a caller that edits it sees the change after the next refresh.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.QuestionList;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import res.R;

public class QuestionListAdapter extends BaseAdapter {

    /**
     * Public type codes for callers; getView inflates the same row layout whatever getItemViewType
     * returns.
     */
    public static final int QUEST_NORMAL = 0;
    public static final int QEUST_MEAL = 1;
    private ImageLoader loader;
    private Context context;
    private ArrayList<QuestionList> list;
    private DisplayImageOptions options;
    private LayoutInflater inflater;

    public QuestionListAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        loader = ImageLoader.getInstance();
        options = ImageOptionsUtil.defaultOptions();
    }

    /**
     * Appends only entries not already present by equals, then refreshes once; an empty argument
     * still triggers a refresh.
     */
    public void addData(List<QuestionList> load_more_data) {
        for (QuestionList comment : load_more_data) {
            if (!list.contains(comment)) {
                list.add(comment);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }


    public ArrayList<QuestionList> getData() {
        return list;
    }


    public Object getItem(int i) {
        return list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ListViewHolder holder;
        int type = getItemViewType(i);
        final QuestionList questlist = list.get(i);
        // A row is inflated only when no recycled view is passed in, and its child views are
        // cached in a ListViewHolder tag so rebinding skips findViewById.
        if (view == null) {
            holder = new ListViewHolder();
            view = inflater.inflate(R.layout.item_question_list, null);
            holder.thumbView = (ImageView) view.findViewById(R.id.iv_question_thumb);
            holder.titleView = (TextView) view.findViewById(R.id.tv_question_title);
            holder.creditView = (TextView) view.findViewById(R.id.tv_question_credit);
            holder.countView = (TextView) view.findViewById(R.id.tv_question_count);
            view.setTag(holder);
        } else {
            holder = (ListViewHolder) view.getTag();
        }

        // A null entry leaves the recycled row showing whatever it displayed before.
        if (questlist != null) {
            // Thumb paths go through UrlUtil.resolve before loading, with the default image
            // options built in the constructor.
            loader.displayImage(UrlUtil.resolve(questlist.getThumb()), holder.thumbView, options);
            holder.titleView.setText(questlist.getTitle());
            holder.creditView.setText(questlist.getCreditNum());
            // The count is appended to a fixed label, so a count of 5 shows the label followed by
            // 5.
            holder.countView.setText("已答题数：" + questlist.getNumber());
        }
        return view;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later addData calls append into that
     * list.
     */
    public void setData(ArrayList<QuestionList> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ItemViewHolder {
        private ImageView thumbView;
        private TextView titleView;
        private TextView creditView;
    }

    class ListViewHolder {
        ImageView thumbView;
        TextView titleView;
        TextView creditView;
        TextView countView;
    }
}
