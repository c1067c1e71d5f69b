package com.wj.activity.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.dorvalio.app.event.FlutterEvent;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.AnnouncementAdapter;
import com.wj.bean.AnnounceBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.CacheManager;
import app.net.ApiUrls;
import event.InfosCheckEvent;
import org.greenrobot.eventbus.EventBus;
import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged announcement list; it also saves the newest announcement id for unread checks.
 */
public class AnnouncementActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private ImageButton backButton;
	private AnnouncementAdapter adapter;
	private List<AnnounceBean> announcements;
	private RelativeLayout emptyView;
	private int page;
	private CacheManager preferences;
	
	@Override
	protected void initPage() {
		if (NetworkUtil.isConnected(activityContext)) {
			showWaitDialog();
			UrlFetchTask fetchTask = new UrlFetchTask(activityContext, new BeginSuccessListener() {
				@Override
				public void onSuccess(String json) {
					XLog.d("公告: " + json);
					List<AnnounceBean> list = JsonParser2.parseAnnouncements(json);
					listView.onRefreshComplete();
					if (list != null && list.size() > 0) {
						// Page 1 replaces the list; later pages append.
						if (page == 1) {
							announcements.clear();
						}
						announcements.addAll(list);
						adapter.setData(announcements);
						adapter.notifyDataSetChanged();
						// 上次加载到的announceId
						String currentId = announcements.get(0).getId();
						// The key includes baseUrl, so each server keeps its own last id.
						preferences.putString(ApiUrls.baseUrl+ "save_lastAnnounceId", currentId);
						EventBus.getDefault().post(new InfosCheckEvent(true));
						// Long.valueOf throws NumberFormatException if the id is not numeric.
						FlutterEvent.savePreference("localAnnouncementId", Long.valueOf(currentId));
					} else {
						listView.setEmptyView(emptyView);
						// An empty or unparsable result stores 0 as the local announcement id.
						FlutterEvent.savePreference("localAnnouncementId", 0L);
					}
					dismissWaitDialog();
				}

				@Override
				public void onBegin() {
					if (page > 1) {
						page--;
					}
					listView.onRefreshComplete();
					listView.setEmptyView(emptyView);
					dismissWaitDialog();
				}
			});
			fetchTask.execute(ApiUrls.announceUrl + "&page=" + page);
		} else {
			showToast("网络异常，请检查网络!");
		}
	}

	@Override
	public void initViews() {
		announcements = new ArrayList<AnnounceBean>();
		adapter = new AnnouncementAdapter(this);
		// listView comes from setListeners, so that must run before this.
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
				page++;
				initPage();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.announceBack) {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement);
	}

	@Override
	public void setListeners() {
		preferences = CacheManager.getInstance(activityContext);
		listView = (PullToRefreshListView) findViewById(R.id.announceList);
		listView.setShowIndicator(false);
		backButton = (ImageButton) findViewById(R.id.announceBack);
		emptyView = (RelativeLayout) findViewById(R.id.announceEmpty);
	}
}
