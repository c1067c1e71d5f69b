/*
 * Shows a paged list of activity notices in a pull-to-refresh list, each page fetched by
 * SystemMessageTask2 from requestUrl with the page number appended. Page 1 is requested when the
 * fragment first becomes visible, on pull-down refresh and on retry, and the next page is
 * requested when the last row comes into view. Each task reports back through onSystemMessagePage
 * with a mode: 0 replaces the rows and 2 appends them. The callback and the handler then switch
 * between the loading, empty and list views. The listeners and the callback share loadState,
 * pageNumber and bRefreshing.
 */
package com.exam.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wj.adapter.ActivityNoticeAdapter;
import com.wj.appmessage.AppMessage;
import com.wj.bean.SystemMessageBean;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.SystemMessagePageListener;
import com.wj.taskload.SystemMessageTask2;
import com.bramerel.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import res.R;

/**
 * 活动通知 fragment
 */
public class ActivityNoticeFragment extends BaseFragment implements SystemMessagePageListener, View.OnClickListener {
	
	private PullToRefreshListView listView;
	private TextView emptyText;
	private ProgressBar progressBar;
	private View loadingView;
	private Button retryButton;
	private RelativeLayout emptyLayout, errorLayout;
	/**
	 * Holds every row loaded so far across pages; the adapter is handed this same list on each
	 * update.
	 */
	private List<SystemMessageBean> noticeList;
	private ActivityNoticeAdapter noticeAdapter;
	private ImageLoader imageLoader;
	
	//加载状态0为加载，1为刷新
	private int loadState = 0;
	//初始化完成后，可见时才加载
	private boolean isFirstLoad;
	//页数
	private int pageNumber = 1;
	//判断是否在下拉刷新
	private boolean bRefreshing = false;
	//控制产生ListView的FooterView
	private boolean bGenerateFooter = true;
	//ListView的FooterView对象
	private View footerView;
	
	/**
	 * Set only after a request is actually sent, so going offline leaves it false and the next
	 * time the fragment becomes visible it tries again.
	 */
	private boolean hasLoaded;
	
