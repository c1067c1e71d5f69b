/*
 * Shows a paged list of today's items fetched from ApiUrls.todayUrl plus a page number, caching
 * each raw response under its URL. loadContent shows cached page 1 at once and then fetches it
 * live, refresh reloads page 1, and LastItemVisibleListener with LoadNextPageTask appends later
 * pages. These share the loading flag and page counter: a new request starts only while loading is
 * false, and finishRefresh clears it.
 */
package com.exam.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.adapter.HomeAdapter;
import com.wj.bean.HomeBean;
import com.wj.customview.PullListView;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.service.NoticeService;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtherPlateFragment extends BaseFragment {

	private Activity activity;
	private HomeAdapter adapter;

	private ArrayList<HomeBean> items;
	private PullListView listView;
	private Button retryButton;

	private boolean loading;
	/**
	 * Starts true; showItems sets it false when a batch holds more than 10 items and, once false,
	 * never sets it true again.
	 */
	private boolean hasMore = true;
	/**
	 * Last page requested; 1 after initViews and refresh, advanced by LoadNextPageTask.
	 */
	private int page;

	/**
	 * pageNo 0 replaces the list and any other value appends; the raw response is cached under
	 * url, where loadContent and LoadNextPageTask look for it offline.
	 */
	private void loadPage(final String url, final int pageNo) {
		new UrlFetchTask(activity, new BeginSuccessListener() {
			@Override
			public void onBegin() {
				finishRefresh();
			}

			@Override
			public void onSuccess(String string) {
				NoticeService.setTodayNewsCount(0);
				ArrayList<HomeBean> bl = JsonParser2.parseHomeList(string);
				showItems(bl, pageNo);
				CacheManager.get(getHostActivity().getCacheDir()).put(url, string);
			}

		}).execute(url);
	}

	Activity getHostActivity() {
		return activity;
	}

	PullListView getListView() {
		return listView;
	}

	boolean isLoading() {
		return loading;
	}

	void setLoading(boolean loading) {
		this.loading = loading;
	}

	int getPage() {
		return page;
	}

	void setPage(int page) {
		this.page = page;
	}

	void requestPage(String url, int pageNo) {
		loadPage(url, pageNo);
	}

	@Override
	protected void loadContent() {
		// Online, cached page 1 is shown first when the cache directory has more than one entry,
		// then page 1 is fetched and replaces it. Offline, items in memory are reused, then cached
		// page 1, and the no-network view appears only when both are missing.
		if (NetworkUtil.isConnected(context)) {// 有网络
			if (new File(getHostActivity().getCacheDir() + "").list().length > 1) {
				String result = CacheManager.get(getHostActivity().getCacheDir()).getAsString(ApiUrls.todayUrl + "1");
				if (!TextUtils.isEmpty(result)) {
					ArrayList<HomeBean> beanlist = JsonParser2.parseHomeList(result);
					showItems(beanlist, 0);
				}
			}
			showLoading();
			loadPage(ApiUrls.todayUrl + "1", 0);
		} else {// 无网络
			if (items.size() > 0) {
				adapter.setData(items);
			} else {
				String result = CacheManager.get(getHostActivity().getCacheDir()).getAsString(ApiUrls.todayUrl + "1");
				if (!TextUtils.isEmpty(result)) {
					ArrayList<HomeBean> beanlist = JsonParser2.parseHomeList(result);
					showItems(beanlist, 0);
				} else {
					listView.showNoNetView();

				}
			}

		}
	}

	@Override
	public void initViews() {
		// items and adapter are created here, and loadContent's offline branch reads items, so
		// this must run first; listView must already be bound by setListeners.
		loading = false;
		page = 1;
		activity = (Activity) context;
		items = new ArrayList<HomeBean>();
		adapter = new HomeAdapter(getHostActivity());
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		retryButton.setOnClickListener(this);
		listView.setOnNoNetViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				}, 50L);
			}

		});
		listView.setOnLastItemVisibleListener(new LastItemVisibleListener(this));
		adapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position, HomeBean bean) {
				String tid = bean.getTid();
				// A tid that is empty or "0" passes the item's url to sendActivityMessage instead
				// of passing tid and fid to sendActivityPair.
				if (TextUtils.isEmpty(tid) || "0".equals(tid)) {
					sendActivityMessage(bean.getUrl());
				} else {
					sendActivityPair(tid, bean.getFid());
				}
			}
		});
	}

	public void showItems(List<HomeBean> beanlist, int pageNo) {
		if (beanlist != null && beanlist.size() > 0) {
			// Example: a batch of 8 keeps hasMore true, a batch of 15 makes it false.
			if (hasMore) {
				if (beanlist.size() <= 10) {
					hasMore = true;
				} else {
					hasMore = false;
				}
			}
			if (pageNo == 0) {
				items.clear();
			}
			items.addAll(beanlist);
			adapter.setData(items);
		}

		// Runs even when the batch is null or empty, so a first load with no data shows the empty
		// view; every call ends with finishRefresh.
		if (items.size() == 0) {// 没有数据，显示空页面
			listView.showEmptyView();
		}
		finishRefresh();

	}

	public void finishRefresh() {
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		dismissLoadingDialog();
		loading = false;
	}

	/**
	 * Resets to page 1 and replaces the list; offline it only ends the refresh indicators.
	 */
	public void refresh() {
		if (NetworkUtil.isConnected(context)) {
			if (!loading) {
				loading = true;
				page = 1;
				loadPage(ApiUrls.todayUrl + page, 0);
			}
		} else {
			finishRefresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_other_plate, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setListeners() {
		// Hides the title bar and binds the list and retry button that initViews and initData use.
		rootView.findViewById(R.id.title_bar).setVisibility(View.GONE);
		listView = (PullListView) rootView.findViewById(R.id.pull_list_view);
		retryButton = (Button) rootView.findViewById(R.id.retry_button);
		rootView.findViewById(R.id.content_layout).setBackgroundResource(R.drawable.page_background);
	}

	@Override
	public void onClick(View v) {

	}
}
