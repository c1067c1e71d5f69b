/*
 * Shows a paged, pull-to-refresh list of forum posts, with a header of pinned posts and an
 * auto-scrolling pager, plus a strip of filter tabs rebuilt from each response. initViews picks
 * the request URL from intent extras. initPage fetches one page through PostFormTask along with
 * the current filter values. Its success callback either replaces the list and header (first page)
 * or appends rows. Pull-to-refresh, reaching the last item, tapping the no-network view and
 * changing a filter all set page and call initPage, each checking the loading flag first.
 * setListeners must run before initViews, which hands titleContainer to FilterManager and sets the
 * adapter on the list that setListeners finds.
 */
package com.wj.activity.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.post.PostForumActivity;
import com.wj.activity.post.SelectForumActivity;
import com.wj.adapter.PostsListAdapter;
import com.wj.bean.PostsList;
import com.wj.bean.TitleBean;
import com.wj.bean.TitlelistBean;
import com.wj.bean.ViewPagerBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.FilterItemView;
import com.wj.customview.FilterManager;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.LoginUtils;
import com.bramerel.util.NetworkUtil;
import com.zf.iosdialog.widget.AlertDialog;

import app.net.ApiUrls;
import display.DensityUtil;
import json.JsonUtil;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NormalPostsListActivity extends BaseActivity implements
		FilterManager.FilterListener {
	/**
	 * Page numbers start at 1; a request for this page replaces the adapter data and rebuilds the
	 * header instead of appending.
	 */
	private static final int FIRST_PAGE = 1;
	private PullListView listView;
	/**
	 * Held so that finish and onFilterChanged can cancel a request still in flight.
	 */
	private AsyncTask<String, Void, String> loadTask;

	/**
	 * Page that the next initPage call will request; it is appended to requestUrl as "&page=".
	 */
	private int page;
	private PostsListAdapter adapter;
	private String forumId, forumName, presetUrl = "", keyWord, paramsString;
	/**
	 * True when the last successful response held at least one post; otherwise scrolling to the
	 * end requests the same page again instead of the next one.
	 */
	private boolean hasMore;

	private Intent launchIntent;
	private SharedPreferences prefs;
	private String authValue, optionKey, optionValue, myPosts;
	private int showSearch = 1; // 为2时显示中间视图
	private String fromNewComm;

	private LinearLayout headerLayout;
	private String requestUrl;
	private View pagerHeaderView;
	private AutoScrollPagerLayout autoScrollPager;

	private HorizontalScrollView titleScroll;
	private LinearLayout titleContainer;
	/**
	 * Maps a filter key to the index chosen in its popup, so rebuilt tabs show the chosen title
	 * and reopen at that entry.
	 */
	private HashMap<String, Integer> positionMap;
	/**
	 * Maps a filter key to the chosen value; the same map instance goes to every PostFormTask.
	 */
	private HashMap<String, String> titleValueMap;

	private FilterManager titleHelper;
	/**
	 * Set while a request runs; refresh, load-more and retry return early while it is true.
	 */
	private boolean loading;
	/**
	 * Last page whose response was applied; load-more asks for loadedPage + 1, not page + 1, so it
	 * builds on data already shown.
	 */
	private int loadedPage = FIRST_PAGE;

	/**
	 * Adds one pinned post as a tappable row in the header; tapping opens the post by its tid and
	 * fid.
	 */
	private void addPostView(final PostsList post) {
		View hView = LayoutInflater.from(activityContext).inflate(
				R.layout.item_header_post, null);
		((TextView) hView.findViewById(R.id.tv_subject)).setText(post
				.getSubject());
		hView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetailByIdAndFid(post.getTid(), post.getFid());
			}
		});
		headerLayout.addView(hView);
	}

	/**
	 * Rebuilds the filter strip from the latest response, so it runs on every successful load and
	 * reflects selections made in onFilterChanged.
	 */
	private void buildTitleTabs(ArrayList<TitlelistBean> beans) {
		titleContainer.removeAllViews();
		for (int i = 0; i < beans.size(); i++) {
			// Tabs share the screen width evenly, e.g. 1080 px over 3 filters gives 360 px each.
			final int itemWidth = screenWidth / beans.size();
			final TitlelistBean bean = beans.get(i);
			final FilterItemView itemView = new FilterItemView(activityContext,
					itemWidth, bean);
			final ArrayList<TitleBean> t = bean.getTitleList();
			// The first entry's name is the key into positionMap, so each bean needs a non-empty
			// title list.
			final String name = bean.getTitleList().get(0).getName();
			// Captured once per rebuild; the click handler below uses this value until the next
			// response rebuilds the strip.
			final boolean selected = positionMap.containsKey(name);
			if (selected) {
				itemView.setTitle(t.get(
						positionMap.get(name)).getTitle());
			}
			itemView.setOnItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reopens the popup at the saved choice, or at the first entry if this filter
					// was never set.
					if (selected) {
						titleHelper.showFilterPopup(itemView, t,
								positionMap.get(name));
					} else {
						titleHelper.showFilterPopup(itemView, t, 0);
					}
				}
			});
			titleContainer.addView(itemView.getView());
		}
		// With no filters the strip is hidden; the code here never makes it visible again.
		if (beans.size() == 0) {
			titleScroll.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRightClicked() {
		// Ignores rapid repeated taps so that only one screen is launched.
		if (LoginUtils.isFastDoubleClick()) {
			return;
		}
		// The auth value is stored under the base URL plus "auth"; a missing key reads as the
		// string "null".
		authValue = prefs.getString(ApiUrls.baseUrl
				+ "auth", "null");
		// With no auth value, the user goes to login, carrying the forum id and name.
		if ("null".equals(authValue) || "".equals(authValue)) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("isInput", "isInput");
			intent.putExtra("fid", forumId);
			intent.putExtra("fName", forumName);
			intent.putExtra("data", 0);
			startActivity(intent);
		} else {
			ActionLogger.onEvent(this, ActionLogger.getInstance().getPostEventId());
			// A "myPosts" list has no single forum, so the user picks one first; otherwise posting
			// goes straight to this forum.
			if ("1".equals(myPosts)) {
				launchIntent = new Intent(activityContext,
						SelectForumActivity.class);
			} else {
				launchIntent = new Intent(NormalPostsListActivity.this,
						PostForumActivity.class);
				launchIntent.putExtra("fid", forumId);
				launchIntent.putExtra("data", 3);
				launchIntent.putExtra("fName", forumName);
			}
			startActivity(launchIntent);
		}
	}

	/**
	 * Ends both the refresh and load-more indicators and the wait dialog, then clears loading so
	 * that new requests can start.
	 */
	private void onLoadFinished() {
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
		dismissWaitDialog();
		// The empty or no-network view appears only when the list has no rows, so a failed later
		// page keeps the rows already shown.
		if (adapter.getCount() == 0) {
			if (NetworkUtil.isNetworkConnected(activityContext)) {
				listView.showEmptyView();
			} else {
				listView.showNoNetView();
			}
		}
		loading = false;
	}

	@Override
	protected void initPage() {
		if (loading)
			return;
		loading = true;
		if (NetworkUtil.isNetworkConnected(activityContext)) {
			// titleValueMap is passed by reference, so filter values put in by onFilterChanged
			// apply to this and later requests.
			loadTask = new PostFormTask(activityContext, titleValueMap,
					new BeginSuccessListener() {

						@Override
						public void onSuccess(String content) {
							XLog.d("normal数据: " + content);
							JSONObject timeJsonObject = JsonUtil.parseObject(content);
							String messageVal = JsonUtil.getString(
									"messageval", timeJsonObject);
							String messageStr = JsonUtil.getString(
									"messagestr", timeJsonObject);
							// Any other messageval shows messagestr in a dialog, and the list
							// stays as it was.
							if ("success".equals(messageVal)) {
								List<PostsList> beans = JsonParser2
										.parseTopPosts(content);
								List<PostsList> data = JsonParser2
										.parsePostsList(content);
								ArrayList<TitlelistBean> titlelist = JsonParser2
										.parseTitleList(content);
								buildTitleTabs(titlelist); // 构建筛选标签
								// An empty page sets hasMore to false, which stops load-more from
								// moving past it.
								hasMore = data.size() > 0;
								// The first page clears the old header views before adding new
								// ones, so a refresh or filter change does not stack duplicates.
								if (page == FIRST_PAGE) {// 当前是第一页
									headerLayout.removeAllViews();// 移除所有头视图
									if (data.size() == 0) {
										headerLayout.setPadding(0, 0, 0, 0);
									} else {
										ArrayList<ViewPagerBean> viewPagerBeans = JsonParser2
												.parseViewPagerBeans(content);
										// The pager header is added only when the response has
										// pager items; on other first pages it stays out of the
										// header.
										if (viewPagerBeans != null
												&& viewPagerBeans.size() > 0) {
											autoScrollPager
													.setBeans(viewPagerBeans);
											headerLayout
													.addView(pagerHeaderView);
										}
										// Bottom padding of 11 dp is added only when pinned posts
										// follow; otherwise the header has no padding.
										if (beans.size() > 0) {
											headerLayout.setPadding(0, 0, 0,
													DensityUtil.dip2px(
															activityContext, 11.0F));
										} else {
											headerLayout.setPadding(0, 0, 0, 0);
										}
										for (PostsList post : beans) {
											addPostView(post);
										}
									}
									adapter.setData(data);
								} else {
									adapter.addData(data);
								}
								// Recorded only after a successful parse, so a failed load-more
								// retries from the same base page.
								loadedPage = page;
								onLoadFinished();
							} else {
								new AlertDialog(activityContext).builder()
										.setMsg(messageStr).show();
							}
						}

						@Override
						public void onBegin() {
							// Clears loading and the indicators as soon as the task begins.
							onLoadFinished();
						}
					}, false);
			// E.g. requestUrl ending in "fid=5" with page 2 gives "...fid=5&page=2".
			String postsUrl = this.requestUrl + "&page=" + page;
			loadTask.execute(postsUrl);
		} else {
			onLoadFinished();
		}
	}

	@Override
	public void initViews() {
		initScreenMetrics();
		page = FIRST_PAGE;
		positionMap = new HashMap<String, Integer>();
		titleValueMap = new HashMap<String, String>();
		titleHelper = new FilterManager(titleContainer, activityContext);
		prefs = getSharedPreferences("Http", MODE_PRIVATE);
		Intent mIntent = getIntent();
		forumId = mIntent.getStringExtra("fid");
		forumName = mIntent.getStringExtra("fName");

		showSearch = mIntent.getIntExtra("showSearch", 1);
		presetUrl = mIntent.getStringExtra("url");
		keyWord = mIntent.getStringExtra("keyWord");
		optionKey = mIntent.getStringExtra("optionKey");
		optionValue = mIntent.getStringExtra("optionValue");
		fromNewComm = mIntent.getStringExtra("isFromNewComm");
		myPosts = mIntent.getStringExtra("myPosts"); // 是我的帖子列表
		paramsString = mIntent.getStringExtra("params");
		// URL choice: "params" extras win, then a built URL from the forum id when no "url" extra
		// is given, else the given URL as is.
		if (!TextUtils.isEmpty(paramsString)) {
			this.requestUrl = ApiUrls.forumDisplayPrefix + paramsString;
		} else if (TextUtils.isEmpty(presetUrl)) {
			this.requestUrl = ApiUrls.forumDisplayUrl + forumId;
		} else {
			this.requestUrl = presetUrl;
		}
		adapter = new PostsListAdapter(activityContext, myPosts);
		listView.setAdapter(adapter);
		// Only a showSearch value of exactly 2 shows the middle view; the default is 1.
		if (2 == showSearch) {
			middleView.setVisibility(View.VISIBLE);
		}
		// A search keyword takes the title in place of the forum name.
		if (!TextUtils.isEmpty(keyWord)) {
			titleView.setText(keyWord);
		} else {
			titleView.setText(forumName);
		}
		// The dialog stays until onLoadFinished dismisses it after the first load.
		showWaitDialog();
		XLog.d("normal Url: " + this.requestUrl);
	}

	@Override
	public void initData() {
		titleHelper.setFilterListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
				// Runs 50 ms after the pull, rechecking loading then, so a request already running
				// is not started twice.
				listView.postDelayed(new Runnable() {
					public void run() {
						if (loading)
							return;
						if (NetworkUtil.isNetworkConnected(activityContext)) {
							page = FIRST_PAGE;
							initPage();
						} else {
							loading = false;
							listView.showNoNetView(titleView);
							listView.onRefreshComplete();
						}
					}
				}, 50);
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (loading)
					return;
				// Without more data, page keeps its value, so the last page is fetched again.
				if (hasMore) {
					page = loadedPage + 1;
				}
				listView.showLoadingMore();
				initPage();
			}
		});
		listView.setOnNoNetViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loading)
					return;
				page = FIRST_PAGE;
				initPage();
			}
		});
	};

	@Override
	public void finish() {
		// Cancelling before finishing keeps a late response from updating views of a closing
		// screen.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title-bar options are set before super.onCreate, so they are in place for any setup done
		// inside that call.
		setTitleBarSimple(true, "", false, true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_posts_list);
	}

	@Override
	public void onFilterChanged(String tValue, FilterItemView itemView, int position) {
		final String name = itemView.getFilterKey();
		// The chosen position and value are stored under the item's filter key before reloading,
		// so the new request and rebuilt tabs use them.
		positionMap.put(name, position);
		titleValueMap.put(name, tValue);
		// The running request is cancelled and loading cleared, so the initPage call below is not
		// skipped by the loading check.
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		loading = false;
		page = FIRST_PAGE;
		showWaitDialog();
		initPage();
	}

	@Override
	public void setListeners() {
		// Views are found here, and the header is attached here too, before initViews sets the
		// adapter on this list.
		listView = (PullListView)findViewById(R.id.pull_list_view);
		titleScroll = (HorizontalScrollView) findViewById(R.id.title_scroll_view);
		titleContainer = (LinearLayout) findViewById(R.id.title_container);
		// One container holds the pager and pinned-post rows; it is added to the list once, and
		// its children are swapped on each first-page load.
		headerLayout = new LinearLayout(activityContext);
		headerLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerLayout.setBackgroundColor(Color.parseColor("#f2f2f2"));
		headerLayout.setOrientation(LinearLayout.VERTICAL);
		listView.getRefreshableView().addHeaderView(headerLayout);
		// Inflated once and added to the header only when a first page has pager items.
		pagerHeaderView = LayoutInflater.from(activityContext).inflate(
				R.layout.header_auto_scroll_pager, null);
		autoScrollPager = (AutoScrollPagerLayout) pagerHeaderView
				.findViewById(R.id.auto_scroll_pager);
	}
}
