/*
 * Shows a paged list of activity notices, each fetched by SystemMessageTask2 from baseUrl plus a
 * page number, and opens a web detail screen when an item is tapped. The first load, retry and
 * pull-to-refresh request page 1 as source 0. Reaching the last item requests the next page as
 * source 2. Every result comes back through onSystemMessagePage, which replaces or extends the
 * shared messages list behind the adapter. setListeners must run before initData and initPage,
 * since they use the views it looks up.
 */
package com.wj.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wj.activity.base.BaseNoticeActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.adapter.ActivityNoticeAdapter;
import com.wj.bean.SystemMessageBean;
import com.wj.interfac.SystemMessagePageListener;
import com.wj.service.NoticeService;
import com.wj.taskload.SystemMessageTask2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityNotificationActivity extends BaseNoticeActivity implements
		SystemMessagePageListener, View.OnClickListener {
	private ImageLoader imageLoader;
	private View backButton;
	private PullToRefreshListView notificationList;
	private ActivityNoticeAdapter adapter;
	/**
	 * Backing list handed to the adapter; item clicks read it at position - 1, so list position 1
	 * opens messages[0].
	 */
	private List<SystemMessageBean> messages = new ArrayList<SystemMessageBean>();
	private TextView errorText;
	private ProgressBar progressBar;
	private View loadingView;
	private Button retryButton;
	private RelativeLayout emptyView;
	/**
	 * 0 lets load-more run; 1 blocks it from refresh start until a source-0 result arrives and
	 * resets it.
	 */
	private int loadState = 0;
	/**
	 * Last page requested: reset to 1 by refresh and retry, and incremented before each load-more,
	 * so a second load-more asks for page 3.
	 */
	private int page = 1;
	/**
	 * The page number is appended directly, e.g. page 2 requests baseUrl + "2".
	 */
	private String baseUrl = ApiUrls.eventNoticeUrl;
	/**
	 * Stays false for the automatic first load, so an empty first page shows no toast; user
	 * gestures set it true.
	 */
	private boolean showEmptyToast = false;
	/**
	 * Message 1 shows the offline state with a larger error text; message 2 hides the progress bar
	 * and error text once a result arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showEmptyView(notificationList, loadingView);
				progressBar.setVisibility(View.GONE);
				errorText.setText("网络不给力!");
				errorText.setTextSize(20.0f);
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				errorText.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Blocks a second tap from starting another detail screen until onResume re-enables it.
	 */
	private boolean itemClickable = true;

	@Override
	protected void initPage() {
		// Without a connection no request is made and only the offline state is shown.
		if (NetworkUtil.isConnected(activityContext)) {
			showWaitDialog();
			SystemMessageTask2 task = new SystemMessageTask2(this, 0, this);
			task.execute(baseUrl + "1");
		} else {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void initViews() {
		imageLoader = ImageLoader.getInstance();
		adapter = new ActivityNoticeAdapter(this);
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		notificationList
				.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
		retryButton.setOnClickListener(this);
		notificationList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if (itemClickable) {
							// Cleared before startActivity so taps arriving before the screen
							// changes are ignored.
							itemClickable = false;
							Intent intent = new Intent(ActivityNotificationActivity.this, WebDetailActivity.class);
							intent.putExtra("tid",messages.get(position - 1).getTid());
							startActivity(intent);
						}
					}
				});

		notificationList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						showEmptyToast = true;
						notificationList.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (NetworkUtil.isConnected(activityContext)) {
									// Load-more stays blocked while a refresh is in flight.
									loadState = 1;
									page = 1;
									SystemMessageTask2 task = new SystemMessageTask2(ActivityNotificationActivity.this, 0, ActivityNotificationActivity.this);
									task.execute(baseUrl + "1");
								} else {
									ActivityNotificationActivity.this.showAppMessage(getResources().getString(R.string.networkUnavailable), com.wj.appmessage.AppMessage.DEFAULT_STYLE, R.id.appMessageContainer) ;
									// No result callback will come on this path, so the refresh
									// indicator is stopped here.
									notificationList.onRefreshComplete();
								}
							}
						}, 50L);
					}
				});

		notificationList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						showEmptyToast = true;
						notificationList.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (NetworkUtil.isConnected(activityContext)
										&& loadState == 0) {
									// page is advanced before the request so the URL carries the
									// new page number.
									page++;
									SystemMessageTask2 task = new SystemMessageTask2(ActivityNotificationActivity.this, 2, ActivityNotificationActivity.this);
									task.execute(baseUrl + page);
								} else {
									ActivityNotificationActivity.this.showAppMessage("世界上最遥远的距离，就是有手机没网络...", com.wj.appmessage.AppMessage.DEFAULT_STYLE, R.id.appMessageContainer) ;
									// Also ends any pull-to-refresh indicator, since no callback
									// follows this branch.
									notificationList.onRefreshComplete();
								}
							}
						}, 50L);
					}
				});
	}

	@Override
	public void onSystemMessagePage(List<SystemMessageBean> messageBeans, int source) {
		// Viewing results resets the pending activity-notice count and broadcasts the change
		// within this app's package.
		NoticeService.setActivityCount(0);
		sendBroadcast(new Intent("action_deal_activity").setPackage(getPackageName()));
		notificationList.onRefreshComplete();
		handler.sendEmptyMessage(2);
		if (messageBeans.size() == 0) {
			if (source == 0) {
				loadState = 0;
			}
			notificationList.setEmptyView(emptyView);
		}
		if (messageBeans.size() > 0) {
			if (source == 2) {
				messages.addAll(messageBeans);
				adapter.setData(messages, this);
			} else if (source == 0) {
				messages.clear();
				messages.addAll(messageBeans);
				adapter.setData(messages, this);
				// Only a replacing load re-attaches the adapter; appends rely on
				// notifyDataSetChanged below.
				notificationList.setAdapter(adapter);
				loadState = 0;
			}
			adapter.notifyDataSetChanged();
		} else if (showEmptyToast) {
			showToast("没有新的活动通知!");
		}
		// Runs for every result, empty or not, so the loading view and wait dialog never stay up
		// after a response.
		hideEmptyView(notificationList, loadingView);
		dismissWaitDialog();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.notificationBack) {
			finish();
		} else if (id == R.id.retryButton && NetworkUtil.isConnected(activityContext)) {
			// Retry restarts at page 1 as source 0, so its result replaces the list; with no
			// connection the click does nothing.
			page = 1;
			SystemMessageTask2 task = new SystemMessageTask2(this, 0, this);
			task.execute(baseUrl + 1);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityNotification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the image loader's memory cache when this screen is destroyed.
		imageLoader.clearMemoryCache();
	}

	@Override
	protected void onResume() {
		itemClickable = true;
		super.onResume();
	}

	@Override
	public void setListeners() {
		// Looks up every view the other methods use and hides the error text initially.
		notificationList = (PullToRefreshListView) this
				.findViewById(R.id.notificationList);
		errorText = ((TextView) findViewById(R.id.errorText));
		progressBar = ((ProgressBar) findViewById(R.id.loadingProgress));
		loadingView = findViewById(R.id.loadingLayout);
		retryButton = ((Button) findViewById(R.id.retryButton));
		emptyView = ((RelativeLayout) findViewById(R.id.emptyLayout));
		this.backButton = this.findViewById(R.id.notificationBack);
		hideEmptyView(notificationList, errorText);
	}
}
