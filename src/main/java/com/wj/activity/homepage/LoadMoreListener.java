/*
 * A pull-list callback: when the last row becomes visible, it posts a LoadMoreTask on the list
 * view to run 50 ms later. pageIndex holds the last page fetched online, and LoadMoreTask reads
 * and writes it through the static accessors.
 */
package com.wj.activity.homepage;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.customview.PullListView;

class LoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {
    private int pageIndex;

    final TodayWJActivity activity;

    LoadMoreListener(TodayWJActivity todayActivity) {
        this.activity = todayActivity;
        this.pageIndex = 1;
    }

    @Override
    public void onLastItemVisible() {
        PullListView listView = TodayWJActivity.getListView(this.activity);
       listView.postDelayed(new LoadMoreTask(this), 50L);
    }

    static int getPageIndex(LoadMoreListener listener) {
        return listener.pageIndex;
    }

    static void setPageIndex(LoadMoreListener listener, int pageIndex) {
        listener.pageIndex = pageIndex;
    }

}
