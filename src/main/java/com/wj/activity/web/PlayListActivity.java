/*
 * Shows a paged, pull-to-refresh list of PlayBean entries for the "pid" extra, fetched from
 * rewardListUrl with UrlFetchTask and parsed by JsonParser2. The fields page, hasMore and loading
 * are shared by every entry point: pull-to-refresh and the no-network view reset page to
 * FIRST_PAGE, reaching the last item advances it, and initPage requests the current page.
 * handleResponse replaces the adapter's data on the first page and appends otherwise, and
 * finishLoading clears loading and the list's indicators. Tapping a row opens the
 * "/user/dashboard" route through FlutterNavigator with that row's uid, name and avatar.
 */
package com.wj.activity.web;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.net.ApiUrls;
import cn.dorvalio.app.util.FlutterNavigator;
import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.PlayListAdapter;
import com.wj.bean.PlayBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayListActivity extends BaseActivity implements
        View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {

    /**
     * Pages count from 1; the first page means a full reload rather than an append.
     */
    public static final int FIRST_PAGE = 1;
    private ImageButton backButton;
    private TextView titleView;
    private PullListView listView;
    private PlayListAdapter adapter;
    private String playId;
    private int page;
    private ActionLogger userHelper;
    /**
     * Set from the last response: true if it held any entries, so an empty page keeps
     * onLastItemVisible from advancing page.
     */
    private boolean hasMore;
    private ArrayList<PlayBean> rewards;
    /**
     * Blocks overlapping requests; set just before the fetch starts and cleared in finishLoading.
     */
    private boolean loading = false;

    public void finishLoading() {
        // Only a first-page load shows the wait dialog and the pull header, so only it closes
        // them; the load-more footer is reset for any page.
        if (page == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    public void handleResponse(String response) {
        // The next check calls size() on the result with no null test.
        rewards = JsonParser2.parsePlayList(response);
        // Without a context the adapter is left untouched, yet finishLoading still runs so loading
        // is cleared.
        if (activityContext != null) {
            if (rewards.size() > 0) {
                if (page == FIRST_PAGE) {
                    adapter.setData(rewards);
                } else {
                    adapter.addData(rewards);
                }
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
        finishLoading();
    }

    @Override
    public void initPage() {
        // A request already in flight wins; calls made during it are dropped, not queued.
        if (loading) {
            return;
        }
        // The blocking dialog appears only for an empty first load; a refresh over existing rows
        // shows only the pull header.
        if (page == FIRST_PAGE && adapter.getCount() == 0) {
            showWaitDialog();
        }
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            loading = true;
            // onBegin ends the load and shows the no-network view under titleBar; onSuccess passes
            // the body to handleResponse. With pid "7" and page 2 the URL ends "&pid=7&page=2".
            new UrlFetchTask(activityContext, new BeginSuccessListener() {

                @Override
                public void onBegin() {
                    finishLoading();
                    hasMore = false;
                    listView.showNoNetView(titleBar);
                }

                @Override
                public void onSuccess(String rspStr) {
                    XLog.d("打赏列表: " + rspStr);
                    handleResponse(rspStr);
                }
            }).execute(ApiUrls.rewardListUrl + "&pid=" + playId + "&page=" + page);

        } else {
            finishLoading();
            // The page asked for offline is asked for again on the next scroll.
            if (page > FIRST_PAGE) {
                page--;
            }
        }
    }

    @Override
    public void initViews() {
        // Must run after setListeners, since listView is used here; page starts at FIRST_PAGE so
        // the first initPage replaces data.
        playId = this.getIntent().getStringExtra("pid");
        page = FIRST_PAGE;
        userHelper = ActionLogger.getInstance();
        adapter = new PlayListAdapter(activityContext);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        if (hasMore) {
            // page advances only when the last load returned rows; if page 3 came back empty, page
            // 3 is asked for again.
            page++;
        }
        listView.showLoadingMore();
        initPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The 50 ms delay defers the reload to a later message; offline or mid-load, the pull
        // header is closed without fetching.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(activityContext) && !loading) {
                    page = FIRST_PAGE;
                    initPage();
                } else {
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public void initData() {
        listView.setOnRefreshListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying from the no-network view always restarts at the first page.
                page = FIRST_PAGE;
                initPage();
            }
        });
        listView.setOnLastItemVisibleListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "打赏列表", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XLog.d("点击: " + position);
        // With an empty adapter there is no data row to map, so the tap is ignored.
        if (adapter.getCount() > 0) {
            Map<String, Object> params = new HashMap<String, Object>();
            // The position counts the list's header row, so row n maps to the adapter's index n-1.
            String taId = adapter.getItem(position - 1).getReward_uid();
            String nickname = adapter.getItem(position - 1).getReward_username();
            String avatarUrl = adapter.getItem(position - 1).getAvatar();
            // These three keys are what the dashboard route receives.
            params.put("taId", taId);
            params.put("name", nickname);
            params.put("avatarUrl", avatarUrl);
            FlutterNavigator.openPageWithParams("/user/dashboard", params);
        }
    }

    @Override
    public void setListeners() {
        // Assigns listView, which initViews and initData both use.
        listView = (PullListView) findViewById(R.id.lv_play_list);
    }
}
