/*
 * The footer is one LinearLayout added once to the inner ListView; it holds loadingRow, noMoreRow
 * and stateView, and the public methods only switch their visibility. Callers drive it load by
 * load: showLoadingMore when a next page starts, then finishLoading, showNoMoreData or
 * onLoadMoreComplete. finishLoading(true) picks the empty or offline state from NetworkUtil. The
 * adapter is watched through a DataSetObserver so that stateView hides as soon as rows exist.
 * showNoNetView(anchor) instead shows a one-second tip PopupWindow when rows are already on
 * screen.
 */
package com.wj.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramerel.util.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list with a footer below the rows. The footer shows, one at a time, the
 * "loading more" row, the "no more data" row, or a state view filling the list: "no data" or
 * "no network" (the latter clickable, calling the listener set with setOnNoNetViewClickListener).
 * The state view hides itself as soon as the adapter holds rows again.
 */
public class PullListView extends PullToRefreshListView {

    /**
     * How long, in milliseconds, the offline tip stays up after the last showNoNetView(anchor)
     * call.
     */
    private static final int TIP_DURATION = 1000;

    private LinearLayout loadingRow;
    private TextView noMoreRow;
    private TextView stateView;
    private ListAdapter adapter;
    private View.OnClickListener noNetClickListener;
    private PopupWindow tipWindow;
    /**
     * A main-looper handler, so the tip's timed dismissal runs on the UI thread; its callbacks are
     * also cleared on detach.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The observer only hides stateView and never shows it, so an adapter emptied later keeps
     * whatever footer state is set until a show method runs.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (adapter != null && adapter.getCount() > 0) {
                stateView.setVisibility(View.GONE);
            }
        }
    };

    public PullListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    private void initFooter(Context context) {
        // getRefreshableView returns the ListView inside the pull-to-refresh wrapper; that is
        // where the footer is attached.
        ListView listView = getRefreshableView();
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = dp(context, 12);
        loadingRow = new LinearLayout(context);
        loadingRow.setOrientation(LinearLayout.HORIZONTAL);
        loadingRow.setGravity(Gravity.CENTER);
        loadingRow.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        int size = dp(context, 20);
        loadingRow.addView(progressBar, new LinearLayout.LayoutParams(size, size));
        TextView loadingText = createText(context, "正在加载...");
        loadingText.setPadding(dp(context, 8), 0, 0, 0);
        loadingRow.addView(loadingText);
        // All three footer children start hidden, so a new list shows no footer content.
        loadingRow.setVisibility(View.GONE);
        footer.addView(loadingRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        noMoreRow = createText(context, "没有更多数据了");
        noMoreRow.setPadding(padding, padding, padding, padding);
        noMoreRow.setVisibility(View.GONE);
        footer.addView(noMoreRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        stateView = createText(context, "");
        // 240 dp is only a starting height; showState raises it to the list's measured height once
        // that is known.
        stateView.setMinHeight(dp(context, 240));
        stateView.setVisibility(View.GONE);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the no-network state reloads; the empty state has no click.
                if (stateView.isClickable() && noNetClickListener != null) {
                    // The state view is hidden before the listener runs, so the retry does not
                    // leave the offline text over the new load.
                    stateView.setVisibility(View.GONE);
                    noNetClickListener.onClick(v);
                }
            }
        });
        footer.addView(stateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Passing false for isSelectable keeps the footer from being selected or clicked as a list
        // item; its own views still take taps.
        listView.addFooterView(footer, null, false);
    }

    private static TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.GRAY);
        textView.setText(text);
        return textView;
    }

    /**
     * The result is truncated to an int; for example, 12 dp at density 2.75 gives 33 px.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter first means a replaced adapter no longer drives stateView.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter);
        // Runs the observer once by hand, so an adapter that already holds rows hides stateView at
        // once, without waiting for a change notice.
        dataObserver.onChanged();
    }

    private boolean hasRows() {
        return adapter != null && adapter.getCount() > 0;
    }

    /**
     * Shows the "loading more" row at the end of the list.
     */
    public void showLoadingMore() {
        noMoreRow.setVisibility(View.GONE);
        loadingRow.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the "loading more" row once a next-page load has ended.
     */
    public void onLoadMoreComplete() {
        // Leaves noMoreRow as it is.
        loadingRow.setVisibility(View.GONE);
    }

    /**
     * Ends a load, first page or next: both indicators stop, and a list left empty shows the
     * "no data" state, or the "no network" state when the device is offline.
     */
    public void finishLoading(boolean empty) {
        // onRefreshComplete is the pull-to-refresh library's call that closes the pull header.
        onRefreshComplete();
        onLoadMoreComplete();
        // With empty false nothing else changes, and a state view shown earlier stays until the
        // observer sees rows.
        if (empty) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                showEmptyView();
            } else {
                showNoNetView();
            }
        }
    }

    /**
     * Ends a next-page load that brought nothing: the footer says there is no more data.
     */
    public void showNoMoreData() {
        loadingRow.setVisibility(View.GONE);
        noMoreRow.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the "no data" state in place of the rows while the list is empty.
     */
    public void showEmptyView() {
        showState("暂无数据", false);
    }

    /**
     * Shows the "no network" state in place of the rows while the list is empty; a tap on it calls
     * the listener set with setOnNoNetViewClickListener.
     */
    public void showNoNetView() {
        showState("网络不给力，点击重新加载", true);
    }

    /**
     * With no rows, shows the "no network" state; with rows, keeps them and shows a short
     * "no network" tip just below the anchor (a title bar or a search bar).
     */
    public void showNoNetView(View anchor) {
        // Falls back to the full-list state when there are no rows, or when the anchor has no
        // window token (not attached to a window), since a popup cannot be placed against such a
        // view.
        if (!hasRows() || anchor == null || anchor.getWindowToken() == null) {
            showNoNetView();
            return;
        }
        loadingRow.setVisibility(View.GONE);
        // The tip popup is built once and reused on later calls.
        if (tipWindow == null) {
            TextView tip = createText(getContext(), "网络不给力，请稍后重试");
            tip.setTextColor(Color.WHITE);
            tip.setPadding(0, dp(getContext(), 8), 0, dp(getContext(), 8));
            tipWindow = new PopupWindow(tip, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tipWindow.setBackgroundDrawable(new ColorDrawable(0xCC333333));
            tipWindow.setOutsideTouchable(true);
        }
        // An already showing tip is not shown again; only its timer restarts.
        if (!tipWindow.isShowing()) {
            tipWindow.showAsDropDown(anchor);
        }
        // Clearing all pending callbacks restarts the timer, so repeated calls keep the tip up
        // until one second after the last one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tipWindow != null && tipWindow.isShowing()) {
                    tipWindow.dismiss();
                }
            }
        }, TIP_DURATION);
    }

    public void setOnNoNetViewClickListener(View.OnClickListener listener) {
        this.noNetClickListener = listener;
    }

    private void showState(String text, boolean clickable) {
        loadingRow.setVisibility(View.GONE);
        noMoreRow.setVisibility(View.GONE);
        // With rows present, the state view stays hidden whatever was asked; the footer indicators
        // are still cleared above.
        if (hasRows()) {
            stateView.setVisibility(View.GONE);
            return;
        }
        stateView.setText(text);
        stateView.setClickable(clickable);
        // Before the first layout the height is 0, and the 240 dp minimum set in initFooter is
        // kept.
        int height = getRefreshableView().getHeight();
        if (height > 0) {
            stateView.setMinHeight(height);
        }
        stateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending dismissal and closes the tip, so nothing is left on screen or queued
        // once the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
