/*
 * Shows the system notices in a pull-to-refresh list, fetched one page at a time. initPage
 * requests the URL with the current page number appended. Pulling down resets to page 1, and
 * reaching the last item advances the page before requesting. onSystemMessages receives each
 * result, replacing the list for page 1 and appending otherwise. setListeners looks up the views
 * and must run before initViews, which attaches the adapter, and before initData, which attaches
 * the handlers.
 */
package com.wj.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.SystemMessageAdapter;
import com.wj.bean.SystemMessageBean;
import com.wj.interfac.SystemMessageListener;
import com.wj.taskload.SystemMessageTask;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import res.R;

/**
 * 系统通知 Activity
 * 
 */
public class SystemMessageActivity extends BaseActivity implements SystemMessageListener,
		View.OnClickListener {
	/****返回键*/
	private ImageButton backButton;

	private int page;

	private PullToRefreshListView listView;

	private SystemMessageAdapter adapter;

	private List<SystemMessageBean> messages;

	/***在列表为空时显示*/
	private RelativeLayout emptyView;

	@Override
	protected void initPage() {
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			showWaitDialog();
			// page is concatenated onto the URL, so it must already be 1 or more; the field stays
			// 0 until initViews sets it.
			new SystemMessageTask(this, this).execute(ApiUrls.noticeSystemUrl+ page);
		} else {
			showToast("网络异常，请检查网络!");
		}
	}

	@Override
	public void initViews() {
		messages = new ArrayList<SystemMessageBean>();
		adapter = new SystemMessageAdapter(this);
		listView.setAdapter(adapter);
		page = 1;
		
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				initPage();
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
					// Offline, page is left unchanged and initPage only shows the network toast.
					page++;
				}
				initPage();
			}
		});
	}

	@Override
	public void setListeners() {
		listView = (PullToRefreshListView) findViewById(R.id.system_message_list);
		listView.setShowIndicator(false);
		backButton = (ImageButton) findViewById(R.id.system_message_back);
		emptyView = (RelativeLayout) findViewById(R.id.system_message_empty);
	}

	@Override
	public void onSystemMessages(List<SystemMessageBean> messages) {
		// Ends the pull-to-refresh animation for both refresh and paging results.
		listView.onRefreshComplete();
		// Example: page 3 comes back empty, so page drops to 2, and the next last-item event asks
		// for page 3 again instead of skipping past it.
		if (messages != null && messages.size() > 0) {
			if (page == 1) {
				this.messages.clear();
			}
			this.messages.addAll(messages);
			adapter.setData(this.messages);
			adapter.notifyDataSetChanged();
		} else {
			if (page > 1) {
				page--;
			}
			listView.setEmptyView(emptyView);
		}
		dismissWaitDialog();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.system_message_back) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
	}
}
