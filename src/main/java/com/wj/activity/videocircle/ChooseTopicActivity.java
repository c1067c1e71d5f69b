/*
 * Lets the user pick a topic from a grid of recently used topics or from a paged list fetched from
 * vodTagListPath. The recent topics are stored in CacheManager under CACHE_KEY_TOPICS. A pick
 * returns the TopicBean under "ChooseTopic" with RESULT_OK and closes the page, unless the
 * caller's "ClassName" extra names VideoCircleDynamicTopicFragment. A grid pick also moves the
 * topic to the front of the recent list and saves it. setListeners creates the views, both
 * adapters and className, which initViews and initData then use. Paging follows page, loading and
 * hasMore, and initPage clears loading through finishLoading on every path.
 */
package com.wj.activity.videocircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.GridChooseTopicAdapter;
import com.wj.adapter.RootAdapter;
import com.wj.adapter.TopicAdapter;
import com.wj.bean.ResponseTopicBean;
import com.wj.bean.TopicBean;
import com.wj.customview.OtherGridView;
import com.wj.customview.PullListView;
import com.exam.fragment.VideoCircleDynamicTopicFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.JsonUtils;
import com.bramerel.util.NetworkUtil;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;

/**
 * 视频圈选择话题页面
 */
public class ChooseTopicActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener,
		PullToRefreshBase.OnRefreshListener<ListView>, RootAdapter.OnItemClickListener {

	/**
	 * 跳转到话题选择页面，返回结果标志
	 */
	public static final int REQUEST_PICK_TOPIC = 1999;

	/**
	 * 返回后刷新最近使用话题的结果标志
	 */
	public static final int REQUEST_REFRESH_TOPICS = 1998;

	/**
	 * Written on every grid pick and read back by initViews and loadRecentTopics.
	 */
	public static final String CACHE_KEY_TOPICS = "topic_list_cache";

	private PullListView pullList;
	private LinearLayout headerBar;
	/** 头部grid标题 */
	private TextView gridTitle;
	/** 无数据提示布局 */
	private LinearLayout emptyLayout;
	/** 无数据提示文本 */
	private TextView emptyText;
	private LinearLayout footerLayout;
	private TextView topicTitleView;
	private ImageButton backButton;
	private LinearLayout createLayout;

	/**
	 * 话题Adapter
	 */
	private TopicAdapter topicAdapter;
	/** 最近使用的话题，显示在界面上 */
	private GridChooseTopicAdapter gridAdapter;
	/** 从本地读取的最近选择的话题 */
	private ArrayList<TopicBean> recentTopics;

	/** 加载分页 */
	private int page;
	/** 是否正在加载 */
	private boolean loading;
	/**
	 * True after a non-empty page. While false, end-of-list scrolling re-requests the current page
	 * instead of advancing.
	 */
	private boolean hasMore;

	/** 头部View */
	private View headerView;
	/** 缓存工具 */
	private CacheManager cache;
	private OtherGridView gridView;
	private LinearLayout gridContainer;
	/**
	 * Base list path. The page parameter and number are appended per request.
	 */
	private String apiUrl;
	/**
	 * Taken from the caller's "ClassName" extra. It picks the title and decides whether a pick
	 * closes the page.
	 */
	private String className;

	/**
	 * 第一页page
	 */
	public static final int FIRST_PAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_topic);
	}

	@Override
	protected void initPage() {
		if (loading) {
			return;
		}

		// 第一次加载数据，创建进度条
		if (page == FIRST_PAGE && topicAdapter.getCount() == 0) {
			showWaitDialog();
		}

		if (NetworkUtil.isNetworkConnected(activityContext)) {
			loading = true;
			// 异步加载数据
			new UrlFetchTask(activityContext, new BeginSuccessListener() {
				@Override
				public void onBegin() {
					finishLoading();
					hasMore = false;

					pullList.showNoNetView(titleView);
				}

				@Override
				public void onSuccess(String response) {
					parseTopicResponse(response);
				}
			}).execute(apiUrl + ApiUrls.pageParam + page);
		} else {
			finishLoading();
			// The page asked for offline is asked for again on the next scroll.
			if (page > FIRST_PAGE) {
				page--;
			}
		}
	}

	/**
	 * 用来解析话题请求结果
	 * 
	 * @param response
	 *            话题网络获取结果
	 */
	private void parseTopicResponse(String response) {
		// finishLoading runs for every response. A code-200 response with an empty first page
		// shows the empty view.
		ResponseTopicBean responseTopicBean = JsonUtils.fromJson(response, ResponseTopicBean.class);

		// An unparsable response just ends the load and leaves the current rows.
		if (responseTopicBean == null) {
			finishLoading();
			return;
		}

		// Any code other than 200 changes nothing but still reaches finishLoading below.
		if (responseTopicBean.getCode() == 200) {
			// Redraws the recent-topic grid from whatever data it currently holds.
			gridAdapter.notifyDataSetChanged();

			if (responseTopicBean.getData() != null && responseTopicBean.getData().getList().size() > 0) {
				// 显示ListView
				pullList.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				hasMore = true;

				if (page == FIRST_PAGE) {
					topicAdapter.setData(responseTopicBean.getData().getList());
				} else {
					topicAdapter.addData(responseTopicBean.getData().getList());
				}
			} else {
				hasMore = false;
				// An empty later page keeps the rows already shown. Only an empty first page
				// reveals the empty layout.
				if (page == FIRST_PAGE) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		finishLoading();
	}

	public void finishLoading() {
		// Same split as in the video lists: the dialog and pull indicator belong to page 1, and
		// the load-more footer to every page.
		if (page == FIRST_PAGE) {
			dismissWaitDialog();
			pullList.onRefreshComplete();
		}

		pullList.onLoadMoreComplete();
		loading = false;
	}

	@Override
	public void initViews() {
		apiUrl = ApiUrls.vodTagListPath;
		cache = CacheManager.getInstance(activityContext);
		// 从缓存中读取选择的话题列表
		recentTopics = (ArrayList<TopicBean>) cache.getObject(CACHE_KEY_TOPICS);

		// The container is always shown. Either the grid or the "no recent topics" text is
		// visible.
		if (recentTopics != null && recentTopics.size() > 0) {
			// 显示最近使用的话题
			gridContainer.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			// gridAdapter must already exist, so setListeners has to run before this.
			gridAdapter.setData(recentTopics);
		} else {
			gridContainer.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 从本地加载话题结果
	 */
	public void loadRecentTopics() {
		// 从缓存中读取选择的话题列表
		recentTopics = (ArrayList<TopicBean>) cache.getObject(CACHE_KEY_TOPICS);

		if (recentTopics != null && recentTopics.size() > 0) {
			// 显示最近使用的话题
			gridView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			gridAdapter = new GridChooseTopicAdapter(activityContext);
			gridView.setAdapter(gridAdapter);
			gridAdapter.setOnGridItemClickListener(new GridChooseTopicAdapter.TopicClickListener() {
				@Override
				public void onTopicClick(TopicBean topic, int position) {
					if (topic != null) {
						// 刷新缓存
						if (recentTopics == null) {
							recentTopics = new ArrayList<>();
						}

						// contains and remove rely on TopicBean's equals. Removing first and then
						// inserting at 0 keeps one entry per topic, most recent first. For
						// example, [A, B, C] with C tapped becomes [C, A, B]. The list has no size
						// limit.
						if (recentTopics.contains(topic)) {
							recentTopics.remove(topic);
						}
						recentTopics.add(0, topic);
						// 保存缓存
						cache.putObject(CACHE_KEY_TOPICS, recentTopics);
					}

					if (!VideoCircleDynamicTopicFragment.class.getName().equals(className)) {// 不是视频圈动态展示
						Intent intent = new Intent();
						intent.putExtra("ChooseTopic", topic);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			gridAdapter.setData(recentTopics);
		}
	}

	@Override
	public void onLastItemVisible() {
		// Same paging rule as the other lists: advance only after a non-empty page, otherwise
		// repeat the same page.
		if (loading) {
			return;
		}
		if (hasMore) {
			page++;
		}

		pullList.showLoadingMore();
		initPage();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// After 50 ms: during a load only the indicator closes; online, the list restarts at
		// FIRST_PAGE; offline, the no-network view appears.
		pullList.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loading) {
					pullList.onRefreshComplete();
				} else if (NetworkUtil.isNetworkConnected(activityContext)) {
					page = FIRST_PAGE;
					initPage();
				} else {
					pullList.showNoNetView(titleView);
					pullList.onRefreshComplete();
				}
			}
		}, 50);
	}

	@Override
	public void onEmptyChanged(boolean isEmpty) {
	}

	@Override
	public void onItemClick(int position) {
		XLog.d("点击的条目: " + position);
		// Position 0 is the topic header, so list row n maps to adapter item n - 1.
		if (position > 0) {
			TopicBean topic = topicAdapter.getItem(position - 1);
			if (!VideoCircleDynamicTopicFragment.class.getName().equals(className)) {// 不是视频圈动态展示
				Intent intent = new Intent();
				intent.putExtra("ChooseTopic", topic);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A topic returned from a nested pick is passed straight up in the same intent. A result
		// without one, or a REQUEST_REFRESH_TOPICS result, reloads the recent grid from the cache.
		if (requestCode == REQUEST_PICK_TOPIC && resultCode == RESULT_OK) {
			// 选择话题返回
			TopicBean topic = (TopicBean) data.getSerializableExtra("ChooseTopic");
			if (topic != null) {
				// 选择话题后返回
				setResult(RESULT_OK, data);
				finish();
			} else {
				// 从本地加载话题数据并显示
				loadRecentTopics();
			}
		} else if (requestCode == REQUEST_REFRESH_TOPICS && resultCode == RESULT_OK) {
			// 返回后刷新最近使用话题
			loadRecentTopics();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initData() {
		backButton.setOnClickListener(this);
		createLayout.setOnClickListener(this);
		pullList.setOnRefreshListener(this);
		pullList.setOnNoNetViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = FIRST_PAGE;
				initPage();
			}
		});
		pullList.setOnLastItemVisibleListener(this);
		topicAdapter.setOnItemClickListener(this);
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's own header rows (the pull header) come before the topic header, which
				// onItemClick counts as position 0.
				ChooseTopicActivity.this.onItemClick(position - pullList.getRefreshableView().getHeaderViewsCount() + 1);
			}
		});
		// Same handling as the listener installed in loadRecentTopics, which replaces this adapter
		// and listener when it reloads.
		gridAdapter.setOnGridItemClickListener(new GridChooseTopicAdapter.TopicClickListener() {
			@Override
			public void onTopicClick(TopicBean topic, int position) {
				if (topic != null) {
					// 刷新缓存
					if (recentTopics == null) {
						recentTopics = new ArrayList<>();
					}

					if (recentTopics.contains(topic)) {
						recentTopics.remove(topic);
					}
					recentTopics.add(0, topic);
					// 保存缓存
					cache.putObject(CACHE_KEY_TOPICS, recentTopics);
				}

				if (!VideoCircleDynamicTopicFragment.class.getName().equals(className)) {// 不是视频圈动态展示
					Intent intent = new Intent();
					intent.putExtra("ChooseTopic", topic);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back button is handled here. Other clicks, such as the create layout, reach
		// only super.onClick.
		switch (v.getId()) {
		case R.id.choose_topic_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setListeners() {
		backButton = findViewById(R.id.choose_topic_back);
		createLayout = findViewById(R.id.choose_topic_create);
		backButton = findViewById(R.id.choose_topic_back);
		headerBar = findViewById(R.id.choose_topic_header_bar);
		topicTitleView = findViewById(R.id.choose_topic_title);
		pullList = findViewById(R.id.choose_topic_list);
		emptyLayout = findViewById(R.id.choose_topic_empty);
		// The header's views are looked up in the inflated header, not in the activity layout.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_choose_topic, null);
		gridContainer = headerView.findViewById(R.id.topic_recent_container);
		gridTitle = headerView.findViewById(R.id.topic_recent_title);
		emptyText = headerView.findViewById(R.id.topic_recent_empty);
		footerLayout = headerView.findViewById(R.id.topic_footer_layout);
		gridView = headerView.findViewById(R.id.topic_recent_grid);
		// Added before setAdapter, which ListView requires on platform versions before API 19.
		pullList.getRefreshableView().addHeaderView(headerView);

		gridAdapter = new GridChooseTopicAdapter(activityContext);
		gridView.setAdapter(gridAdapter);

		// Stays hidden until an empty first page arrives.
		emptyLayout.setVisibility(View.GONE);
		// 动态显示listview
		topicAdapter = new TopicAdapter(activityContext);
		pullList.setAdapter(topicAdapter);
		
		className = getIntent().getStringExtra("ClassName");
		// className is dereferenced here, so callers must supply the "ClassName" extra.
		// PostTopicalActivity gets the "choose" title, and every other caller gets the
		// "recommended" title.
		if (className.equals(PostTopicalActivity.class.getName())) {
			topicTitleView.setText("选择话题");
		} else {
			topicTitleView.setText("推荐话题");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
