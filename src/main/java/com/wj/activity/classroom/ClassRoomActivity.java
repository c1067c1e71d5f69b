/*
 * Shows one classroom category, chosen by the typeid and typeName extras, as a paged
 * pull-to-refresh list. initPage fetches the current page with UrlFetchTask and parses it into
 * HomeBean items. It replaces the list for page one and appends otherwise. isLoading blocks
 * overlapping fetches, and hasMore decides whether scrolling to the end moves to the next page.
 * Tapping an item opens a detail page or a web URL, and the middle title button opens search.
 */
package com.wj.activity.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import app.net.ApiUrls;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.locallife.SearchActivity;
import com.wj.adapter.HomeAdapter;
import com.wj.bean.HomeBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;

import res.R;

/**
 * 讲堂某个分类下的列表
 */
public class ClassRoomActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, HomeAdapter.OnItemClickListener {
    private PullListView listView;
    private HomeAdapter adapter;
    private int currentPage;
    /**
     * Set true by any non-empty page and false by an empty page or a failed fetch.
     */
    private boolean hasMore;// 是否有更多的数据
    private boolean isLoading;
    private static final int FIRST_PAGE = 1;
    private String typeId;// 分类id
    private String typeName;// 分类名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_room);
    }

    @Override
    public void initViews() {
        currentPage = FIRST_PAGE;
        typeId = getIntent().getStringExtra("typeid");
        typeName = getIntent().getStringExtra("typeName");
        titleView.setText(typeName);
    }

    @Override
    public void setListeners() {
        listView = (PullListView) findViewById(R.id.class_room_list);
        adapter = new HomeAdapter(activityContext, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void initPage() {
        if (isLoading) {
            return;
        }
        // The blocking dialog appears only while the list is still empty, not on refreshes or
        // load-more.
        if (currentPage == FIRST_PAGE && adapter.getCount() == 0) {
            showWaitDialog();
        }
        if (NetworkUtil.isConnected(activityContext)) {
            isLoading = true;
            UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {

                @Override
                public void onBegin() {
                    // onBegin is handled as a failed fetch here: it ends loading, stops paging and
                    // shows the no-net view.
                    onLoadFinished();
                    hasMore = false;
                    listView.showNoNetView(titleView);
                }

                @Override
                public void onSuccess(String result) {
                    XLog.d("讲堂列表: " + result);
                    parseResponse(result);
                }
            });
            // The page number is appended directly, so classroomUrl must end with the page
            // parameter; page 2 with typeid 5 adds "2&typeid=5".
            task.execute(ApiUrls.classroomUrl + currentPage + "&typeid=" + typeId);
        } else {
            // When offline, no request is sent; loading state is only reset.
            onLoadFinished();
        }
    }

    @Override
    public void initData() {
        middleView.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoading)
                    return;
                currentPage = FIRST_PAGE;
                initPage();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The 50 ms delay lets the pull gesture settle before the reload starts.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (NetworkUtil.isConnected(activityContext)) {
                    currentPage = FIRST_PAGE;
                    initPage();
                } else {
                    listView.showNoNetView(titleView);
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public void onLastItemVisible() {
        if (isLoading)
            return;
        // When hasMore is false, the page stays the same, so the same page is requested again; for
        // example, if page 3 came back empty, page 3 is fetched again.
        if (hasMore) {
            currentPage++;
        }
        listView.showLoadingMore();
        initPage();
    }

    /**
     * 解析讲堂列表
     */
    public void parseResponse(String result) {
        ArrayList<HomeBean> items = JsonParser2.parseHomeList(result);
        XLog.d("讲堂分类列表: " + items);
        showItems(items);
        onLoadFinished();
    }

    public void showItems(ArrayList<HomeBean> items) {
        if (activityContext != null) {
            if (items.size() > 0) {
                // Page one replaces the adapter data; any later page is appended.
                if (currentPage == FIRST_PAGE) {
                    adapter.setData(items);
                } else {
                    adapter.addData(items);
                }
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    public void onLoadFinished() {
        // The dialog and pull indicator belong only to a page-one load; the load-more footer is
        // always cleared.
        if (currentPage == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        isLoading = false;
    }

    @Override
    public void onItemClick(int position, HomeBean item) {
        // 根据tid和fid跳到详情页
        String tid = item.getTid();
        // A tid of "0" counts as missing, so the item falls back to its URL.
        if (!TextUtils.isEmpty(tid) && !"0".equals(tid)) {
            openDetailByIdAndFid(tid, item.getFid());
        } else {
            openWebUrl(item.getUrl());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.middle_btn) {// 搜索页面
            Intent i = new Intent(activityContext, SearchActivity.class);
            i.putExtra("searchType", "0");
            startActivity(i);
        }
    }
}
