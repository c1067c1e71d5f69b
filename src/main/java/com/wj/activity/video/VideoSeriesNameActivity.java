/*
 * Shows the paged course list of one category, whose id, name and description arrive as intent
 * extras. The name becomes the title and the description a header above the rows. initPage fetches
 * one page from classroomUrl with the page number and type id. onSeriesResponse parses the result,
 * and onSeriesLoaded replaces the rows for page 1 or appends them otherwise. The flags loading and
 * hasMore, together with page, are shared by the refresh, end-of-list and retry callbacks.
 * setListeners must run before initViews, because initViews writes to the header view and list
 * that setListeners creates.
 */
package com.wj.activity.video;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.VideoSeriesNameAdapter;
import com.wj.bean.VideoSeriesNameBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;
import display.DensityUtil;

import java.util.ArrayList;

/**
 * 视频系列的课程列表<br/>
 * <br/>
 * 三级目录，传递三级目录的id、名称及其描述<br/>
 */
public class VideoSeriesNameActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView>, VideoSeriesNameAdapter.OnItemClickListener {

    public static final int LATEST_TYPE = 1;

    private PullListView pullList;
    private LinearLayout emptyView;
    private VideoSeriesNameAdapter adapter;

    /**
     * True from the moment a request is dispatched until finishLoading. While it is set, new loads
     * and end-of-list paging are refused.
     */
    private boolean loading;
    /**
     * Set true after any non-empty page and false after an empty page or a failed request. Decides
     * whether the next scroll asks for page + 1 or repeats the same page.
     */
    private boolean hasMore;
    /**
     * One-based page number sent in the request and used to choose between replacing and appending
     * rows.
     */
    private int page;
    /**
     * 三级课程id
     */
    private String typeId;
    /**
     * 三级课程名称，显示在标题上
     */
    private String typeName;

    /**
     * (当前)三级课程的描述，顶部列表头上显示<br/>
     */
    private String info;

    private TextView descriptionView;
    private TextView headerTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_series_name);
    }

    @Override
    public void setListeners() {

        // Built in code rather than inflated. Header rows of a ListView take
        // AbsListView.LayoutParams.
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(headerParams);

        descriptionView = new TextView(this);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        descriptionView.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.video_series_info_text));
        descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converted from dp so the padding scales with screen density: 15dp on the sides, 12.5dp
        // on top and none at the bottom.
        descriptionView.setPadding(DensityUtil.dpToPx(this, 15f), DensityUtil.dpToPx(this, 12.5f), DensityUtil.dpToPx(this, 15f), 0);
        headerLayout.addView(descriptionView);

        pullList = findViewById(R.id.video_series_list);
        emptyView = findViewById(R.id.video_series_empty_view);

        // Added to the inner ListView, so the description scrolls with the rows.
        pullList.getRefreshableView().addHeaderView(headerLayout);
    }

    /**
     * 完成
     */
    public void finishLoading() {
        if (page == 1) {
            dismissWaitDialog();
            pullList.onRefreshComplete();
        }

        pullList.onLoadMoreComplete();
        loading = false;
    }

    public void onSeriesLoaded(ArrayList<VideoSeriesNameBean> beans) {
        if (activityContext != null) {
            // An empty page leaves the current rows untouched and only stops paging.
            if (beans.size() > 0) {
                if (page == 1) {
                    adapter.setData(beans);
                } else {
                    adapter.addData(beans);
                }

                // Example: page 3 returns rows, so the next end-of-list scroll requests page 4.
                hasMore = true;
            } else {
                hasMore = false;
            }
        }
    }

    public void onSeriesResponse(String response) {
        // Rows are applied before finishLoading clears the loading flag, so a scroll event cannot
        // start the next page before this one is in the adapter.
        ArrayList<VideoSeriesNameBean> list = JsonParser2.parseVideoSeriesNames(response);

        XLog.d("讲堂分类列表: " + list);
        // 加载数据
        onSeriesLoaded(list);
        finishLoading();
    }

    @Override
    protected void initPage() {
        if (loading) {
            return;
        }

        // 第一次加载数据，创建进度条
        if (page == 1 && adapter.getCount() == 0) {
            showWaitDialog();
        }

        if (NetworkUtil.isNetworkConnected(activityContext)) {
            // Set before the task starts, so repeated triggers during the request return early.
            loading = true;
            // 异步加载数据
            new UrlFetchTask(activityContext, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    finishLoading();

                    hasMore = false;

                    // 短暂显示提示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (emptyView.getVisibility() == View.GONE) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }, 1300);
                }

                @Override
                public void onSuccess(String response) {
                    XLog.d("课程列表数据: " + response);
                    onSeriesResponse(response);
                }
            }).execute(ApiUrls.classroomUrl + page + "&typeid=" + typeId);
        } else {
            finishLoading();
            // The page asked for offline is asked for again on the next scroll.
            if (page > 1) {
                // Page 1 is never decremented, so the count stays at or above the first page.
                page--;
            }
        }
    }

    @Override
    public void initViews() {
        typeName = getIntent().getStringExtra("typeName");
        typeId = getIntent().getStringExtra("typeid");
        info = getIntent().getStringExtra("info");
        // Paging starts over whenever the views are initialised.
        page = 1;

        titleView.setText(typeName);

        // A null or empty description hides the header text so it takes no space.
        if (!TextUtils.isEmpty(info)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(info);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        adapter = new VideoSeriesNameAdapter(activityContext);
        pullList.setAdapter(adapter);
    }

    @Override
    public void onLastItemVisible() {
        // Ignored during a load. After an empty page hasMore is false, so the same page number is
        // requested again rather than skipping ahead.
        if (loading) {
            return;
        }
        if (hasMore) {
            page++;
        }

        pullList.showLoadingMore();
        initPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Runs 50 ms later. If a load is still running, only the pull indicator is closed.
        // Otherwise page 1 is requested, and its rows replace the list through setData. Offline,
        // the empty view is flashed as in initPage and the indicator is closed.
        pullList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    pullList.onRefreshComplete();
                } else if (NetworkUtil.isNetworkConnected(activityContext)) {
                    page = 1;
                    initPage();
                } else {
                    // 短暂显示提示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (emptyView.getVisibility() == View.GONE) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (emptyView.getVisibility() == View.VISIBLE) {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }, 1300);
                    pullList.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public void onItemClick(int position) {
        // The click position goes to the adapter unchanged, and a null item is ignored.
        VideoSeriesNameBean bean = (VideoSeriesNameBean) adapter.getItem(position);
        if (bean != null) {
            String tid = bean.getTid();
            openDetailById(tid);
        }
    }

    @Override
    public void initData() {
        // The adapter used here is created in initViews, so initViews must run first. Tapping the
        // no-network view retries from page 1.
        pullList.setOnRefreshListener(this);
        pullList.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                initPage();
            }
        });
        pullList.setOnLastItemVisibleListener(this);
        adapter.setOnItemClickListener(this);
    }
}
