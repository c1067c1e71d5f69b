/*
 * Shows a paged exam list in a pull-to-refresh list view and opens an exam's introduction when a
 * row is tapped. setListeners builds the list view and adapter, and initData wires the refresh,
 * load-more, item and retry listeners. Each of those paths ends in loadContent, which fetches the
 * current page and hands the JSON to handleResponse. Page 1 replaces the adapter data and later
 * pages are appended. The isLoading flag keeps a second fetch from starting while one runs, and
 * finishLoading clears it and closes whichever indicators are open.
 */
package com.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.net.ApiUrls;
import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.question.QuestionIntroduceActivity;
import com.wj.adapter.QuestionListAdapter;
import com.wj.bean.QuestionList;
import com.wj.customview.PullListView;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import json.JsonUtil;
import res.R;

import java.util.ArrayList;

/**
 * 考试列表
 */
public class ExamListFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {


    /**
     * Pages are numbered from 1, and page 1 is the page that refresh, the retry view and the first
     * load request.
     */
    private static final int FIRST_PAGE = 1;
    private int page;
    private PullListView listView;
    private QuestionListAdapter adapter;
    /**
     * Set just before a fetch starts and cleared in finishLoading; the load-more, refresh, retry
     * and loadContent paths do nothing new while it is true.
     */
    private boolean isLoading;
    /**
     * True when the last page received had at least one item.
     */
    private boolean hasMore;
    private String examRule;

    @Override
    public void initViews() {
        page = FIRST_PAGE;
    }

    @Override
    public void onLastItemVisible() {
        // Nothing changes while a fetch is running, so scrolling to the end again and again cannot
        // stack requests.
        if (isLoading) return;

        // The page advances only when the previous response had items; otherwise the same page
        // number is requested again.
        if (hasMore) page++;
        listView.showLoadingMore();
        loadContent();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        // When offline or while a request is in flight, nothing is requested and the refresh
        // indicator is just closed.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isConnected(context) && !isLoading) {
                    page = FIRST_PAGE;
                    loadContent();
                } else {
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    public void finishLoading() {
        // The refresh header and the loading dialog belong to page 1 loads, so they are closed
        // only then; the load-more footer is closed for every page.
        if (page == FIRST_PAGE) {
            dismissLoadingDialog();
            listView.onRefreshComplete();
        }

        listView.onLoadMoreComplete();
        isLoading = false;
    }

    public void setHasMoreData(ArrayList<QuestionList> list) {
        if (context != null) {
            // An empty page marks the end: if page 3 comes back with no items, hasMore becomes
            // false. The flag is left unchanged once context is null.
            hasMore = list.size() > 0 ? true : false;
        }
    }

    @Override
    public void loadContent() {

        if (isLoading) { return; }

        // The full-screen loading view appears only for the very first fill, not when refreshing a
        // list that already has rows.
        if (page == FIRST_PAGE && adapter.getCount() == 0) {
            showLoading();
        }

        if (NetworkUtil.isConnected(context)) {
            isLoading = true;
            // onBegin closes the indicators, clears isLoading and sets hasMore false; onSuccess
            // passes the raw body on.
            UrlFetchTask urlFetchTask = new UrlFetchTask(context, new BeginSuccessListener() {
                @Override
                public void onBegin() {

                    finishLoading();
                    hasMore = false;
                }

                @Override
                public void onSuccess(String result) {

                    handleResponse(result);
                }
            });
            // The page number is appended as a query parameter, so page 2 adds "&page=2" to the
            // list URL.
            urlFetchTask.execute(ApiUrls.examListUrl+ "&page="+page);
        } else {

            // When offline, no request is made and the indicators are closed at once.
            finishLoading();
        }
    }

    @Override
    public void initData() {

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the no-network view restarts from page 1 unless a fetch is already
                // running.
                if (isLoading) return;

                page = FIRST_PAGE;
                loadContent();
            }
        });
    }

    public void handleResponse(String result) {
        // examRule is read from the "datas" object of the response.
        examRule = JsonUtil.getString("examRule",JsonUtil.getObject("datas", JsonUtil.parseObject(result)));

        ArrayList<QuestionList> list = JsonParser2.parseQuestionList(result);
        XLog.d("考试列表: " + list.toString());
        // Page 1 replaces the adapter contents, so a refresh drops older pages; other pages are
        // appended.
        if (page == FIRST_PAGE) {
            adapter.setData(list);
        } else {
            adapter.addData(list);
        }
        // hasMore is updated before finishLoading, so the next end-of-list scroll already sees the
        // new value.
        setHasMoreData(list);
        finishLoading();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_exam_list, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A user without a session id is sent to the login screen instead of the exam.
        if (UrlUtil.isEmpty(UserSession.getUserId())) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            startActivity(intent);
        } else {
            // List positions are one ahead of adapter positions, so position p shows adapter item
            // p - 1.
            if (this.adapter.getData() == null || position > this.adapter.getData().size()) return;
            QuestionList question = (QuestionList) this.adapter.getItem(position - 1);

            Intent intent = new Intent(this.context, QuestionIntroduceActivity.class);
            intent.putExtra("status",question.getStatus());
            intent.putExtra("examId",question.getExamId());
            intent.putExtra("authorId",question.getAuthorId());
            intent.putExtra("subject",question.getTitle());
            intent.putExtra("diamondNum",question.getCreditNum());
            intent.putExtra("answersNum",question.getNumber());
            intent.putExtra("introduceContent",question.getDescription());
            intent.putExtra("hide",question.getHide());
            context.startActivity(intent);
        }

    }

    @Override
    public void setListeners() {

        listView = (PullListView) rootView.findViewById(R.id.exam_list_view);
        // The adapter is created here, so loadContent, which reads adapter.getCount(), must not
        // run before this.
        adapter = new QuestionListAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }
}
