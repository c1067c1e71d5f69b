/*
 * Shows a paged, filterable list of house posts for one forum, whose id comes from the "fid"
 * argument, and opens a detail screen when an item is tapped. The base class's hooks must run in a
 * set order: setListeners finds the views, initViews builds the query map, adapter and filter
 * manager from them, and initData wires the listeners. Every reload goes through loadPage. It
 * reads queryParams to build the URL and guards against overlapping requests with the loading
 * flag. Its callbacks update houses, pageNumber and hasMore, and then onLoadFinished picks which
 * of the content, no-result, empty or network-error views is shown.
 */
package com.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.net.ApiUrls;
import res.R;

import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.UserSession;
import com.wj.activity.web.WebDetailActivity;
import com.wj.adapter.HouseAdapter;
import com.wj.bean.HouseBean;
import com.wj.bean.TitleBean;
import com.wj.bean.TitlelistBean;
import com.wj.customview.FilterItemView;
import com.wj.customview.FilterManager;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class HouseListFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, FilterManager.FilterListener
{
	private PullToRefreshListView listView;
	private HouseAdapter adapter;
	private View footerLoadingView;
	private View footerEndView;
	/**
	 * Next page to request. A first-page success sets it to 1 and then increments it, so the next
	 * scroll to the bottom asks for page 2.
	 */
	private int pageNumber;
	private String forumId;
	private boolean hasMore;
	/**
	 * True while a request is in flight. loadPage ignores calls while it is set, and
	 * onLoadFinished clears it.
	 */
	private boolean loading;
	/**
	 * When true, loadPage shows the loading dialog. Pull-to-refresh and end-of-list loads clear it
	 * first so they use their own indicators, and onLoadFinished sets it back.
	 */
	private boolean refreshPending;
	private ArrayList<HouseBean> houses;
	private View loadingFooter;
	private View contentView;
	private LinearLayout titleContainer;
	private HorizontalScrollView titleScrollView;
	private FilterManager filterPopup;
	/**
	 * Query parameters added after "&page=" on every request. "fid" is always restored by
	 * resetFilters.
	 */
	private HashMap<String, String> queryParams;
	/**
	 * Selected option index for each filter group. showTitles looks it up by the group's first
	 * option name, and onFilterChanged writes it under the item's filter key.
	 */
	private HashMap<String, Integer> titleIndexMap;
	private Double latitude;
	private Double longitude;
	private String subject;
	private RefreshListener refreshListener;
	private LoadCallback loadCallback;
	private View noResultView;
	private View networkErrorView;
	private View retryButton;
	private View emptyView;
	private View.OnTouchListener touchListener;
	private AbsListView.OnScrollListener scrollListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView has to be set before the base onCreateView, which returns it.
		rootView = inflater.inflate(R.layout.content_list_main, container, false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.retry_button) {
			loadPage(1);
		}
	}

	@Override
	public void initData() {
		// filterPopup, retryButton and the two listeners below are created in initViews or
		// setListeners, so both must run before this method.
		listView.setOnRefreshListener(this);
		listView.setOnLastItemVisibleListener(this);
		filterPopup.setFilterListener(this);
		retryButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions beyond the data belong to the loading footer
				if (position > houses.size()) {
					return;
				}

				// position 0 is the pull-to-refresh header
				HouseBean bean = houses.get(position - 1);
				Intent intent = new Intent(context, WebDetailActivity.class);
				intent.putExtra("tid", bean.getTid());
				intent.putExtra("fid", bean.getFid());
				intent.putExtra("isPull", false);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		// scrollListener and touchListener are whatever was set through their setters before this
		// point. Setting them later has no effect on the list.
		listView.setOnScrollListener(scrollListener);
		listView.getRefreshableView().setOnTouchListener(touchListener);
	}

	@Override
	public void setListeners() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.house_list_view);
		contentView = rootView.findViewById(R.id.house_content);
		titleContainer = (LinearLayout) rootView.findViewById(R.id.title_container);
		titleScrollView = (HorizontalScrollView) rootView.findViewById(R.id.title_scroll_view);
		noResultView = rootView.findViewById(R.id.no_result_view);
		networkErrorView = rootView.findViewById(R.id.network_error_view);
		emptyView = rootView.findViewById(R.id.house_empty_view);
		retryButton = networkErrorView.findViewById(R.id.retry_button);

		loadingFooter = LayoutInflater.from(context).inflate(R.layout.common_listview_footer, null);
		footerLoadingView = loadingFooter.findViewById(R.id.footer_loading);
		footerEndView = loadingFooter.findViewById(R.id.footer_end);

		// The footer is added once and then only shown or hidden. It becomes visible only when a
		// page after the first is requested.
		listView.getRefreshableView().addFooterView(loadingFooter);
		loadingFooter.setVisibility(View.GONE);
	}

	@Override
	protected void loadContent() {
		showLoading();
		// A location stored earlier through setLocation turns the first load into a location
		// query.
		if (latitude != null) {
			reloadWithLocation(latitude, longitude);
		} else {
			loadPage(1);
		}
	}

	@Override
	public void initViews() {
		// Reads views found in setListeners, so that method must run first.
		forumId = getArguments().getString("fid");
		houses = new ArrayList<HouseBean>();
		pageNumber = 0;
		loading = false;
		hasMore = true;
		refreshPending = true;

		queryParams = new HashMap<String, String>();
		titleIndexMap = new HashMap<String, Integer>();
		initScreenMetrics();
		queryParams.put("fid", forumId);
		// subject is only read here, so setSubject has to be called before initViews for the
		// search term to reach the query.
		if (!TextUtils.isEmpty(subject)) {
			queryParams.put("subject", subject);
		}
		adapter = new HouseAdapter(houses, context);
		listView.setAdapter(adapter);
		filterPopup = new FilterManager(titleContainer, context);
	}

	@Override
	public void onLastItemVisible() {
		refreshPending = false;
		loadPage(pageNumber);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		refreshPending = false;
		loadPage(1);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void loadPage(final int page) {
		if (loading) {
			return;
		}
		// Paging stops once an appended page comes back empty. A page-1 request always goes
		// through and clears that state.
		if (page != 1 && !hasMore) {
			return;
		}

		if (page == 1) {
			hasMore = true;
		}

		if (refreshPending) {
			showLoading();
		}

		loading = true;
		if (loadingFooter.getVisibility() == View.GONE && page != 1) {
			loadingFooter.setVisibility(View.VISIBLE);
		}

		UrlFetchTask task = new UrlFetchTask(context, new BeginSuccessListener() {
			@Override
			public void onSuccess(String results) {
				ArrayList<HouseBean> beans = JsonParser2.parseHouses(results);
				ArrayList<TitlelistBean> lists = JsonParser2.parseTitleLists(results);
				showTitles(lists);
				// A first page replaces the list object, and later pages append to it. The adapter
				// is handed the current list either way.
				if (page == 1) {
					pageNumber = 1;
					houses = beans;
				} else {
					houses.addAll(beans);
				}

				adapter.setBeansAndNotify(houses);

				// After a first page, hasMore keeps the true value set at request time. Only
				// appended pages can end paging, when one returns zero items.
				if (pageNumber == 1) {
					listView.getRefreshableView().setSelection(0);
				} else {
					if (beans.size() == 0) {
						hasMore = false;
					} else {
						hasMore = true;
					}
				}
				pageNumber++;
				onLoadFinished(false);
				if (loadCallback != null) {
					// isEmpty is reported after the new data is merged, so an empty appended page
					// does not count as empty while earlier rows exist.
					loadCallback.onLoaded(results, houses.size() == 0 ? true : false);
				}
			}

			@Override
			public void onBegin() {
				if (loadCallback != null) {
					loadCallback.onPageChanged(pageNumber, houses.size() == 0);
				}
				// Passing true makes an empty list show the network-error view rather than the
				// empty or no-result state.
				onLoadFinished(true);
			}
		});

		String url = ApiUrls.baseUrl + ApiUrls.forumDisplayQuery + "&page=" + page + buildQueryString();
		task.execute(url);
	}

	public void onLoadFinished(boolean showNetworkError) {
		listView.onRefreshComplete();
		dismissLoadingDialog();
		// While more pages exist, the footer is switched back to its spinner and then hidden.
		// Otherwise it shows the end marker and stays as it was.
		if (hasMore) {
			showFooterLoading();
			loadingFooter.setVisibility(View.GONE);
		} else {
			showFooterEnd();
		}

		if (houses.size() == 0) {
			if (showNetworkError) {
				showNetworkError();
			} else if (queryParams.containsKey("subject")) {
				showNoResultState();
			} else {
				showEmptyView();
			}
		} else {
			showContentState();
		}

		refreshPending = true;
		loading = false;
	}

	/**
	 * Every entry gets a leading "&" so it can follow the page parameter; for example {fid=12}
	 * gives "&fid=12". Values are URL-encoded as UTF-8 and appended in HashMap iteration order.
	 */
	public String buildQueryString() {
		StringBuffer buffer = new StringBuffer();
		Set<String> set = queryParams.keySet();
		for (String key : set) {
			buffer.append("&" + key + "=" + encodeValue(queryParams.get(key)));
		}
		return buffer.toString();
	}

	/**
	 * A null value is returned unchanged, and the catch falls back to the unencoded text.
	 */
	private static String encodeValue(String value) {
		if (value == null) {
			return value;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public void setSubject(String s) {
		subject = s;
		// Adds the term to UserSession only when it is not already there, so repeated searches are
		// not stored twice.
		if (!UserSession.contains(s)) {
			UserSession.add(s);
		}
	}

	/**
	 * True only after reloadWithLocation has put "lat" into the query. setLocation alone does not
	 * count.
	 */
	public boolean hasLocation() {
		if (queryParams.containsKey("lat")) {
			return true;
		}
		return false;
	}

	public void setLocation(Double lat, Double lng) {
		latitude = lat;
		longitude = lng;
	}

	public void reloadWithLocation(Double lat, Double lng) {
		// Coordinates become text by concatenation, for example 31.25 becomes "31.25".
		queryParams.put("lat", lat + "");
		queryParams.put("lng", lng + "");
		loadPage(1);
	}

	public void setFilterAndReload(String key, String value) {
		queryParams.put(key, value);
		loadPage(1);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setLoadCallback(LoadCallback callback) {
		loadCallback = callback;
	}

	public static interface RefreshListener {
		public void onRefresh();
	}

	public static interface LoadCallback {
		public void onLoaded(String result, boolean isEmpty);

		public void onPageChanged(int pageNumber, boolean isEmpty);
	}

	/**
	 * Rebuilds the filter bar on every successful load. Each group gets an equal share of
	 * screenWidth, for example 1080 / 4 = 270 pixels. A stored selection shows that option's title
	 * and opens the popup at that index, and -1 means nothing is selected. An empty list hides the
	 * scroll view, and nothing here shows it again.
	 */
	public void showTitles(ArrayList<TitlelistBean> beans) {
		sortSelectedTitleFirst(beans);
		titleContainer.removeAllViews();

		for (int i = 0; i < beans.size(); i++) {
			int width = screenWidth / beans.size();
			final TitlelistBean bean = beans.get(i);
			final FilterItemView item = new FilterItemView(context, width, bean);
			final ArrayList<TitleBean> list = bean.getTitleList();
			final String name = bean.getTitleList().get(0).getName();
			final boolean hasTitle = titleIndexMap.containsKey(name);
			if (hasTitle) {
				TitleBean titleBean = list.get(titleIndexMap.get(name));
				item.setTitle(titleBean.getTitle());
			}

			item.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasTitle) {
						filterPopup.showFilterPopup(item, list, titleIndexMap.get(name));
					} else {
						filterPopup.showFilterPopup(item, list, -1);
					}
				}
			});

			View filterView = item.getView();
			titleContainer.addView(filterView);
		}

		if (beans.size() == 0) {
			titleScrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Works only on the first group and changes its list in place. The option whose value equals
	 * forumId moves to the front, for example values [a, b, 12] with fid 12 become [12, a, b].
	 * Without a match, the order stays as it is.
	 */
	private void sortSelectedTitleFirst(ArrayList<TitlelistBean> lists) {
		if (lists.size() == 0) {
			return;
		}
		ArrayList<TitleBean> list = lists.get(0).getTitleList();
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).getValue();
			if (forumId.equals(id)) {
				position = i;
				break;
			}
		}

		if (position != 0) {
			TitleBean bean = list.remove(position);
			list.add(0, bean);
		}
	}

	public void setScrollListener(AbsListView.OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	/**
	 * Drops every filter and selection but keeps "fid". It does not reload, unlike removeFilter
	 * and removeFilters.
	 */
	public void resetFilters() {
		queryParams.clear();
		titleIndexMap.clear();
		queryParams.put("fid", forumId);
	}

	@Override
	public void onFilterChanged(String value, FilterItemView item, int optionPosition) {
		String title = item.getFilterKey();
		titleIndexMap.put(title, optionPosition);
		queryParams.put(title, value);
		loadPage(1);
	}

	public void removeFilter(String key) {
		queryParams.remove(key);
		loadPage(1);
	}

	public void removeFilters(String... keys) {
		for (String key : keys) {
			queryParams.remove(key);
		}
		loadPage(1);
	}

	/**
	 * Removes keys without reloading, so the change only applies to the next request.
	 */
	public void clearParams(String... keys) {
		for (String key : keys) {
			queryParams.remove(key);
		}
	}

	public boolean isHouseListEmpty() {
		return houses.size() == 0;
	}

	public void dismissFilterPopup() {
		if (filterPopup != null && filterPopup.isShowing()) {
			filterPopup.dismiss();
		}
	}

	public void showNoResultState() {
		contentView.setVisibility(View.GONE);
		noResultView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);
	}

	public void showEmptyView() {
		// The empty view is hidden here but registered as the list's empty view, so the list shows
		// it only when the adapter has no rows.
		emptyView.setVisibility(View.GONE);
		networkErrorView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		listView.setEmptyView(emptyView);
	}

	public void showNetworkError() {
		networkErrorView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		noResultView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	public void showFooterLoading() {
		footerEndView.setVisibility(View.GONE);
		footerLoadingView.setVisibility(View.VISIBLE);
	}

	public void showFooterEnd() {
		footerEndView.setVisibility(View.VISIBLE);
		footerLoadingView.setVisibility(View.GONE);
	}

	public void showContentState() {
		networkErrorView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}
}
