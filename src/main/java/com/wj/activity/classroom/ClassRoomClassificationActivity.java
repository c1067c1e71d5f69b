/*
 * Lists classroom categories as a paged pull-to-refresh list. initPage fetches the current page
 * from classroomGroupUrl with UrlFetchTask and parses it into ClassRoomClassificationBean items.
 * It replaces the list for page one and appends later pages. isLoading blocks overlapping
 * requests, and hasMore gates moving to the next page when the last row becomes visible. Tapping a
 * category opens ClassRoomActivity with that category's typeid and typeName, and the middle title
 * button opens search.
 */
package com.wj.activity.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.net.ApiUrls;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.locallife.SearchActivity;
import com.wj.adapter.ClassRoomClassificationAdapter;
import com.wj.bean.ClassRoomClassificationBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;

import res.R;

/**
 * 讲堂的分类列表
 */
public class ClassRoomClassificationActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {
    private PullListView listView;
    private ClassRoomClassificationAdapter adapter;
    private int currentPage;
    private boolean hasMore;// 是否有更多的数据
    private boolean isLoading;
    /**
     * Pages are numbered from 1; this constant is also used as the row offset in onItemClick.
     */
    private static final int FIRST_PAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "讲堂", true, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_room_classification);
    }

    @Override
    public void initViews() {
        currentPage = FIRST_PAGE;
    }

    @Override
    public void setListeners() {
        listView = (PullListView) findViewById(R.id.class_room_classification_list);
        adapter = new ClassRoomClassificationAdapter(activityContext);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化页面
     */
    @Override
    public void initPage() {
        if (isLoading) {
            return;
        }
        // The wait dialog shows only on a first-page load into an empty list.
        if (currentPage == FIRST_PAGE && adapter.getCount() == 0) {
            showWaitDialog();
        }
        if (NetworkUtil.isConnected(activityContext)) {
            isLoading = true;
            UrlFetchTask task = new UrlFetchTask(activityContext, new BeginSuccessListener() {

                @Override
                public void onBegin() {
                    // onBegin is handled as a failure: it ends loading, stops paging and shows the
                    // no-net view.
                    onLoadFinished();
                    hasMore = false;
                    listView.showNoNetView(titleView);
                }

                @Override
                public void onSuccess(String result) {
                    parseResponse(result);
                }
            });
            // For page 2 this requests classroomGroupUrl + "&page=2".
            task.execute(ApiUrls.classroomGroupUrl + "&page=" + currentPage);
        } else {
            // When offline, no request is sent; the dialog and indicators are only cleared.
            onLoadFinished();
        }
    }

    @Override
    public void initData() {
        middleView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoading)
                    return;
                // A retry from the no-net view always restarts at page one.
                currentPage = FIRST_PAGE;
                initPage();
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The reload starts 50 ms after the pull, on the list's handler.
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
        // When hasMore is false, the page number is not advanced, so the last page is requested
        // again.
        if (hasMore) {
            currentPage++;
        }
        listView.showLoadingMore();
        initPage();
    }

    /**
     * 讲堂分类的列表
     */
    public void parseResponse(String result) {
        ArrayList<ClassRoomClassificationBean> items = JsonParser2.parseClassificationList(result);
        XLog.d("讲堂分类列表: " + items);
        showItems(items);
        onLoadFinished();
    }

    public void showItems(ArrayList<ClassRoomClassificationBean> items) {
        if (activityContext != null) {
            if (items.size() > 0) {
                // A first-page result replaces the data; later pages add to it.
                if (currentPage == FIRST_PAGE) {
                    adapter.setData(items);
                } else {
                    adapter.addData(items);
                }
                // Any non-empty page allows another page request; only an empty result stops it.
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    public void onLoadFinished() {
        // The dialog and refresh indicator are closed only for page-one loads.
        if (currentPage == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        // Cleared last, so new requests are accepted only after the views are reset.
        isLoading = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include one row ahead of the data, so position 1 maps to adapter item 0.
        ClassRoomClassificationBean item = (ClassRoomClassificationBean) adapter.getItem(position - FIRST_PAGE);
        Intent intent = new Intent(activityContext, ClassRoomActivity.class);
        intent.putExtra("typeid", item.getTypeid());
        intent.putExtra("typeName", item.getTypeName());
        activityContext.startActivity(intent);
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