	/**
	 * The page number is appended as text, so page 3 is requested as requestUrl + "3".
	 */
	private String requestUrl = ApiUrls.eventNoticeUrl;
	
	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		// isFirstLoad only becomes true in initViews, so visibility reported before the views are
		// set up does not start a request.
		if (isFirstLoad && !hasLoaded) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				SystemMessageTask2 asyncTask0 = new SystemMessageTask2(this, 0, getActivity());
				asyncTask0.execute(new String[] { requestUrl + "1" });
				hasLoaded = true;
			} else {
				// Message 1 makes the handler show the empty state with a no-network text instead
				// of the list.
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	@Override
	protected void loadContent() {
		
	}
	
	@Override
	public void initViews() {
		imageLoader = ImageLoader.getInstance();
		noticeList = new ArrayList<SystemMessageBean>();
		noticeAdapter = new ActivityNoticeAdapter(context);
		isFirstLoad = true;
	}
	
	@Override
	public void initData() {
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
		retryButton.setOnClickListener(this);
		//下拉刷新与上拉加载
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Marks the load as user-started, so an empty result shows a toast; the request
				// itself runs 50 ms later on the list's thread.
				bRefreshing = true;
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						//刷新
						if (NetworkUtil.isNetworkAvailable(context)) {
							// loadState 1 blocks last-item paging until the mode 0 callback sets
							// it back to 0, so a page cannot be appended to a list that is being
							// replaced.
							loadState = 1;
							pageNumber = 1;
							SystemMessageTask2 asyncTask2 = new SystemMessageTask2(ActivityNoticeFragment.this, 0, getActivity());
							asyncTask2.execute(new String[] { requestUrl + "1" });
						}else{
							showAppMessage(getResources().getString(R.string.networkUnavailable), AppMessage.STYLE_ALERT,R.id.appMessageAnchor);
							// Without this call the pull-down spinner would stay on screen,
							// because no callback will arrive to end it.
							listView.onRefreshComplete();
						}
					}
				}, 50);
			}
		});
		//最后个条目
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {	
			@Override
			public void onLastItemVisible() {
				bRefreshing = true;
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						//加载
						if (NetworkUtil.isNetworkAvailable(context) && loadState ==0) {
							// Advanced before the request, so after page 1 the next call asks for
							// page 2.
							pageNumber ++;
							// Mode 2 tells the callback to append the rows rather than replace
							// them.
							SystemMessageTask2 asyncTask2 = new SystemMessageTask2(ActivityNoticeFragment.this, 2, getActivity());
							asyncTask2.execute(new String[] { requestUrl + pageNumber });
							
						} else {
							showAppMessage("世界上最遥远的距离，就是有手机没网络...",AppMessage.STYLE_ALERT, R.id.appMessageAnchor);
							listView.onRefreshComplete();
						}
					}
				}, 50);
			}
		});
	}
	
	/*
	 * 实现业务回调
	 * @see com.wj.interfac.SystemMessagePageListener#onSystemMessagePage(java.util.List, int)
	 */
	@Override
	public void onSystemMessagePage(List<SystemMessageBean> noticeList2, int mode) {
		// Runs for every result: it ends the pull spinner and sends message 2, which hides the
		// progress bar and the empty text.
		listView.onRefreshComplete();
		handler.sendEmptyMessage(2);
		
		// On an empty page, a mode 0 result releases loadState, and the list falls back to
		// emptyLayout when it has no rows. Any "more" footer is removed as well.
		if (noticeList2.size() == 0) {
			if (mode == 0) {
				loadState = 0;
			}
			listView.setEmptyView(emptyLayout);
			if (footerView != null) {
				listView.getRefreshableView().removeFooterView(footerView);
			}
		}
		
		if (noticeList2.size() > 0) {
			//产生FooterView 上拉加载更多部分的View
			if (noticeList2.size() > 10 && bGenerateFooter) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.listFooterMore, null);
				listView.getRefreshableView().addFooterView(footerView);
				bGenerateFooter = false;
			}
			
			// Mode 2 appends to the rows already shown, while mode 0 clears them, reattaches the
			// adapter and frees loadState for paging.
			if (mode == 2) {
				noticeList.addAll(noticeList2);
				noticeAdapter.setData(noticeList, getActivity());
			} else if (mode == 0) {
				noticeList.clear();
				noticeList.addAll(noticeList2);
				noticeAdapter.setData(noticeList, getActivity());
				listView.setAdapter(noticeAdapter);
				loadState = 0;
			}
			noticeAdapter.notifyDataSetChanged();
		} else {
			// bRefreshing is set only by the pull and last-item listeners, so the first automatic
			// load never shows this toast.
			if (bRefreshing) {
				showToast("没有新的活动通知!");
			}
		}
		// Swaps the loading view out for the list once any result has been handled.
		showListState(listView, loadingView);
	}
	
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that builds the
	 * fragment; the callbacks post view changes through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				showEmptyState(listView, loadingView);
				progressBar.setVisibility(View.GONE);
				emptyText.setText("网络不给力!");
				emptyText.setTextSize(20);
				break;

			// Case 2 falls through to default, which only breaks.
			case 2:
				progressBar.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			default:
				break;
			}
		};
	};

	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.layoutNoticeBack) {
			// 不处理
		} else if (id == R.id.buttonNoticeRetry) {
			// Retry reloads page 1 in replace mode and does nothing while offline.
			if (NetworkUtil.isNetworkAvailable(context)) {
				pageNumber = 1;
				SystemMessageTask2 asyncTask2 = new SystemMessageTask2(ActivityNoticeFragment.this, 0, getActivity());
				asyncTask2.execute(new String[] { requestUrl + "1" });
			}
		}
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is filled here before super.onCreateView, and setListeners later looks up every
		// view through it.
		rootView = inflater.inflate(R.layout.fragmentActivityNotice, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the memory cache of the shared ImageLoader instance when this fragment is
		// destroyed.
		imageLoader.clearMemoryCache();
	}

	
	@Override
	public void setListeners() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listNotice);
		emptyText = (TextView) rootView.findViewById(R.id.textNoticeEmpty);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressNotice);
		loadingView = rootView.findViewById(R.id.layoutNoticeLoading);
		retryButton = (Button) rootView.findViewById(R.id.buttonNoticeRetry);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.layoutNoticeEmpty);
		errorLayout = (RelativeLayout) rootView.findViewById(R.id.layoutNoticeError);
		// The error layout starts hidden; the list and the empty text are then set up through
		// showListState.
		errorLayout.setVisibility(View.GONE);
		showListState(listView, emptyText);
	}

}
