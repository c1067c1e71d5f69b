/*
 * Shows a paged pull-to-refresh list of activities from the event endpoint. Refresh and the
 * no-network view reset page to FIRST_PAGE, and reaching the last row moves page forward while
 * hasMore is set. Each path then calls loadContent, which fetches one page and either replaces or
 * extends activities. The loading flag is set when a fetch starts and cleared in finishLoading.
 * listView is found in setListeners and must exist before initViews builds the adapter.
 */
package com.exam.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvishew.xlog.XLog;
import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wj.adapter.withcommonadapter.ActivityListAdapterWithCommon;
import com.wj.appmessage.AppMessage;
import com.wj.bean.ActivityBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityListFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Page numbers start at 1. onSuccess replaces the list, rather than appending to it, only when
     * page equals this value.
     */
    public static final int FIRST_PAGE = 1;
    private PullListView listView;
    private int page;
    private ImageLoader imageLoader;
    private List<ActivityBean> activities;
    private ActivityListAdapterWithCommon adapter = null;
    /**
     * Set when the last page that was fetched returned at least one item.
     */
    private boolean hasMore;
    private boolean loading;

    /**
     * Every load path ends here. It stops both the refresh and load-more indicators. If the
     * adapter holds no rows, it shows the no-network view when the network is down and the empty
     * view otherwise. It clears loading last, so the next scroll or refresh can start a request.
     */
    private void finishLoading() {
        dismissLoadingDialog();
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        if (adapter.getCount() == 0) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                listView.showEmptyView();
            } else {
                listView.showNoNetView();
            }
        }
        loading = false;
    }

    @Override
    protected void loadContent() {
        if (loading) {
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            loading = true;
            // onBegin is handled as the failed outcome: it clears hasMore and shows a network
            // error. Both callbacks touch views only while attached is set.
            new UrlFetchTask(context, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    hasMore = false;
                    if (attached) {
                        finishLoading();
                        showAppMessage(getResources().getString(R.string.network_error), AppMessage.TYPE_ERROR, R.id.message_container);
                    }
                }

                @Override
                public void onSuccess(String ret) {
                    XLog.d("活动季: " + ret);
                    if (attached) {
                        List<ActivityBean> list = JsonParser2.parseActivityList(ret);
                        int n = list.size();
                        if (n > 0) {
                            hasMore = true;
                            // Page 1 replaces the list outright. A later page, say page 3 with 10
                            // items, is appended after the rows already shown, and the adapter
                            // gets the combined list.
                            if (page == FIRST_PAGE) {
                                activities = list;
                            } else {
                                activities.addAll(list);
                            }
                            adapter.setData(activities);
                            adapter.notifyDataSetChanged();
                        } else {
                            hasMore = false;
                        }
                        finishLoading();
                    }
                }
            }).execute(ApiUrls.eventUrl + "&page=" + page);
        } else {
            // With no network, no request is made, and finishLoading shows the no-network view if
            // nothing has loaded yet.
            hasMore = false;
            finishLoading();
        }
    }

    @Override
    public void initViews() {
        page = FIRST_PAGE;
        imageLoader = ImageLoader.getInstance();
        activities = new ArrayList<ActivityBean>();
        adapter = new ActivityListAdapterWithCommon(context, activities, R.layout.item_activity_list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        // If the previous page came back empty, page stays the same and that page is requested
        // again. For example, page stays 4 rather than becoming 5.
        if (hasMore) {
            page++;
        }
        listView.showLoadingMore();
        loadContent();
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
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions run one ahead of the data list, so position 1 maps to activities
                // index 0.
                ActivityBean activity = activities.get(position - 1);
                sendActivityPair(activity.getTid(), activity.getFid());

            }
        });
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = FIRST_PAGE;
                loadContent();
            }
        });
        // Image loading pauses while the list is touch-scrolled but keeps running during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_activity_list, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setListeners() {
        // listView must be found here before initViews and initData dereference it.
        listView = (PullListView) rootView.findViewById(R.id.activity_list_view);
    }
}
