/*
 * Shows the user's own exams in a pull-to-refresh list that is loaded one server page at a time.
 * initPage fetches the current page with UrlFetchTask. handleResponse then parses the JSON,
 * updateList replaces or appends rows, and finishLoading closes the indicators. The fields
 * loading, hasMore and page are shared by every trigger: pull-down refresh, the no-network view,
 * onRestart and reaching the last row. Tapping a row opens QuestionContentActivity only for exams
 * whose commit flag is "0".
 */
package com.wj.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.net.ApiUrls;
import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.MyQuestionListAdapter;
import com.wj.bean.MyQuestionListBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import res.R;

import java.util.ArrayList;

public class MyQuestionListActivity extends BaseActivity implements
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener{
	/**
	 * Created in setListeners; initPage and finishLoading drive its refresh, load-more and
	 * no-network views.
	 */
	private PullListView listView;
	private MyQuestionListAdapter adapter;
	/**
	 * Set by updateList: true after a non-empty page and false after an empty one.
	 * onLastItemVisible only advances page while this is true.
	 */
	private boolean hasMore;
	/**
	 * True from the moment a request starts until finishLoading runs, so only one fetch is ever in
	 * flight.
	 */
	private boolean loading;
	/**
	 * One-based page number sent to the server; it is reset to FIRST_PAGE by refresh, the
	 * no-network click and onRestart.
	 */
	private int page;
	private static final int FIRST_PAGE = 1;

	@Override
	protected void initPage() {
		// A call made while a fetch is running is dropped; onRefresh polls so that its reload is
		// not lost this way.
		if (loading) {
			return;
		}
		// The blocking dialog appears only for a first-page load into an empty list; refreshes
		// over existing rows rely on the pull indicator.
		if (page == FIRST_PAGE && adapter.getCount() == 0) {
			showWaitDialog();
		}
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			loading = true;
			new UrlFetchTask(activityContext, new BeginSuccessListener() {
				@Override
				public void onBegin() {
					finishLoading();
					hasMore = false;
					listView.showNoNetView(titleView);
				}
				@Override
				public void onSuccess(String response) {
					handleResponse(response);
				}
			}).execute(ApiUrls.userExamsUrl + "&page=" + page);
		}else {
			// With no network no request is made, and only the indicators are reset.
			finishLoading();
		}
	}

	public void handleResponse(String response) {
		ArrayList<MyQuestionListBean> list = JsonParser2.parseMyQuestionList(response);
		XLog.d("考试列表: " + list.toString());
		updateList(list);
		finishLoading();
	}

	/**
	 * Page 1 replaces the adapter data and later pages append to it. For example, if page 3
	 * returns no items, hasMore becomes false and the rows from pages 1–2 stay.
	 */
	public void updateList(ArrayList<MyQuestionListBean> list) {
		if (activityContext != null) {
			if (list.size() > 0) {
				if (page == FIRST_PAGE) {
					adapter.setData(list);
				}else {
					adapter.addData(list);
				}
				hasMore = true;
			}else {
				hasMore = false;
			}
		}
	}

	/**
	 * The dialog and the pull indicator only belong to first-page loads; the load-more footer is
	 * closed and loading cleared after every attempt.
	 */
	public void finishLoading() {
		if (page == FIRST_PAGE) {
			dismissWaitDialog();
			listView.onRefreshComplete();
		}
		listView.onLoadMoreComplete();
		loading = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title bar is configured before super.onCreate.
		setTitleBarSimple(true, "我的考试", false, false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question_list);
	}

	@Override
	public void setListeners() {
		listView = (PullListView) findViewById(R.id.my_question_list);
		adapter = new MyQuestionListAdapter(activityContext);
		listView.setAdapter(adapter);
	}

	@Override
	public void initViews() {
		page = FIRST_PAGE;
	}

	/**
	 * Scrolling to the end only moves to the next page if the last fetch returned items and the
	 * network is up. Otherwise the current page is requested again. For example, with page 2 and
	 * hasMore true, page becomes 3.
	 */
	@Override
	public void onLastItemVisible() {
		if (loading) {
			return;
		}
		if (hasMore && NetworkUtil.isNetworkAvailable(activityContext)) {
			page ++;
		}
		listView.showLoadingMore();
		initPage();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Re-posts itself every 50 ms until any running fetch finishes, then reloads from page 1.
		// Calling initPage directly would be ignored by its loading guard.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loading) {
					listView.postDelayed(this, 50);
					return;
				}
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
					page = FIRST_PAGE;
					initPage();
				}else {
					listView.showNoNetView(titleView);
					// No request is made here, so the pull indicator must be closed explicitly.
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
	protected void onRestart() {
		// Each return to this activity reloads from page 1, replacing the rows with fresh data.
		page = FIRST_PAGE;
		initPage();
		super.onRestart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position is shifted down by one to get the adapter index.
		MyQuestionListBean bean = (MyQuestionListBean) adapter.getItem(position - 1);
		// Rows whose commit flag is anything other than "0" ignore the click.
		if ("0".equals(bean.getIsCommit())) {
			Intent intent = new Intent(activityContext, QuestionContentActivity.class);
			intent.putExtra("userExamId", bean.getUserExamId());
			intent.putExtra("examId", bean.getExamId());
			intent.putExtra("status", bean.getExam().getStatus());
			intent.putExtra("authorId", bean.getExam().getAuthorId());
			intent.putExtra("subject", bean.getExam().getTitle());
			intent.putExtra("diamondNum", bean.getExam().getCreditNum());
			intent.putExtra("answersNum", bean.getExam().getNumber());
			intent.putExtra("introduceContent", bean.getExam().getDescription());
			intent.putExtra("isMy", 1);
			intent.putExtra("hide", bean.getExam().getHide());
			// isMedal is only added when the medal id is non-empty and not "0"; otherwise the
			// extra is absent.
			if (!TextUtils.isEmpty(bean.getExam().getMedals_id()) && !"0".equals(bean.getExam().getMedals_id())) {
				intent.putExtra("isMedal", true);
			}
			startActivity(intent);
		}
	}
}
