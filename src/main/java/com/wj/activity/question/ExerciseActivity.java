/*
 * Lists forum posts for one tag in a pull-to-refresh list, one page at a time. initPage fetches
 * the current page, onDataLoaded replaces the list for page 1 and appends later pages, and
 * onLoadFinished ends the indicators and clears loading. Scrolling to the end, pulling to refresh
 * and tapping the no-network view all go through initPage and share the loading, page and hasMore
 * fields.
 */
package com.wj.activity.question;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.ExerciseAdapter;
import com.wj.bean.PostsList;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.util.List;

public class ExerciseActivity extends BaseActivity implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

    private String listUrl;

    private PullListView listView;

    private ExerciseAdapter adapter;

    private String tagId;

    private String tagType;

    /**
     * True while a page request is in flight; initPage, scrolling and the retry view all return
     * early while it is set.
     */
    private boolean loading;

    /**
     * One-based page number appended to the request URL.
     */
    private int page;

    private static final int FIRST_PAGE = 1;

    /**
     * Only page 1 has the wait dialog and the refresh indicator to end; the load-more footer is
     * ended for every page.
     */
    public void onLoadFinished() {
        if (page == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    private boolean hasMore;

    /**
     * An empty or missing list sets hasMore to false, so the next scroll to the end asks for the
     * same page again; for example, if page 3 comes back empty, page stays at 3.
     */
    public void onDataLoaded(String json) {
        List<PostsList> list = JsonParser2.parsePostsList(json);
        if (list != null && list.size() > 0) {
            if (page == FIRST_PAGE) {
                adapter.setData(list);
            } else {
                adapter.addData(list);
            }
            hasMore = true;
        } else {
            hasMore = false;
        }
        onLoadFinished();
    }

    @Override
    public void initPage() {
        if (loading) {
            return;
        }
        if (page == FIRST_PAGE && adapter.getCount() == 0) {
            showWaitDialog();
        }
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            loading = true;
            new UrlFetchTask(activityContext,
                    new BeginSuccessListener() {

                        @Override
                        public void onBegin() {
                            // onBegin is handled as a failure here: it ends loading, stops paging
                            // and shows the no-network view.
                            onLoadFinished();
                            hasMore = false;
                            listView.showNoNetView(titleView);
                        }

                        @Override
                        public void onSuccess(String result) {
                            onDataLoaded(result);
                        }
                    }).execute(listUrl + "&page=" + page);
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
        // Builds the list URL once; for tagId 12 it ends in tag&tagid=12, and initPage then
        // appends &page=1.
        tagId = getIntent().getStringExtra("tagId");
        page = FIRST_PAGE;
        tagType = "tag";
        listUrl = ApiUrls.forumDisplayUrl + tagType + "&tagid=" + tagId;
    }

    /**
     * Moves to the next page only when the last load returned items, then shows the footer and
     * loads.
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
        // After the 50 ms delay, a running load only has its refresh indicator stopped; otherwise
        // paging restarts at page 1, or the no-network view shows when offline.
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
        // Tapping the no-network view reloads from page 1 unless a load is running.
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
        setContentView(R.layout.activity_exercise);
    }

    @Override
    public void setListeners() {
        listView = (PullListView) findViewById(R.id.exercise_list);
        // The adapter is created here, so initPage and onDataLoaded depend on this having run
        // first.
        adapter = new ExerciseAdapter(activityContext);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
