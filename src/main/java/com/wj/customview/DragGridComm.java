/*
 * Drag state is held in dragPosition, dragBitmap and the touch fields. onInterceptTouchEvent
 * records where the press began, and the long-click listener turns that press into a drag through
 * startDrag. onTouchEvent then exchanges adapter items as the finger crosses cells, and
 * dispatchDraw paints the lifted snapshot under the finger. The two static flags are shared by
 * every instance and read by other classes; reordering works only with a DgUserForumAdapter.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.wj.adapter.DgUserForumAdapter;
import com.wj.interfac.NewForumListener;

/**
 * Grid of the user's forum boards whose order is changed by dragging: a long press on a board (in
 * board-customising mode, commMode) lifts it and shows the delete marks; moving the finger moves it
 * across the grid; on release the new order goes to the listener set with setCommSaveListener.
 */
public class DragGridComm extends GridView {

    /** Boards can be dragged only while this is true. */
    public static boolean commMode;
    /** Set once a drag started: the adapter then shows each board's delete mark. */
    public static boolean showDeleteMark;

    private NewForumListener commSaveListener;
    /**
     * INVALID_POSITION means no drag is running, and onTouchEvent then leaves all handling to
     * GridView.
     */
    private int dragPosition = INVALID_POSITION;
    private Bitmap dragBitmap;
    private int touchX;
    private int touchY;
    /**
     * Distance from the pressed cell's top-left corner to the finger, so the snapshot keeps the
     * same grip as it moves.
     */
    private int offsetX;
    private int offsetY;
    private final Paint dragPaint = new Paint();

    public DragGridComm(Context context) {
        this(context, null);
    }

    public DragGridComm(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 200 out of 255 makes the lifted board slightly see-through.
        dragPaint.setAlpha(200);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                return startDrag(view, position);
            }
        });
    }

    public void setCommSaveListener(NewForumListener listener) {
        this.commSaveListener = listener;
    }

    private DgUserForumAdapter forumAdapter() {
        return getAdapter() instanceof DgUserForumAdapter ? (DgUserForumAdapter) getAdapter() : null;
    }

    private boolean startDrag(View view, int position) {
        DgUserForumAdapter adapter = forumAdapter();
        // Refuses the drag outside commMode, without a DgUserForumAdapter or forum list, and for
        // positions at or past the end of the list.
        if (!commMode || adapter == null || adapter.getForumLst() == null
                || position >= adapter.getForumLst().size()) {
            return false;
        }
        showDeleteMark = true;
        dragPosition = position;
        // A cell that has not been laid out has no size to copy, so the drag runs without a
        // snapshot.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(dragBitmap));
        }
        // touchX and touchY still hold the press point recorded in onInterceptTouchEvent. For
        // example, a press at (130, 70) in a cell whose left and top are (100, 40) gives offsets
        // (30, 30).
        offsetX = touchX - view.getLeft();
        offsetY = touchY - view.getTop();
        adapter.setShowDropItem(false);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the press point for startDrag, which runs from the long-click listener and
        // receives no motion event of its own.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        // Outside a drag the grid scrolls and clicks as usual.
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        DgUserForumAdapter adapter = forumAdapter();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each time the finger enters another board's cell, the adapter exchanges the two
                // positions and the drag continues from the new one; moving from 0 across 1 to 2
                // calls exchange(0, 1) and then exchange(1, 2).
                int target = pointToPosition(touchX, touchY);
                if (adapter != null && target != INVALID_POSITION && target != dragPosition
                        && target < adapter.getForumLst().size()) {
                    adapter.exchange(dragPosition, target);
                    dragPosition = target;
                }
                // Redraws on every move so the snapshot follows the finger.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag the same way as release, and the current order is still
                // handed to the listener.
                dragPosition = INVALID_POSITION;
                dragBitmap = null;
                if (adapter != null) {
                    adapter.setShowDropItem(true);
                    adapter.notifyDataSetChanged();
                    if (commSaveListener != null) {
                        commSaveListener.onNewForumsLoaded(adapter.getForumLst());
                    }
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children, so the snapshot sits above the grid, held at the same
            // point as when it was pressed.
            canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
        }
    }
}
