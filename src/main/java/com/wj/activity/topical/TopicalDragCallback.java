/*
 * Drives ItemTouchHelper drag-and-drop for a grid of entries held in two parallel lists, items and
 * labels, which are swapped and removed together so that index i in one matches index i in the
 * other. A move swaps both lists and tells the adapter. While a dragged child is drawn, its
 * vertical offset is compared with a threshold derived from the container height. Crossing it is
 * reported to a DragStateListener, and while dragging the entry is removed and state is reset
 * through E. The listener is set with F and the height with setContainerHeight; with no listener,
 * onChildDraw skips the threshold check.
 */
package com.wj.activity.topical;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import display.DensityUtil;

import com.wj.adapter.ImageStripAdapter;

import java.util.Collections;
import java.util.List;

/**
 *
 * 专题模板拖动回调
 */
public class TopicalDragCallback extends ItemTouchHelper.Callback {


    private boolean dragging = false;
    /**
     * Stays 0 until setContainerHeight is called.
     */
    private int viewHeight;
    private DragStateListener stateListener;
    List<String> items;
    ImageStripAdapter adapter;

    private int topOffset;
    private int bottomOffset;
    List<String> labels;

    public TopicalDragCallback(Context context, ImageStripAdapter adapter, List<String> items, List<String> labels)
    {
        this.items = items;
        this.adapter = adapter;
        // Pixel offsets converted from 50dp and 80dp; both are subtracted in the threshold test in
        // onChildDraw.
        this.topOffset = DensityUtil.dip2px(context, 50.0F);
        this.bottomOffset = DensityUtil.dip2px(context, 80.0F);
        this.labels = labels;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // The helper does not start a drag on long press; a drag begins only through the owning
        // ItemTouchHelper's startDrag.
        return false;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy)
    {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    /**
     * 支持九宫格拖动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        int dragFlags = 0;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // 上、下、左、右
            dragFlags = 15;
        }
        // Swiping is off, which is why onSwiped does nothing.
        int swipeFlags = 0;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 长按触发拖动事件
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
    {
        // 2: 拖动状态
        if (2 == actionState) {
            // The flag is cleared only in E; returning to the idle state does not reset it here.
            dragging = true;
            if (stateListener != null) {
                stateListener.onDraggingChanged(true);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 移动子项
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder)
    {

        if(items == null)
            return false;

        int from = srcHolder.getAdapterPosition();
        int to = targetHolder.getAdapterPosition();

        // The last position can neither move nor be a drop target, so the last entry stays last;
        // with 5 items, any move touching position 4 is refused.
        if(from == items.size()-1 || to == items.size()-1)
            return false;

        // Both lists are swapped at the same indices so they stay aligned; notifyItemMoved then
        // lets the adapter animate the change.
        Collections.swap(items,from,to);
        Collections.swap(labels,from,to);
        adapter.notifyItemMoved(from,to);

        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive)
    {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (stateListener == null) {
            return;
        }
        // Threshold = container height minus the item's bottom minus both offsets; with viewHeight
        // 1000, bottom 400, topOffset 150 and bottomOffset 240 it is 210, so a dY of 210 or more
        // counts as over.
        if (dY >= viewHeight - viewHolder.itemView.getBottom() - topOffset - bottomOffset) {
            stateListener.onOverThresholdChanged(true);
            // 根据dragging 标识来确定 是否删除位置子项
            if (dragging) {
                // The view is hidden and its entry dropped from both lists and the adapter; E then
                // clears dragging, so later draws in the same drag only report the threshold and
                // remove nothing more.
                viewHolder.itemView.setVisibility(View.INVISIBLE);
                items.remove(viewHolder.getAdapterPosition());
                labels.remove(viewHolder.getAdapterPosition());
                adapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                E();
                return;
            }
        } else {
            stateListener.onOverThresholdChanged(false);
        }

    }




    /**
     * Tells the listener, if one is set, that dragging and over-threshold have both ended, then
     * clears the flag; it runs after a removal and can also be called from outside.
     */
    public void E() {
        if(stateListener != null)
        {
            stateListener.onDraggingChanged(false);
            stateListener.onOverThresholdChanged(false);
        }
        this.dragging = false;
    }

    /**
     * Replaces any earlier listener; null turns off the threshold checks in onChildDraw.
     */
    public void F(DragStateListener listener) {
        stateListener = listener;
    }

    public void setContainerHeight(int height) {
        viewHeight = height;
    }

    public static interface DragStateListener {
        void onOverThresholdChanged(boolean flag);
        void onDraggingChanged(boolean flag);
    }
}
