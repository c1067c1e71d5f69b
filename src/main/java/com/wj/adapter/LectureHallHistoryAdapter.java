/*
 * Keeps its own copy of the watched courses and binds each to a card held by CourseHolder: title,
 * a picture from the shared ImageLoader, and a tap handler that hands the course to the listener
 * set at tap time. The card's extra text view is hidden on every bind. Subclasses such as
 * LectureHallHottestAdapter reach the context and the items through the protected members and fill
 * that view after calling this bind.
 */
package com.wj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * The lecture hall's row of courses the user watched: a card per course with its picture and
 * title. A tap hands the course to the OnItemClickListener.
 */
public class LectureHallHistoryAdapter extends RecyclerView.Adapter<LectureHallHistoryAdapter.CourseHolder> {

    public interface OnItemClickListener {
        void onItemClick(HomeBean item);
    }

    protected final Context context;
    private final List<HomeBean> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public LectureHallHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HomeBean> list) {
        items.clear();
        // A null list clears the row; otherwise the items are copied, so later changes to the
        // caller's list do not show.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public CourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseHolder(LayoutInflater.from(context).inflate(R.layout.item_lecture_hall_course, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseHolder holder, int position) {
        final HomeBean item = items.get(position);
        holder.titleView.setText(item.getSubject());
        // Reset on each bind because holders are recycled: without it, a card that showed a
        // subclass's extra text would keep it for its next course.
        holder.extraView.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(TextUtil.getImageUrl(item.getThumb()), holder.thumbView,
                ImageOptionsUtil.defaultOptions());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Lets subclasses read the item bound at a position.
     */
    protected HomeBean getItem(int position) {
        return items.get(position);
    }

    static class CourseHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView titleView;
        final TextView extraView;

        /**
         * extraView is in every card's layout, but only subclasses fill it.
         */
        CourseHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.lecture_course_thumb);
            titleView = (TextView) itemView.findViewById(R.id.lecture_course_title);
            extraView = (TextView) itemView.findViewById(R.id.lecture_course_extra);
        }
    }
}
