/*
 * Lists medals page by page in a pull-to-refresh list. initPage fetches medalsUrl with a page
 * number, and onMedalJsonLoaded parses the reply and hands it to onMedalsLoaded. onMedalsLoaded
 * replaces the list for page 1 and appends later pages, then onLoadFinished ends the indicators
 * and clears loading. Scrolling, refreshing and the no-network view all reload through initPage
 * and share loading, page and hasMore.
 */
package com.wj.activity.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.bean.MedalBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.util.List;

public class MedalActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private PullListView listView;

    private MedalAdapter adapter;

    private boolean loading;

    private int page;

    private static final int FIRST_PAGE = 1;

    /**
     * Page 1 also ends the wait dialog and the refresh indicator; every load ends the load-more
     * footer and clears loading.
     */
    public void onLoadFinished() {
        if (page == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    /**
     * Updates only while activityContext is set; an empty list sets hasMore to false, so the next
     * scroll asks for the same page again.
     */
    public void onMedalsLoaded(List<MedalBean> beans) {
        if (activityContext != null) {
            if (beans.size() > 0) {
                if (page == FIRST_PAGE) {
                    adapter.setData(beans);
                } else {
                    adapter.addData(beans);
                }
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    /**
     * Parses the reply into beans and applies them before ending the loading state; initPage's
     * onSuccess is its only caller here.
     */
    public void onMedalJsonLoaded(String json) {
        List<MedalBean> beans = JsonParser2.parseMedalList(json);
        onMedalsLoaded(beans);
        onLoadFinished();
    }

    private boolean hasMore;

    @Override
    public void initPage() {
        // Returns while a request is running; the wait dialog shows only for page 1 with an empty
        // adapter.
        if (loading) {
            return;
        }
        if (page == FIRST_PAGE && adapter.getCount() == 0) {
            showWaitDialog();
        }
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            loading = true;
            new UrlFetchTask(activityContext, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    // onBegin counts as a failure: loading ends, paging stops and the no-network
                    // view appears.
                    onLoadFinished();
                    hasMore = false;
                    listView.showNoNetView(titleView);
                }

                @Override
                public void onSuccess(String result) {
                    onMedalJsonLoaded(result);
                }
            }).execute(ApiUrls.medalsUrl + "&page=" + page);
        } else {
            onLoadFinished();
            // The page asked for offline is asked for again on the next scroll.
            if (page > FIRST_PAGE) {
                page--;
            }
        }

    }

    @Override
    public void initViews() {
        page = FIRST_PAGE;
    }

    /**
     * Advances the page only if the last load had items, for example from 2 to 3, then shows the
     * footer and loads.
     */
    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        if (hasMore) {
            page++;
        }
        listView.showLoadingMore();
        initPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // After 50 ms, a running load only has its refresh indicator stopped; otherwise page 1
        // reloads when online, or the no-network view shows when offline.
        listView.postDelayed(new Runnable() {
            public void run() {
                if (loading) {
                    listView.onRefreshComplete();
                } else if (NetworkUtil.isNetworkAvailable(activityContext)) {
                    page = FIRST_PAGE;
                    initPage();
                } else {
                    listView.showNoNetView(titleView);
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        // The no-network view retries from page 1 unless a load is running.
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                page = FIRST_PAGE;
                initPage();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal);
    }

    @Override
    public void setListeners() {
        listView = (PullListView) findViewById(R.id.medal_list);
        adapter = new MedalAdapter(activityContext);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
