/*
 * Shows a course list handed over in the intent extra "extraBeans", sorted newest first, and opens
 * the series page for a tapped course. Nothing is fetched from the network, and the refresh and
 * end-of-list callbacks do nothing. setListeners finds the list view that initViews then fills, so
 * it must run first.
 */
package com.wj.activity.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.AllVideoAdapter;
import com.wj.bean.CourseBean;
import com.wj.customview.PullListView;
import res.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 视频目录分类列表(全部完结、全部最新)
 */
public class AllVideoActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
        AllVideoAdapter.onItemClickListener {
	
	/** 全部分类，最新发布的课程 */
	public static final int LATEST_TYPE = 1;
	
	/** 类型：1全部最新的课程，其他为全部完结的课程 */
	private int type;
	private PullListView pullList;
	private AllVideoAdapter adapter;
	private LinearLayout emptyView;
	/**
	 * Never set anywhere in this class; finishLoading only clears it.
	 */
	private boolean loading;
	private boolean refreshing;
	/**
	 * Never assigned here, so it keeps its default of 0.
	 */
	private int page;
	/** 传递过来的课程列表 */
	private ArrayList<CourseBean> beans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleBarSimple(true, "", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_video);
	}

	@Override
	protected void initPage() {
	}

	@Override
	public void setListeners() {
		pullList = findViewById(R.id.all_video_list);
		emptyView = findViewById(R.id.all_video_empty_view);
	}

	/**
	 * 完成
	 */
	public void finishLoading() {
		// Only the first page owns the wait dialog and the pull-to-refresh indicator. Later pages
		// close just the load-more footer.
		if (page == 1) {
			dismissWaitDialog();
			pullList.onRefreshComplete();
		}

		pullList.onLoadMoreComplete();
		loading = false;
	}

	public void onDataLoaded(String response) {
		finishLoading();
	}

	@Override
	public void initViews() {
		// A missing extra falls back to LATEST_TYPE. Any other value gets the "finished" title.
		type = getIntent().getIntExtra("type", LATEST_TYPE);
		beans = (ArrayList<CourseBean>) getIntent().getSerializableExtra("extraBeans");
		titleView.setText(type == LATEST_TYPE ? "全部最新视频": "全部完结视频");
		adapter = new AllVideoAdapter(activityContext);
		pullList.setAdapter(adapter);

		if (beans != null && beans.size() > 0) {
			// A null or empty list skips sorting and leaves the adapter empty.
			Collections.sort(beans, new Comparator<CourseBean>() {
				@Override
				public int compare(CourseBean lhs, CourseBean rhs) {
					// Datelines are compared as text, right side against left, so the order is
					// descending. For example, lhs 1500 and rhs 1600 gives
					// "1600".compareTo("1500") > 0, so 1600 comes first. Text order matches
					// numeric order only for values of equal length.
					String lastTime = lhs.getDateline() + "";
					String thisTime = rhs.getDateline() + "";
					return thisTime.compareTo(lastTime);
				}
			});

			adapter.setData(beans);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onLastItemVisible() {
	}

	@Override
	public void initData() {
		adapter.setOnItemClickListener(this);
	}

	/** 条目点击 */
	@Override
	public void onItemClick(int position) {
		// The cast assumes the adapter holds CourseBean rows, and a null item is ignored.
		CourseBean bean = (CourseBean) adapter.getItem(position);
		if (bean != null) {
			Intent intent = new Intent(activityContext, VideoSeriesNameActivity.class);
			// These keys are the ones VideoSeriesNameActivity.initViews reads back.
			intent.putExtra("typeid", bean.getTypeid());
			intent.putExtra("typeName", bean.getTypeName());
			intent.putExtra("info", bean.getInfo());
			startActivity(intent);
		}
	}
}
