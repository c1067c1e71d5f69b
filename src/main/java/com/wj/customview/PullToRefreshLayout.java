/*
 * All the work happens in dispatchTouchEvent, before the children see the events. The state is
 * IDLE after a down and becomes PULL_DOWN or PULL_UP once the finger passes the touch slop with
 * the content at its top or bottom. A release far enough then makes it REFRESHING or LOADING.
 * While pulling, the content is moved by translationY to uncover the header or footer placed
 * behind it; while refreshing or loading, events pass straight through. The caller ends a load
 * with refreshComplete or loadMoreComplete, which show a result and reset half a second later, or
 * with setStopLoad(true), which resets at once.
 */
package com.wj.customview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Wraps one content view (a web page) so that it can be pulled: dragged down while its top shows,
 * the content uncovers a header and, released far enough, calls the RefreshCallback's onRefresh;
 * dragged up while its bottom shows (when load-more is on), it uncovers a footer and calls
 * onLoadMore. The header or footer stays until refreshComplete / loadMoreComplete (result 0 for
 * success) or setStopLoad(true). The VisibleListener hears when a header or footer comes into view
 * and when it is gone again.
 */
public class PullToRefreshLayout extends RelativeLayout {

    public interface RefreshCallback {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public interface VisibleListener {
        void setVisible(boolean visible);
    }

    public static final int SUCCEED = 0;
    /**
     * Any result other than SUCCEED, FAIL included, shows the failure text.
     */
    public static final int FAIL = 1;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    private final View content;
    private final TextView headerView;
    private final TextView footerView;
    private final boolean pullEnabled;
    /**
     * Minimum finger travel, in pixels, before a drag counts as a pull.
     */
    private final int touchSlop;
    /**
     * 60 dp in pixels. It is both the release threshold for the content offset and the height of
     * the header and footer, so content held at this offset uncovers exactly one hint.
     */
    private final int triggerDistance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RefreshCallback refreshCallback;
    private VisibleListener visibleListener;
    private boolean loadMoreEnabled;
    private int state = STATE_IDLE;
    /**
     * Y of the last ACTION_DOWN; during a pull, dy is always measured from it.
     */
    private float downY;
    /**
     * Current translation of the content: positive while pulling down, negative while pulling up,
     * 0 after a reset.
     */
    private float offset;

    public PullToRefreshLayout(Context context, View content, boolean pullEnabled) {
        super(context);
        this.content = content;
        this.pullEnabled = pullEnabled;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());

