/*
 * Shows a paged list of courses split into an unfinished and a finished section, with an optional
 * banner header, and opens a video screen when an item is tapped. loadContent requests a page
 * through UrlFetchTask, and onSuccess hands the JSON to parseCourses. parseCourses builds the
 * display list, passes it to showCourses and then calls finishLoading. The loading flag blocks
 * overlapping requests, page selects which page is fetched, and hasMore decides whether reaching
 * the end of the list moves on to the next page. Pull-to-refresh and the no-network view both
 * reset page to 1 before reloading.
 */
package com.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.video.AllVideoActivity;
import com.wj.activity.video.VideoSeriesNameActivity;
import com.wj.adapter.CourseAdapter;
import com.wj.bean.CourseBean;
import com.wj.bean.ViewPagerBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.PullListView;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;

import app.net.ApiUrls;
import res.R;

public class CourseFragment extends BaseFragment implements View.OnClickListener, 
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
        CourseAdapter.OnItemClickListener {
    /**
     * Type value given to the section marker item placed before the unfinished courses; the
     * finished marker uses 2, and onItemClick branches on both values.
     */
    public static final int TYPE_UNFINISHED = 1;
    private ArrayList<CourseBean> displayCourses;
    /**
     * Full lists from the last parse, including entries whose display flag is not 1; onItemClick
     * passes these on rather than the filtered display list.
     */
    private ArrayList<CourseBean> unfinishedCourses;
    private ArrayList<CourseBean> finishedCourses;
    private LinearLayout headerContent;
    private CourseAdapter adapter;
    private PullListView listView;
    /**
     * True from the start of a request until finishLoading; loadContent, onLastItemVisible,
     * onRefresh and the no-network click all check it, so only one request runs at a time.
     */
    private boolean loading;
    /**
     * Set by showCourses from whether the last page produced rows, and cleared by the listener's
     * onBegin callback.
     */
    private boolean hasMore;
    private View headerView;
    private AutoScrollPagerLayout bannerLayout;
    private LinearLayout noNetLayout;
    private int page = 1;

    @Override
    protected void loadContent() {
        if (loading) {
            return;
        }
        // The full-screen loader appears only for a first page going into an empty list, so
        // refreshing keeps the existing rows on screen.
        if ( page == 1 && adapter.getCount() == 0 ) {
            showLoading();
        }
        if ( NetworkUtil.isNetworkAvailable(context) ) {
            loading = true;
            // onBegin treats the call as a load that produced nothing: it ends loading, stops
            // paging and shows the no-network bar from about 300 ms to 1300 ms after the callback.
            final BeginSuccessListener listener = new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    finishLoading();
                    hasMore = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (noNetLayout.getVisibility() == View.GONE) {
                                noNetLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    },300);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (noNetLayout.getVisibility() == View.VISIBLE) {
                                noNetLayout.setVisibility(View.GONE);
                            }
                        }
                    },1300);
                }
                @Override
                public void onSuccess(String content) {
                    com.elvishew.xlog.XLog.d("课程列表数据: " + content);
                    parseCourses(content);
                }
            };
            new UrlFetchTask(context, listener).execute(ApiUrls.classroomGroupUrl + "&page=" + page);
        } else {
            // Offline, loading is simply ended; no request is made and the bar is not flashed
            // here.
            finishLoading();
        }
    }

    @Override
    public void initViews() {
        adapter = new CourseAdapter(context);
        // Relies on setListeners having run first, because listView is only assigned there.
        listView.setAdapter(adapter);
    }

    @Override
    public void onLastItemVisible() {
        if ( loading ) {
            return;
        }
        // page advances only when the previous page returned rows; otherwise the same page is
        // requested again, e.g. an empty page 3 leaves page at 3 for the next scroll.
        if ( hasMore ) {
            page ++;
        }
        listView.showLoadingMore();
        loadContent();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The check runs 50 ms after the gesture; if a request is already running, the refresh
        // indicator is closed at once instead of starting another.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)){
                    if (loading) {
                        listView.onRefreshComplete();
                        return;
                    }
                    page = 1;
                    loadContent();
                }else{
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (noNetLayout.getVisibility() == View.GONE) {
                                noNetLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    },300);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (noNetLayout.getVisibility() == View.VISIBLE) {
                                noNetLayout.setVisibility(View.GONE);
                            }
                        }
                    },1300);
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    public void finishLoading() {
        // The refresh indicator and the loader belong to the first page, so they are closed only
        // then; the load-more footer is closed for every page.
        if ( page == 1 ) {
            dismissLoadingDialog();
            listView.onRefreshComplete();
        }
        listView.onLoadMoreComplete();
        loading = false;
    }

    public void showCourses(ArrayList<CourseBean> courses) {
        // Results arriving when there is no context are dropped without touching the adapter.
        if ( context == null ) {
            return;
        }
        // Section markers count as rows, so any non-empty section makes this true; page 1 replaces
        // the adapter data and later pages append to it.
        if ( courses.size() > 0 ) {
            if ( page == 1 ) {
                adapter.setData(courses);
            } else {
                adapter.addData(courses);
            }
            hasMore = true;
        } else {
            hasMore = false;
        }
    }

    @Override
    public void onItemClick(int type) {
        // The argument is used as the adapter position; items of type 1 or 2, such as the section
        // markers built in parseCourses, open the full video list, and every other item opens its
        // series screen.
        CourseBean courseBean = (CourseBean) adapter.getItem(type);
        if ( courseBean == null ) {
            return;
        }
        if ( courseBean.getType() == 1 || courseBean.getType() == 2) {
            Intent intent = new Intent(context, AllVideoActivity.class);
            if ( courseBean.getType() == 1) {
                // For the unfinished marker, the video screen gets the unfinished courses followed
                // by the finished ones, if any were parsed.
                ArrayList<CourseBean> allCouresBeanList = new ArrayList<>();
                allCouresBeanList.addAll(unfinishedCourses);
                if ( finishedCourses != null ) {
                    allCouresBeanList.addAll(finishedCourses);
                }
                intent.putExtra("type",1);
                intent.putExtra("extraBeans",allCouresBeanList);
            } else if ( courseBean.getType() == 2) {
                intent.putExtra("type",2);
                intent.putExtra("extraBeans",finishedCourses);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, VideoSeriesNameActivity.class);
            intent.putExtra("typeName", courseBean.getTypeName());
            intent.putExtra("typeid", courseBean.getTypeid());
            intent.putExtra("info", courseBean.getInfo());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
    }

    public void parseCourses(String content) {
        // A fresh list for each response, so showCourses receives only this page's rows.
        displayCourses = new ArrayList<>();
        if ( page == 1 ) {
            ArrayList<ViewPagerBean> banners = JsonParser2.parseViewPagerBeans(content, "ads");
            // A header count above one is taken to mean the banner header is already attached;
            // removing it first keeps it from being added twice when a refresh returns banners
            // again, and drops it when none are returned.
            if ( listView.getRefreshableView().getHeaderViewsCount() > 1 ) {
                listView.getRefreshableView().removeHeaderView(headerView);
            }
            if ( banners != null && banners.size() > 0 ) {
                listView.getRefreshableView().addHeaderView(headerView);
                bannerLayout.setBeans(banners);
            }
        }
        ArrayList<CourseBean> unfinished = JsonParser2.parseCourseBeans(content, "unfinished");
        ArrayList<CourseBean> finished = JsonParser2.parseCourseBeans(content, "finished");
        // Each non-empty section adds a marker bean followed by those of its beans whose display
        // flag is 1; for example, three unfinished courses flagged 1, 0, 1 and no finished ones
        // yield three rows: the marker and two courses.
        if ( unfinished != null && unfinished.size() > 0 ) {
            unfinishedCourses = unfinished;
            CourseBean classItem = new CourseBean();
            classItem.setType(TYPE_UNFINISHED);
            displayCourses.add(classItem);
            for (CourseBean courseBean : unfinished) {
                if ( courseBean.getDisplay() ==1 ) {
                    displayCourses.add(courseBean);
                }
            }
        }
        if ( finished != null && finished.size() > 0 ) {
            finishedCourses = finished;
            CourseBean classItem = new CourseBean();
            classItem.setType(2);
            displayCourses.add(classItem);
            for (CourseBean course : finished) {
                if ( course.getDisplay() == 1 ) {
                    displayCourses.add(course);
                }
            }
        }
        showCourses(displayCourses);
        finishLoading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setListeners looks up the list and the no-network view through rootView, so it must be
        // assigned before those lookups run.
        rootView = inflater.inflate(R.layout.fragment_course, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Auto-scroll runs only while the fragment is visible, matching the stop in onPause and
        // the restart in onResume.
        if ( hidden ) {
            bannerLayout.stopAutoScroll();
        } else {
            bannerLayout.startAutoScroll();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerLayout.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerLayout.startAutoScroll();
    }

    @Override
    public void setListeners() {
        // The header is inflated here but attached to the list only by parseCourses, and only when
        // the first page contains banners.
        headerView = LayoutInflater.from(context).inflate(R.layout.course_header_view, null);
        bannerLayout = (AutoScrollPagerLayout) headerView.findViewById(R.id.course_banner);
        headerContent = (LinearLayout) headerView.findViewById(R.id.ll_course_header);
        headerContent.setVisibility(View.GONE);
        listView = (PullListView) rootView.findViewById(R.id.lv_course);
        noNetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_net);
    }
    @Override
    public void initData() {
        // Uses listView from setListeners and the adapter from initViews, so both must have run
        // first.
        listView.setOnRefreshListener(this);
        // Tapping the no-network view retries from page 1 unless a request is already running.
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loading) {
                    return;
                }
                page = 1;
                loadContent();
            }
        });
        listView.setOnLastItemVisibleListener(this);
        adapter.setOnItemClickListener(this);
    }
}
