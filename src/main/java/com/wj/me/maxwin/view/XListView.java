/*
 * onTouchEvent follows raw vertical finger movement through lastY. Moves at the top of the list
 * resize the header, and releasing then either starts a refresh or closes the header. An upward
 * move past the end, or a tap on the footer, goes through startLoadMore. The refreshing and
 * loading flags block a second start until stopRefresh or stopLoadMore clears them, and each start
 * calls the listener only if one is set.
 */
package com.wj.me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and, once enabled, a "load more" footer. Pulling the list down at
 * its top uncovers a header; released far enough it calls the IXListViewListener's onRefresh and
 * stays until stopRefresh. The footer calls onLoadMore when tapped or pulled up at the end of the
 * list, and shows "loading" until stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this value before the header grows. A 108 px drag therefore
     * opens the header by 60 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final TextView headerText;
    private final TextView footerText;
    /**
     * 60 dp converted to pixels. It is both the header height that triggers a refresh and the
     * footer's fixed height.
     */
    private final int triggerHeight;
    private IXListViewListener listener;
    /**
     * -1 marks that no gesture is being tracked; it is reset on every action other than down and
     * move.
     */
    private float lastY = -1;
    private int headerHeight;
    private boolean refreshing;
    private boolean loading;
    private boolean pullLoadEnable;
    private boolean footerAdded;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        LinearLayout header = new LinearLayout(context);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerText = createText(context);
        // The text starts at height 0, so the header takes no space until it is pulled.
        header.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header never counts as a list item click.
        addHeaderView(header, null, false);

        footerText = createText(context);
        footerText.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, triggerHeight));
        footerText.setText("查看更多");
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    private static TextView createText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or removes the "load more" footer.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // footerAdded stops the footer from being added twice or removed when it is absent.
        if (enable && !footerAdded) {
            addFooterView(footerText, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footerText);
            footerAdded = false;
        }
    }

    /**
     * Ends a refresh: the header closes.
     */
    public void stopRefresh() {
        refreshing = false;
        // refreshing is cleared first so that setHeaderHeight updates the prompt text again
        // instead of keeping the "refreshing" text.
        setHeaderHeight(0);
    }

    /**
     * Ends a load-more: the footer offers to load more again.
     */
    public void stopLoadMore() {
        loading = false;
        footerText.setText("查看更多");
    }

    private void setHeaderHeight(int height) {
        // Clamped at 0, so pulling back up past the closed position never gives a negative height.
        headerHeight = Math.max(0, height);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        params.height = headerHeight;
        headerText.setLayoutParams(params);
        // While a refresh runs, the text set when it started is kept. Otherwise the text switches
        // to the release prompt once the header reaches triggerHeight, and to the pull prompt
        // below it.
        if (!refreshing) {
            headerText.setText(headerHeight >= triggerHeight ? "松开刷新数据" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        // Prevents repeated moves or taps from calling onLoadMore again while a load runs, and
        // ignores taps once loading is disabled.
        if (loading || !pullLoadEnable) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when no DOWN was seen here, so the first move gives a delta of 0 instead of
        // a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header resizes when pulling down at the top, or while it is open even if the
                // finger moves up. setSelection(0) keeps the list pinned, and returning true
                // consumes the move so the list does not also scroll.
                if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (headerHeight + deltaY / OFFSET_RADIO));
                    setSelection(0);
                    return true;
                }
                // A load starts only on an upward move when the last item is visible and the list
                // cannot scroll any further down.
                if (pullLoadEnable && deltaY < 0 && getLastVisiblePosition() == getCount() - 1
                        && !canScrollVertically(1)) {
                    startLoadMore();
                }
                break;
            default:
                // Covers up, cancel and every other action: tracking ends and the header's fate is
                // decided.
                lastY = -1;
                if (!refreshing && headerHeight > 0) {
                    // A header at 70 px with a 60 px trigger snaps to 60 px and refreshes, while
                    // one at 40 px simply closes.
                    if (headerHeight >= triggerHeight) {
                        refreshing = true;
                        setHeaderHeight(triggerHeight);
                        headerText.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event not consumed above reaches ListView, which keeps normal scrolling and item
        // clicks.
        return super.onTouchEvent(ev);
    }
}
