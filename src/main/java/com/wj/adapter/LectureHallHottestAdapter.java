/*
 * Reuses the course cards of LectureHallHistoryAdapter and, after the base bind has hidden the
 * extra line, shows the course's view count in it.
 */
package com.wj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.wj.bean.HomeBean;

/**
 * The lecture hall's row of most watched courses: the course cards of LectureHallHistoryAdapter,
 * each also showing how many times the course was viewed.
 */
public class LectureHallHottestAdapter extends LectureHallHistoryAdapter {

    public LectureHallHottestAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        HomeBean item = getItem(position);
        // An empty or null count leaves the line hidden; a count of 1200 shows as 1200 followed by
        // the views suffix.
        if (!TextUtils.isEmpty(item.getViews())) {
            holder.extraView.setText(item.getViews() + "次观看");
            holder.extraView.setVisibility(View.VISIBLE);
        }
    }
}
