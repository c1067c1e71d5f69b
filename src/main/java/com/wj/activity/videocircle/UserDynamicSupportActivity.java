/*
 * Shows a paged list of support entries for the item whose id comes from the "tid" intent extra,
 * fetched over the network into a pull-to-refresh list. initPage builds the request from pageIndex
 * and runs a UrlFetchTask, whose response goes through handleResponse to showData, which fills the
 * adapter, and then to onLoadFinished, which clears the busy state. The loading flag keeps one
 * request in flight at a time, and hasMore decides whether reaching the list end moves to the next
 * page. Pull-to-refresh and the no-network view both restart at FIRST_PAGE.
 */
package com.wj.activity.videocircle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.net.ApiUrls;
import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.VideoCirlcleDynamicTopicSupportAdapter;
import com.wj.bean.DynamicSupportBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import res.R;

import java.util.ArrayList;

public class UserDynamicSupportActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Page numbering starts at 1; the first page replaces the adapter contents and later pages
     * append to them.
     */
    public final static int FIRST_PAGE = 1;
    private PullListView listView;
    private LinearLayout loadingLayout;
    private RelativeLayout emptyLayout;

    private int pageIndex = FIRST_PAGE;
    /**
     * Set in initPage and cleared only in onLoadFinished, so every path that ends a request must
     * reach onLoadFinished or later loads are ignored.
     */
    private boolean loading;

    /**
     * True when the last response held at least one item.
     */
    private boolean hasMore;

    private VideoCirlcleDynamicTopicSupportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dynamic_support);
    }

    @Override
    public void setListeners() {
        // Views are looked up here, so this must run before initData and initViews, which both use
        // listView.
        listView = (PullListView) findViewById(R.id.pull_list_view);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
    }

    @Override
    public void initData() {
        listView.setOnRefreshListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Retrying from the no-network view always goes back to the first page.
                pageIndex = FIRST_PAGE;
                initPage();
            }
        });
        listView.setOnLastItemVisibleListener(this);
    }

    @Override
    protected void initPage() {
        if (loading) {
            return;
        }
        if (pageIndex == FIRST_PAGE) {
            // The adapter is read here, so initViews must run before the first call to initPage.
            if (adapter.getCount() == 0) {
                showWaitDialog();
            }
        }
        // With no network no request is sent, but onLoadFinished still runs so the refresh header
        // and load-more footer stop.
        if (NetworkUtil.isNetworkAvailable(activityContext)) {

            loading = true;
            new UrlFetchTask(activityContext, new BeginSuccessListener() {

                @Override
                public void onBegin() {
                    // Ends the busy state and stops further paging until a later response with
                    // items sets hasMore again.
                    onLoadFinished();
                    hasMore = false;
                    // Briefly flash the tip layout
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingLayout.getVisibility() == View.GONE) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);

                    // Together with the 300 ms post, this keeps the tip layout visible for about
                    // one second; the visibility checks make each step a no-op if the layout is
                    // already in that state.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingLayout.getVisibility() == View.VISIBLE) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 1300);
                }

                @Override
                public void onSuccess(String content) {
                    XLog.d("点赞列表数据: " + content);
                    handleResponse(content);
                }
            }).execute(ApiUrls.dynamicSupportListUrl + getIntent().getStringExtra("tid") + "&page=" + pageIndex);
        } else {
            onLoadFinished();
        }
    }

    public void showData(ArrayList<DynamicSupportBean> resultList) {

        if (null == activityContext) {
            return;
        }
        // An empty result leaves the adapter unchanged, so an empty first page keeps any rows
        // already shown.
        int size = resultList.size();
        if (size > 0) {
            if (pageIndex == FIRST_PAGE) {
                adapter.setData(resultList);
            } else {
                adapter.addData(resultList);
            }
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    public void handleResponse(String response) {

        ArrayList<DynamicSupportBean> resultList = JsonParser2.parseDynamicSupportList(response);
        showData(resultList);
        onLoadFinished();
    }

    public void onLoadFinished() {

        // Only the first page uses the wait dialog and the pull header; later pages only stop the
        // load-more footer.
        if (pageIndex == FIRST_PAGE) {
            dismissWaitDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    @Override
    public void initViews() {
        adapter = new VideoCirlcleDynamicTopicSupportAdapter(activityContext);
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The state check runs 50 ms after the pull, not at once.
        listView.postDelayed(new Runnable() {

            @Override
            public void run() {

                // A request already in flight just closes the header here; its own result still
                // arrives and is shown.
                if (loading) {
                    listView.onRefreshComplete();
                } else if (NetworkUtil.isNetworkAvailable(activityContext)) {
                    pageIndex = FIRST_PAGE;
                    initPage();
                } else {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingLayout.getVisibility() == View.GONE) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (loadingLayout.getVisibility() == View.VISIBLE) {
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 1300);
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }

        // The page only advances when the last page had items; if page 3 came back empty, hasMore
        // is false and reaching the end again requests page 3 rather than page 4.
        if (hasMore) {
            pageIndex++;
        }
        listView.showLoadingMore();
        initPage();
    }

}
