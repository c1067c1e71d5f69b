/*
 * Lists the forum's offline events page by page. loadContent fetches eventUrl with the page
 * appended and parses the reply into ActivityBean rows. For page 1 it replaces the adapter's data
 * with a fresh list; for later pages it appends a copy. finishLoading ends the list's loading
 * state. Pull-to-refresh and the no-network view go back to page 1, the end of the list asks for
 * the next page, and a tap passes the event's tid and fid to sendActivityPair.
 */
package com.exam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.adapter.OfflineAdapter;
import com.wj.bean.ActivityBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import res.R;

/**
 * The "线下" (offline) page next to the courses: the forum's offline events (eventUrl), a page
 * at a time, with pull-to-refresh and the next page at the end of the list. A tap opens the event's
 * thread.
 */
public class SecondTabFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private static final int FIRST_PAGE = 1;

    private PullListView listView;
    private OfflineAdapter adapter;
    /**
     * Holds the rows of the first page only; later pages go straight to the adapter and are not
     * added here.
     */
    private ArrayList<ActivityBean> activities;
    private int page;
    private boolean hasMore;
    /**
     * Guards against overlapping fetches; every exit of a started fetch clears it, the detached
     * ones included.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_second_tab, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setListeners() {
        listView = (PullListView) rootView.findViewById(R.id.offline_list_view);
    }

    @Override
    public void initViews() {
        page = FIRST_PAGE;
        activities = new ArrayList<>();
        adapter = new OfflineAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = FIRST_PAGE;
                loadContent();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof ActivityBean) {
                    // Only ActivityBean rows open anything; other positions are ignored.
                    sendActivityPair(((ActivityBean) item).getTid(), ((ActivityBean) item).getFid());
                }
            }
        });
    }

    @Override
    protected void loadContent() {
        if (loading) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            hasMore = false;
            finishLoading();
            return;
        }
        loading = true;
        new UrlFetchTask(context, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                hasMore = false;
                // Cleared here as well as in finishLoading, so a fetch that ends after the
                // fragment has left still allows the next one.
                loading = false;
                if (attached) {
                    finishLoading();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (!attached) {
                    loading = false;
                    return;
                }
                List<ActivityBean> list = JsonParser2.parseActivityList(result);
                // An empty page sets hasMore false, so the next end-of-list fetch asks for the
                // same page again.
                hasMore = list.size() > 0;
                if (page == FIRST_PAGE) {
                    // Page 1 builds a new list and hands it to the adapter, dropping the old rows.
                    activities = new ArrayList<>(list);
                    adapter.setData(activities);
                } else {
                    adapter.addData(new ArrayList<>(list));
                }
                finishLoading();
            }
        }).execute(ApiUrls.eventUrl + "&page=" + page);
    }

    private void finishLoading() {
        listView.finishLoading(adapter.getCount() == 0);
        loading = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (loading) {
            return;
        }
        page = FIRST_PAGE;
        loadContent();
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        if (hasMore) {
            // page advances only when the previous reply had events.
            page++;
        }
        listView.showLoadingMore();
        loadContent();
    }

    @Override
    public void onClick(View v) {
    }
}
