/*
 * Keeps its own copy of the lecture hall folders and binds each to a grid cell held by
 * FolderHolder. setData replaces the list and addData appends a page to it, both redrawing the
 * whole grid. Each bound cell loads its picture through the shared ImageLoader and, when tapped,
 * passes its folder to whatever listener is set at that time.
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
import com.wj.bean.LectureHallFolderBean;

import java.util.ArrayList;
import java.util.List;

import res.R;

/**
 * The lecture hall's grid of course folders (kinds of course): a cell per folder with its picture
 * and name. A tap hands the folder to the OnItemClickListener.
 */
public class LectureHallGridAdapter extends RecyclerView.Adapter<LectureHallGridAdapter.FolderHolder> {

    public interface OnItemClickListener {
        void onItemClick(LectureHallFolderBean item);
    }

    private final Context context;
    /**
     * Owned here: setData and addData copy into it, so later changes to the caller's list do not
     * show.
     */
    private final List<LectureHallFolderBean> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public LectureHallGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<LectureHallFolderBean> list) {
        items.clear();
        // A null list clears the grid.
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(ArrayList<LectureHallFolderBean> list) {
        // A null page changes nothing and triggers no redraw.
        if (list != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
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
    public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.item_lecture_hall_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
        final LectureHallFolderBean item = items.get(position);
        holder.nameView.setText(item.getName());
        ImageLoader.getInstance().displayImage(TextUtil.getImageUrl(item.getThumb()), holder.thumbView,
                ImageOptionsUtil.defaultOptions());
        // The listener is read at tap time, so one set after binding still gets the tap, and with
        // none set the tap does nothing; the item is the one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final TextView nameView;

        /**
         * The views are looked up once per holder, not on each bind.
         */
        FolderHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.lecture_folder_thumb);
            nameView = (TextView) itemView.findViewById(R.id.lecture_folder_name);
        }
    }
}
