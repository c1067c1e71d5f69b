/*
 * Shows a paged list of home items, with cached JSON as a fallback. initPage shows cached page 1
 * and then fetches it when online; when offline it falls back to the in-memory list, then to
 * cached page 1, then to a no-network view. fetchHomeList runs UrlFetchTask, and on success parses
 * the result, passes it to onHomePage and caches the raw JSON under its URL. Pull-to-refresh and
 * the no-network view reload page 1. LoadMoreListener and LoadMoreTask fetch later pages through
 * the static accessors. The loading flag prevents overlapping fetches and is cleared only by
 * finishLoading.
 */
package com.wj.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.post.SelectForumActivity;
import com.wj.adapter.HomeAdapter;
import com.wj.bean.HomeBean;
import com.wj.customview.PullListView;
import com.wj.interfac.HomePageListener;
import com.wj.interfac.BeginSuccessListener;
import com.wj.service.NoticeService;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.CacheManager;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import res.R;
import app.net.ApiUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TodayWJActivity extends BaseActivity implements HomePageListener, View.OnClickListener {
    private Activity activity;

    private HomeAdapter adapter;

    private ArrayList<HomeBean> homeList;

    private PullListView listView;

    private Button refreshButton;

    /**
     * Set to true before each fetch started by reloadFirstPage or LoadMoreTask, and cleared only
     * in finishLoading.
     */
    private boolean loading;

    /**
     * The last page requested; page n is fetched and cached under todayUrl + n.
     */
    private int page;

    private boolean mayHaveMore = true;

    /**
     * These package-level accessors let LoadMoreListener and LoadMoreTask read and change this
     * activity's private state.
     */
    static boolean isLoading(TodayWJActivity todayActivity) {
        return todayActivity.loading;
    }

    static PullListView getListView(TodayWJActivity todayActivity) {
        return todayActivity.listView;
    }

    static int getPage(TodayWJActivity todayActivity) {
        return todayActivity.page;
    }

    static void setLoading(TodayWJActivity todayActivity, boolean loading) {
        todayActivity.loading = loading;
    }

    static void setPage(TodayWJActivity todayActivity, int page) {
        todayActivity.page = page;
    }

    static void fetchPageFor(TodayWJActivity todayActivity, String url, int action) {
        todayActivity.fetchHomeList(url, action);
    }

    static Activity getActivity(TodayWJActivity todayActivity) {
        return todayActivity.activity;
    }

    /**
     * 请求列表数据，成功后显示并按url缓存
     */
    private void fetchHomeList(final String url, final int action) {
        new UrlFetchTask(activity, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                // Views are only touched while contentReady holds. When it does not, loading is not
                // reset here.
                if (contentReady) {
                    finishLoading();
                    showPopupTip(titleView, R.layout.no_network_tip, 1000);
                }
            }

            @Override
            public void onSuccess(String result) {
                // The news count is cleared on every successful response, even when the result is
                // not shown.
                NoticeService.setTodayNewsCount(0);
                if (contentReady) {
                    ArrayList<HomeBean> list = JsonParser2.parseHomeList(result);
                    onHomePage(list, action);
                    // The cache key is the full request URL, which is the same key initPage and
                    // LoadMoreTask use to read pages back.
                    CacheManager.getByDir(activity.getCacheDir()).put(url, result);
                }
            }
        }).execute(new String[]{url});
    }

    @Override
    protected void onRightClicked() {
        ActionLogger.log(TodayWJActivity.this, ActionLogger.getInstance().getEventName());

        Intent intent = new Intent();
        // Without a stored auth value, the login screen opens with changeAccount "0"; otherwise
        // the forum selection screen opens.
        if (UrlUtil.isEmpty(UserSession.getAuth())) {
            intent.setClass(activity, LoginActivity.class);
            intent.putExtra("changeAccount", "0");
        } else {
            intent.setClass(TodayWJActivity.this, SelectForumActivity.class);
        }
        startActivity(intent);
        activity.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }

    @Override
    protected void initPage() {
        if (NetworkUtil.isConnected(activityContext)) {
            File file = new File(activity.getCacheDir() + "");
            // Cached page 1 is shown straight away, and the fetch below then replaces it, because
            // action 0 clears the list first.
            if (file.list().length > 1) {
                String cacheData = CacheManager.getByDir(activity.getCacheDir()).getAsString(ApiUrls.todayUrl + "1");
                if (!TextUtils.isEmpty(cacheData)) {
                    ArrayList<HomeBean> list = JsonParser2.parseHomeList(cacheData);
                    onHomePage(list, 0);
                }

            }
            // The wait dialog is dismissed by finishLoading once a result or a failure arrives.
            showWaitDialog();
            fetchHomeList(ApiUrls.todayUrl + "1", 0);
        } else {
            // When offline with items already loaded, the existing list is bound again without
            // reading the cache.
            if (homeList.size() > 0) {
                adapter.setData(homeList);
            } else {
                String cacheData = CacheManager.getByDir(activity.getCacheDir()).getAsString(ApiUrls.todayUrl + "1");
                if (!TextUtils.isEmpty(cacheData)) {
                    ArrayList<HomeBean> list = JsonParser2.parseHomeList(cacheData);
                    onHomePage(list, 0);
                } else {
                    // With no network and no cached first page, the no-network view appears;
                    // tapping it calls reloadFirstPage.
                    listView.showNoNetView();
                }
            }
        }
    }

    /**
     * Completes both the load-more footer and the pull refresh, so it suits either kind of fetch.
     */
    public void finishLoading() {
        listView.onLoadMoreComplete();
        listView.onRefreshComplete();
        dismissWaitDialog();
        loading = false;
    }

    public void reloadFirstPage() {
        if (NetworkUtil.isConnected(activityContext)) {
            // A refresh that comes in while another fetch is running is dropped, not queued.
            if (!loading) {
                this.loading = true;
                page = 1;

                fetchHomeList(ApiUrls.todayUrl + "1", 0);
            }
        } else {
            showPopupTip(titleView, R.layout.no_network_tip, 1000);
            finishLoading();
        }
    }

    @Override
    public void initViews() {
        this.loading = false;
        page = 1;
        // fetchHomeList and the cache lookups use this field, so initViews must run before any
        // fetch.
        activity = this;
        homeList = new ArrayList<HomeBean>();
        adapter = new HomeAdapter(activity);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        refreshButton.setOnClickListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reloadFirstPage();
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The reload is deferred 50 ms, the same delay LoadMoreListener uses for loading
                // more.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadFirstPage();
                    }
                }, 50);

            }
        });