        FrameLayout frame = new FrameLayout(context);
        headerView = createHint(context);
        frame.addView(headerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                triggerDistance, Gravity.TOP));
        footerView = createHint(context);
        frame.addView(footerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                triggerDistance, Gravity.BOTTOM));
        // The content is added last so it draws over the header and footer and hides them until it
        // is moved.
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView createHint(Context context) {
        TextView hint = new TextView(context);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(Color.GRAY);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hint.setVisibility(View.INVISIBLE);
        return hint;
    }

    /**
     * Sets the callback; loadMore says whether pulling up calls onLoadMore.
     */
    public void setRefreshListener(RefreshCallback callback, boolean loadMore) {
        this.refreshCallback = callback;
        this.loadMoreEnabled = loadMore;
    }

    public void setVisibleListener(VisibleListener listener) {
        this.visibleListener = listener;
    }

    /**
     * With true, ends a refresh or load-more that is under way at once, as nothing is left to load.
     */
    public void setStopLoad(boolean stop) {
        if (stop && (state == STATE_REFRESHING || state == STATE_LOADING)) {
            // Only a refresh or load in progress is ended; in any other state the call does
            // nothing.
            reset();
        }
    }

    public void refreshComplete(int result) {
        if (state == STATE_REFRESHING) {
            // A call when no refresh is running, for example after setStopLoad already reset, does
            // nothing.
            finish(headerView, result);
        }
    }

    public void loadMoreComplete(int result) {
        if (state == STATE_LOADING) {
            finish(footerView, result);
        }
    }

    private void finish(TextView hint, int result) {
        hint.setText(result == SUCCEED ? "加载成功" : "加载失败");
        // The result text stays for 500 ms. The state remains REFRESHING or LOADING until then, so
        // touches keep passing straight through.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 500);
    }

    private void reset() {
        // Clears a pending reset from finish, so a setStopLoad during that delay does not trigger
        // a second reset later.
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        offset = 0;
        content.animate().translationY(0).setDuration(200).start();
        headerView.setVisibility(View.INVISIBLE);
        footerView.setVisibility(View.INVISIBLE);
        if (visibleListener != null) {
            visibleListener.setVisible(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With pulling off or no callback set, the layout behaves like a plain container.
        if (!pullEnabled || refreshCallback == null || state == STATE_REFRESHING || state == STATE_LOADING) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Each new gesture starts from idle, so a pull left over from a gesture that never
                // got an up or cancel is dropped.
                state = STATE_IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (state == STATE_IDLE) {
                    // canScrollVertically(-1) being false means the content is at its top; a pull
                    // down starts only there, and a pull up only when the content cannot scroll
                    // further down.
                    if (dy > touchSlop && !content.canScrollVertically(-1)) {
                        startPull(STATE_PULL_DOWN, headerView, "下拉加载");
                        // The children have already received the down and the early moves; a
                        // cancel ends their gesture so the page does not scroll or click along
                        // with the pull.
                        cancelChildTouch(event);
                    } else if (dy < -touchSlop && loadMoreEnabled && !content.canScrollVertically(1)) {
                        startPull(STATE_PULL_UP, footerView, "上拉加载");
                        cancelChildTouch(event);
                    }
                }
                if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
                    // The content moves half the finger distance. For example, with
                    // triggerDistance 180 px (60 dp at density 3), the finger must travel 360 px
                    // past the down point. The clamp stops a pull down from moving the content up
                    // when the finger returns above its start, and the reverse for a pull up.
                    offset = state == STATE_PULL_DOWN ? Math.max(0, dy / 2) : Math.min(0, dy / 2);
                    content.setTranslationY(offset);
                    boolean far = Math.abs(offset) >= triggerDistance;
                    (state == STATE_PULL_DOWN ? headerView : footerView).setText(far ? "释放立即加载"
                            : (state == STATE_PULL_DOWN ? "下拉加载" : "上拉加载"));
                    // Returning without calling super keeps these moves from the children.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_PULL_DOWN || state == STATE_PULL_UP) {
                    // The up or cancel that ends a pull is consumed, so the children, which
                    // already got a cancel, see nothing more.
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void startPull(int pullState, TextView hint, String text) {
        state = pullState;
        hint.setText(text);
        hint.setVisibility(View.VISIBLE);
        if (visibleListener != null) {
            visibleListener.setVisible(true);
        }
    }

    private void cancelChildTouch(MotionEvent event) {
        // A copy is sent so the caller's event stays unchanged, and the copy is recycled after
        // use.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void release() {
        // Released short of the trigger distance, the content slides back and no callback runs.
        if (Math.abs(offset) < triggerDistance) {
            reset();
            return;
        }
        // The content is held exactly triggerDistance away, leaving the header or footer, which is
        // that tall, fully visible while loading.
        float hold = state == STATE_PULL_DOWN ? triggerDistance : -triggerDistance;
        content.animate().translationY(hold).setDuration(150).start();
        if (state == STATE_PULL_DOWN) {
            state = STATE_REFRESHING;
            headerView.setText("正在加载...");
            // The state is set before the callback, so a refreshComplete called from inside
            // onRefresh is accepted.
            refreshCallback.onRefresh(this);
        } else {
            state = STATE_LOADING;
            footerView.setText("正在加载...");
            refreshCallback.onLoadMore(this);
        }
    }
}
