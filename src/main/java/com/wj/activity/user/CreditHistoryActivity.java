/*
 * Shows the user's credit history as a paged pull-to-refresh list. initPage fetches the page
 * numbered pageIndex. Pull-to-refresh resets that number to 1 and reaching the last item
 * increments it, and both then call initPage. The loading flag blocks overlapping requests, and
 * onLoadFinished clears it together with the refresh, load-more and wait indicators.
 */
package com.wj.activity.user;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.CreditHistoryAdapter;
import com.wj.bean.CreditHistoryBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;

import java.util.ArrayList;

import app.net.ApiUrls;

/**
 * 消费记录
 */

public class CreditHistoryActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    public static final int FIRST_PAGE = 1;
    private PullListView listView;
    private CreditHistoryAdapter historyAdapter;
    private int pageIndex;
    private boolean loading;

    @Override
    protected void initPage() {
        // While a request is in flight, further calls do nothing.
        if (loading) {
            return;
        }
        loading = true;
        BeginSuccessListener listener = new BeginSuccessListener() {
            @Override
            public void onBegin() {
                // On failure the page number steps back so the next scroll retries the same page;
                // for example, a failed page 3 returns to 2 and the next last-item event asks for
                // 3 again. Page 1 is never decremented.
                if (pageIndex > FIRST_PAGE) {
                    pageIndex--;
                }
                onLoadFinished();
                showToast("网络不给力，请稍后重试");
            }

            @Override
            public void onSuccess(String result) {
                ArrayList<CreditHistoryBean> list = JsonParser2.parseCreditHistory(result);
                // Page 1 replaces the list contents; later pages append to them.
                if (pageIndex == FIRST_PAGE) {
                    historyAdapter.setData(list);
                } else {
                    historyAdapter.addData(list);
                }
                // The empty view appears only when the whole list is empty, not when a later page
                // adds nothing.
                if (historyAdapter.getCount() == 0) {
                    listView.showEmptyView();
                }
                onLoadFinished();
            }
        };

        UrlFetchTask task = new UrlFetchTask(activityContext, listener);
        String path = ApiUrls.creditLogUrl + "&page=" + pageIndex;
        task.execute(new String[]{path});
    }

    @Override
    public void initViews() {
        // Paging starts at page 1, and the wait dialog shown here is dismissed by onLoadFinished.
        pageIndex = FIRST_PAGE;
        historyAdapter = new CreditHistoryAdapter(activityContext);
        listView.setAdapter(historyAdapter);
        showWaitDialog();
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        listView.showLoadingMore();
        // The increment happens only after the loading check, so events during a request do not
        // skip pages.
        pageIndex++;
        initPage();
    }

    public void onLoadFinished() {
        listView.onRefreshComplete();
        dismissWaitDialog();
        listView.onLoadMoreComplete();
        loading = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (loading) {
            return;
        }
        // A refresh always reloads from page 1, which replaces rather than appends the data.
        pageIndex = FIRST_PAGE;
        initPage();
    }

    @Override
    public void setListeners() {
        listView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    public void initData() {

        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "消费记录", false, false);
        // The list is built in code and used as the whole content view.
        listView = new PullListView(this);
        setContentView(listView);
        super.onCreate(savedInstanceState);
    }
}
