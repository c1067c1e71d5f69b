/*
 * Spaces grid cells apart and paints the gaps. getItemOffsets reserves a strip of size pixels
 * under every cell, and to the right of every cell except the last of its row. onDraw fills those
 * same strips with paint before the children are drawn. Both use spanCount, so any layout manager
 * other than a grid counts as one column and gets only bottom lines.
 */
package com.wj.customview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin dividers between the cells of a grid (a RecyclerView with a GridLayoutManager): a line
 * right of every cell but the last of its row, and below every cell.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public GridDividerItemDecoration(Context context) {
        paint.setColor(0xFFE5E5E5);
        // The width is the density rounded, but at least one pixel: density 2.75 gives 3, and 0.4
        // rounds to 0 and is raised to 1.
        size = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    private static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The adapter position decides the column: with 3 spans, positions 2, 5 and 8 end their
        // rows because (position + 1) % 3 == 0.
        boolean lastColumn = (position + 1) % spanCount(parent) == 0;
        outRect.set(0, 0, lastColumn ? 0 : size, size);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int spanCount = spanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The bottom strip runs size past the right edge so it also fills the corner where the
            // right strip meets the strip below.
            canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight() + size, child.getBottom() + size, paint);
            // This is the same test as getItemOffsets, so a right strip is drawn only where space
            // was reserved for it.
            if ((position + 1) % spanCount != 0) {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
