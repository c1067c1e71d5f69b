/*
 * Shows the home feed as a paged pull-to-refresh list with a search bar. Refresh and the
 * no-network view reset page to FIRST_PAGE, and reaching the last row moves page forward while
 * hasMore is set. loadContent then requests classroomUrl with the page number appended. Successful
 * responses go through handleResponse, which parses them, replaces or appends adapter data in
 * showHomeList, and then calls finishLoading to clear loading. Tapping a row either opens the
 * item's URL or sends its tid/fid pair.
 */
package com.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.locallife.SearchActivity;
import com.wj.adapter.HomeAdapter;
import com.wj.bean.HomeBean;
import com.wj.customview.PullListView;
import com.wj.taskload.UrlFetchTask;
import com.wj.interfac.BeginSuccessListener;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements HomeAdapter.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {
    public static final int FIRST_PAGE = 1;
    private View searchBar;
    private PullListView listView;
    private HomeAdapter adapter;
    private int page;
    private boolean loading;
    private boolean hasMore;


    @Override
    protected void loadContent() {

        // The page number is appended directly, so page 2 requests classroomUrl + "2".
        loading = true;
        new UrlFetchTask(context, new BeginSuccessListener() {

            // onBegin is treated as a failed request: it ends loading, stops further paging and
            // shows the no-network view, passing searchBar.
            @Override
            public void onBegin() {
               finishLoading();
                hasMore = false;
                listView.showNoNetView(searchBar);
            }

            @Override
            public void onSuccess(String ret) {
                handleResponse(ret);
            }
        }).execute(ApiUrls.classroomUrl + page);

    }

    @Override
    public void initViews() {
        page = FIRST_PAGE;
        adapter = new HomeAdapter(context, true);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        // page moves forward only after a non-empty page; otherwise the same page is fetched
        // again.
        if (hasMore) {
            page++;
        }
        listView.showLoadingMore();
        loadContent();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The check runs 50 ms later. If a load is already running, only the refresh indicator is
        // stopped. With no network, the no-network view is shown and nothing is requested.
        listView.postDelayed(new Runnable() {
            public void run() {
                if (loading) {
                    listView.onRefreshComplete();
                } else if (NetworkUtil.isNetworkAvailable(context)) {
                    page = FIRST_PAGE;
                    loadContent();
                } else {
                    listView.showNoNetView(searchBar);
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }


    public void finishLoading() {
        // The loading dialog and refresh indicator are dismissed only when page is FIRST_PAGE. The
        // load-more indicator is completed for every page.
        if (page == FIRST_PAGE) {
            dismissLoadingDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    public void showHomeList(ArrayList<HomeBean> homes) {
        // When context is null nothing changes, so hasMore keeps its earlier value. Otherwise a
        // non-empty first page replaces the adapter data, later pages are appended, and an empty
        // result clears hasMore.
        if (context != null) {
            if (homes.size() > 0) {
                if (page == FIRST_PAGE) {
                    adapter.setData(homes);
                } else {
                    adapter.addData(homes);
                }

                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    @Override
    public void initData() {
        searchBar.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                page = FIRST_PAGE;
                loadContent();
            }
        });
        listView.setOnLastItemVisibleListener(this);
    }

    public void handleResponse(String ret) {
        // showHomeList runs before finishLoading, so finishLoading still sees the page that was
        // just loaded.
        showHomeList(JsonParser2.parseHomeList(ret));
        finishLoading();
    }

    @Override
    public void onItemClick(int position, HomeBean bean) {
        String tid = bean.getTid();

        // An empty or "0" tid sends the item's URL through sendActivityMessage. Any other tid
        // sends the tid and fid pair.
        if (TextUtils.isEmpty(tid) || "0".equals(tid)) {
            sendActivityMessage(bean.getUrl());
        } else {
            sendActivityPair(tid,bean.getFid());
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_bar) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("searchType", "0");
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setListeners() {
        // Both views must be found here before initViews and initData use them.
        searchBar = rootView.findViewById(R.id.search_bar);
        listView = (PullListView) rootView.findViewById(R.id.home_list_view);

    }

}