listView.setOnLastItemVisibleListener(new LoadMoreListener(this));

        adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int postion, HomeBean bean) {
                String tid = bean.getTid();
                // An empty tid or "0" opens the item's web URL; otherwise the post detail opens
                // using its tid and fid.
                if (TextUtils.isEmpty(tid) || "0".equals(tid)) {//如果帖子id为空，打开网页
                    openWebUrl(bean.getUrl());
                } else {//打开帖子详情
                    openDetailByIdAndFid(tid, bean.getFid());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        if (vid == R.id.refresh_today) {
            if (NetworkUtil.isConnected(activityContext)) {
                // The page is reset only when online; offline, initPage shows data without
                // changing the page.
                page = 1;
            }
            initPage();
        } else if (vid == R.id.title_left_btn) {
            finish();
        }

        // The base class receives every click, including the ones handled above.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "精华帖", false, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_wj);
    }

    @Override
    public void onHomePage(List<HomeBean> list, int action) {
        // A null or empty list leaves the current items unchanged.
        if (list != null && list.size() > 0) {
            if(mayHaveMore&&list.size()>10) {
                mayHaveMore=false;
            }
            // Action 0 replaces the list and any other action appends. For example, a first page
            // of 10 items followed by an action 2 page of 10 gives 20 rows.
            if (action == 0) {
                homeList.clear();
            }

            homeList.addAll(list);
            adapter.setData(homeList);

        }
        // The empty view appears only when nothing has been loaded at all.
        if (homeList.size() == 0) {
            listView.showEmptyView();
        }
        // Called on every path, so the loading flag and both spinners are always reset after a
        // result.
        finishLoading();
    }

    @Override
    public void setListeners() {
        // Looks up the list and refresh button that initViews and initData use, so it must run
        // before them.
        findViewById(R.id.convert_layout).setVisibility(View.GONE);
        listView = (PullListView) findViewById(R.id.today_hot_Listview);
        refreshButton = (Button) findViewById(R.id.refresh_today);
        findViewById(R.id.title_bar_common).setBackgroundResource(R.drawable.today_title_image_bg_shape);
    }

}
