package com.wj.activity.homepage;

import android.app.Activity;
import android.text.TextUtils;

import com.wj.bean.HomeBean;
import com.wj.customview.PullListView;
import com.bramerel.util.CacheManager;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import res.R;
import app.net.ApiUrls;

import java.io.File;
import java.util.ArrayList;

 /**
  * Loads the next page of TodayWJActivity's list. When online and not already loading, it shows
  * the load-more footer, sets the loading flag, increments the page and fetches todayUrl plus that
  * page with action 2, which appends. When offline, it reads the next page from the cache
  * directory instead.
  */
 class LoadMoreTask implements Runnable {
    final LoadMoreListener listener;
     LoadMoreTask(LoadMoreListener listener) {
        this.listener =  listener;
    }

    @Override
    public void run() {
        boolean connected = NetworkUtil.isConnected(this.listener.activity.activityContext);
        if (connected) {
            boolean loading = TodayWJActivity.isLoading(this.listener.activity);
            if (!loading) {
                PullListView listView = TodayWJActivity.getListView(this.listener.activity);
               listView.showLoadingMore();
                // The flag is set before the fetch so a second trigger is ignored until
                // finishLoading clears it.
                TodayWJActivity.setLoading(this.listener.activity, true);
                TodayWJActivity.setPage(this.listener.activity, TodayWJActivity.getPage(this.listener.activity) + 1);
                TodayWJActivity.fetchPageFor(this.listener.activity, ApiUrls.todayUrl + TodayWJActivity.getPage(this.listener.activity), 2);
                // For example, if page was 2, todayUrl + "3" is requested and pageIndex becomes 3.
                LoadMoreListener.setPageIndex(this.listener, TodayWJActivity.getPage(this.listener.activity));
            }
        } else {
            Activity activity = TodayWJActivity.getActivity(this.listener.activity);
            File file = new File("" + activity.getCacheDir());
            // More than one entry in the cache directory counts as having cached pages. With one
            // or none, a no-network tip is shown and loading ends.
            if (file.list().length > 1) {
                TodayWJActivity.setPage(this.listener.activity, TodayWJActivity.getPage(this.listener.activity) + 1);
               CacheManager cacheManager = CacheManager.getByDir(TodayWJActivity.getActivity(this.listener.activity).getCacheDir());

                String cacheData = cacheManager.getAsString(ApiUrls.todayUrl + TodayWJActivity.getPage(this.listener.activity));
                if (!TextUtils.isEmpty(cacheData)) {
                    ArrayList<HomeBean> list = JsonParser2.parseHomeList(cacheData);
                   // Action 2 makes onHomePage append these items instead of replacing the list.
                   this.listener.activity.onHomePage(list, 2);
                } else if (TextUtils.isEmpty(cacheData)) {
                    // 缓存中没有下一页时退回到最后一次联网加载的页码
                  TodayWJActivity.setPage(this.listener.activity, LoadMoreListener.getPageIndex(this.listener));
                }
            } else {
                TodayWJActivity todayActivity = this.listener.activity;
               todayActivity.showPopupTip(todayActivity.titleView, R.layout.no_network_tip, 1000);
                todayActivity.finishLoading();
            }
        }

    }

}
