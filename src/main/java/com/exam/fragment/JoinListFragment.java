/*
 * Lists the events the signed-in user has joined, with pull-to-refresh and page-by-page loading as
 * the list end comes into view. MyActivityTask fetches joinApiUrl with the page number appended,
 * for example joinApiUrl + 2 for page 2, and returns results through onJoinActivities. Its action
 * type is 0 for a fresh load and 2 for an appended page. The sign-in state is read from the "Http"
 * preferences each time the fragment becomes visible. With no token, only the login button is
 * shown and nothing is loaded.
 */
package com.exam.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.net.ApiUrls;
import res.R;

import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.NetworkUtil;
import com.wj.activity.common.LoginActivity;
import com.wj.adapter.JoinAdapter;
import com.wj.appmessage.AppMessage;
import com.wj.bean.JoinActivity;
import com.wj.interfac.JoinActivityListener;
import com.wj.taskload.MyActivityTask;

import java.util.ArrayList;
import java.util.List;

public class JoinListFragment extends BaseFragment implements JoinActivityListener
{
	private PullToRefreshListView listView;
	private View footerView;
	private View loadingFooterView;
	private Button loginButton;
	private Button searchButton;
	private RelativeLayout emptyLayout;
	private RelativeLayout loadingLayout;

	private List<JoinActivity> joinList;
	private ImageLoader imageLoader;
	private JoinAdapter adapter;
	private boolean loading;
	private boolean shouldLoad;
	private SharedPreferences preferences;
	private String authToken;
	/**
	 * 1 while a fresh load is pending, and 0 otherwise. End-of-list paging runs only when it is 0,
	 * and a non-empty fresh result resets it.
	 */
	private int loadMode = 0; 
	private int page = 1;
	/**
	 * Makes sure the list footer is added at most once, the first time a result has more than 10
	 * items.
	 */
	private boolean showFooter = true;
	private String joinApiUrl = ApiUrls.eventJoinUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_activity_join, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("changeAccount", "0");
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Marks the fragment as visible to the user before the base class handles activity
		// creation.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onUserVisible() {
		super.onUserVisible();
		if (!isVisible()) {
			return;
		}

		preferences = getActivity().getSharedPreferences("Http", Context.MODE_PRIVATE);
		// The token is stored under the base URL plus "auth". An empty or missing value means
		// signed out.
		authToken = preferences.getString(ApiUrls.baseUrl + "auth", "");
		if (TextUtils.isEmpty(authToken)) {
			loginButton.setVisibility(View.VISIBLE);
			return;
		} else {
			loginButton.setVisibility(View.GONE);
		}

		if (loading) {
			return;
		}

		if (!shouldLoad) {
			return;
		}

		if (NetworkUtil.isConnected(context)) {
			loading = true;
			// loading blocks any further automatic load from this method once a request has
			// started.
			new MyActivityTask(this, 0, getActivity()).execute(joinApiUrl + "1");
		} else {
			emptyLayout.setVisibility(View.GONE);
			showEmptyState(listView, loadingFooterView);
		}
	}

	@Override
	public void initViews() {
		imageLoader = ImageLoader.getInstance();
		adapter = new JoinAdapter(context);
		joinList = new ArrayList<JoinActivity>();
		shouldLoad = true;
	}

	@Override
	public void setListeners() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.join_list_view);
		searchButton = (Button) rootView.findViewById(R.id.search_button);
		loadingFooterView = rootView.findViewById(R.id.loading_view);
		loginButton = (Button) rootView.findViewById(R.id.login_button);
		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.join_empty_view);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void loadContent() {
		// Loading is delayed by 50 ms and runs on the list's message queue.
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMode = 1; 
				if (NetworkUtil.isConnected(context)) {
					page = 1;
					new MyActivityTask(JoinListFragment.this, 0, getActivity()).execute(joinApiUrl + 1);
				} else {
					showAppMessage(getResources().getString(R.string.network_unavailable), AppMessage.STYLE_ALERT, R.id.message_container);
					listView.onRefreshComplete();
				}
			}
		}, 50);
	}

	@Override
	public void initData() {
		// Image loading pauses while the list is dragged but keeps running during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
		loginButton.setOnClickListener(this);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the token read in onUserVisible, so it reflects the last time the fragment
				// became visible.
				if (authToken==null || authToken.equals("")) {
					loginButton.setVisibility(View.VISIBLE);
				} else {
					listView.setEmptyView(emptyLayout);
					loginButton.setVisibility(View.GONE);
					if (NetworkUtil.isConnected(context)) {
						new MyActivityTask(JoinListFragment.this, 0, getActivity()).execute(joinApiUrl + 1);
					} else {
						emptyLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						loadMode = 1; 
						if (NetworkUtil.isConnected(context)) {
							page = 1;
							new MyActivityTask(JoinListFragment.this, 0, getActivity()).execute(joinApiUrl +1);
						} else {
							showAppMessage(getResources().getString(R.string.network_unavailable), AppMessage.STYLE_ALERT, R.id.message_container);
							listView.onRefreshComplete();
						}
					}
				}, 50);
			}
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The page is incremented before the request, so page 1 becomes a request for page
				// 2. When offline or while a fresh load is pending, no request is made and the
				// refresh indicator is closed.
				if (NetworkUtil.isConnected(context) && loadMode == 0) {
					page++;
					new MyActivityTask(JoinListFragment.this, 2, getActivity()).execute(joinApiUrl + page);
				} else {
					listView.onRefreshComplete();
					showAppMessage(getResources().getString(R.string.network_unavailable), AppMessage.STYLE_ALERT, R.id.message_container);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions beyond the data belong to the loading footer
				if (position > joinList.size()) {
					return;
				}
				sendActivityAlert(joinList.get(position - 1).getTid());
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// ImageLoader is a shared instance, so this clears its whole memory cache, not only this
		// list's images.
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onJoinActivities(List<JoinActivity> activityList, int actionType) {
		// Results that arrive after the fragment has detached are ignored, because the views may
		// no longer be usable.
		if (!attached) {
			return;
		}
		
		listView.onRefreshComplete();
		showListState(listView, loadingFooterView);
		if (activityList.size() == 0) {
			emptyLayout.setVisibility(View.GONE);
			// An empty fresh load clears the shown list. An empty appended page leaves the
			// existing rows and removes the footer, which signals the end.
			if (actionType==0) {
				joinList.clear();
				joinList.addAll(activityList);
				adapter.setData(joinList, getActivity(), imageLoader, ImageOptionsUtil.getDisplayOptions());
			}

			if (footerView != null) {
				listView.getRefreshableView().removeFooterView(footerView);
			}
		} else {
			if (activityList.size() > 10 && showFooter) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.common_listview_footer, null);
				listView.getRefreshableView().addFooterView(footerView);
				showFooter = false;
			}

			if (actionType == 2) {
				joinList.addAll(activityList);
				adapter.setData(joinList, getActivity(), imageLoader, ImageOptionsUtil.getDisplayOptions());
				adapter.notifyDataSetChanged();
			} else {
				joinList.clear();
				joinList.addAll(activityList);
				adapter.setData(joinList, getActivity(), imageLoader, ImageOptionsUtil.getDisplayOptions());
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				loadMode = 0;
			}
		}
		// Registered after every result so the empty layout appears whenever the adapter has no
		// rows.
		listView.setEmptyView(emptyLayout);
	}
}
