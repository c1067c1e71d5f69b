/*
 * Shows another user's space: a header with the avatar, the counts and four tabs (posts, replies,
 * fans, following) above one pull-to-refresh list, with follow, message, menu and posts-reload
 * buttons at the bottom. Background tasks fetch each tab's pages and call the listener methods
 * here with a mode: 0 for a first load, 1 for a pull-to-refresh and 2 for a next page. Each
 * callback fills the matching list and adapter. currentTab decides which task a refresh or
 * scroll-to-end starts, and each tab keeps its own page counter and has-more flag. Follow and
 * unfollow post on plain threads and report back to the main thread through a Handler that
 * relabels the follow button.
 */
package com.wj.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.message.NewChatActivity;
import com.wj.activity.post.ImagePagerActivity;
import com.wj.adapter.SubListAdapter;
import com.wj.adapter.TaPostsListAdapter;
import com.wj.adapter.TaReplyAdapter;
import com.wj.app.AppApplication;
import com.wj.appmessage.AppMessage;
import com.wj.bean.MyReplyBean;
import com.wj.bean.RewardBean;
import com.wj.bean.SubscriptionBean;
import com.wj.bean.TaPostsBean;
import com.wj.bean.USpace;
import com.wj.customview.RewardTipsToast;
import com.wj.customview.RoundImageView;
import com.wj.customview.UserMenuDialog;
import com.wj.interfac.SubscriptionListener;
import com.wj.interfac.TaSpaceListener;
import com.wj.interfac.MyReplyListener;
import com.wj.interfac.SubscriptionPageListener;
import com.wj.taskload.SubscriptionListTask;
import com.wj.taskload.MyReplyTask;
import com.wj.taskload.SubscriptionListTask2;
import com.wj.taskload.TaPostsTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.UserSession;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.DateUtil2;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

/**
 * 用户空间
 */
public class PeopleInfoActivity extends BaseActivity implements View.OnClickListener, TaSpaceListener, SubscriptionListener,
                                                             MyReplyListener, SubscriptionPageListener {

	/**
	 * Static, so the latest follow state ("1" followed, "0" not) is shared by every instance of
	 * this screen. It is written by onUSpaceLoaded, the menu dialog callback and the
	 * follow/unfollow handler.
	 */
	public static String followStatus = "";
	/**
	 * Pool of four threads, shared by all instances, that runs the tab loads started from loadTab.
	 * Other loads here call execute() instead.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(4);

	private ImageView backButton;
	private Button followButton, messageButton, teamsButton;
	private ImageButton shareButton;
	private List<SubscriptionBean> fansList;
	private List<SubscriptionBean> followingList;
	private List<TaPostsBean> postsList;
	private List<MyReplyBean> replyList;
	private TextView regdateView, groupView, fansCountView, followingCountView, threadsView, postsCountView, wealthView;
	private RelativeLayout replyTab, followingTab, postsTab, fansTab, emptyView;
	private SubListAdapter fansAdapter;
	private SubListAdapter followingAdapter;
	private TaPostsListAdapter postsAdapter;
	private TaReplyAdapter replyAdapter;
	private View headerView;
	/**
	 * Set to false once a callback receives an empty page. Scroll-to-end then stops requesting
	 * more for that tab; nothing here sets the flags back to true.
	 */
	private boolean hasMorePosts = true;
	private boolean hasMoreReplies = true;
	private boolean hasMoreFans = true;
	private boolean hasMoreFollowing = true;
	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * The header holds the tabs and counts, so it must be added to the list exactly once, on the
	 * first posts result.
	 */
	private boolean needsHeader = true;
	public boolean shouldReload = true;
	private String uid;
	private String name;
	private String isSub;
	private String formHash;
	private TextView nameView, peopleTitleView;
	/**
	 * Tab ids stored in currentTab and passed to loadTab and switchTab. They are separate from the
	 * R.id values of the tab views.
	 */
	private static final int TAB_POSTS = 1;
	private static final int TAB_REPLIES = 2;
	private static final int TAB_FANS = 3;
	private static final int TAB_FOLLOWING = 4;
	/**
	 * Starts on the posts tab, matching the posts adapter that initViews attaches and the posts
	 * load that initPage starts.
	 */
	private int currentTab = 1;
	private RoundImageView avatarView;
	private ArrayList<String> imageUrls;
	/**
	 * Always 0, so the image pager opens on the first URL in imageUrls.
	 */
	private int imageIndex = 0;
	private String avatarUrl;
	private ImageLoader imageLoader;
	/**
	 * Last page requested for each tab. A next-page request pre-increments the counter, so the
	 * first scroll-to-end on posts asks for page 2.
	 */
	private int postsPage = 1;
	private int repliesPage = 1;
	private int fansPage = 1;
	private int followingPage = 1;
	private String myUid;
	private Drawable selectedBackground;
	private String headerUrl;
	private String lastUrl;
	private SharedPreferences prefs;
	private ActionLogger tracker = ActionLogger.getInstance();
	/**
	 * Written by follow() on its worker thread before message 0 is sent, then read by the handler
	 * on the main thread to choose between a reward toast and the result text.
	 */
	private RewardBean reward;

	@Override
	public void setListeners() {
		// Most header widgets live in this inflated view, not in the activity layout, so they are
		// looked up on headerView. The view only appears in the list once onTaPostsLoaded adds it.
		headerView = LayoutInflater.from(this).inflate(R.layout.item_space_header, null);
		nameView = (TextView) headerView.findViewById(R.id.item_space_title);
		followButton = (Button) findViewById(R.id.bottom_follow);
		messageButton = (Button) findViewById(R.id.message_ta);
		shareButton = (ImageButton) findViewById(R.id.bottom_share);
		teamsButton = (Button) findViewById(R.id.bottom_teams);
		regdateView = (TextView) headerView.findViewById(R.id.space_ta_time);
		groupView = (TextView) headerView.findViewById(R.id.space_ta_group);
		fansCountView = (TextView) headerView.findViewById(R.id.space_fans_count);
		followingCountView = (TextView) headerView.findViewById(R.id.space_follow_count);
		threadsView = (TextView) headerView.findViewById(R.id.space_threads);
		postsCountView = (TextView) headerView.findViewById(R.id.space_posts);
		wealthView = (TextView) headerView.findViewById(R.id.space_wealth);
		avatarView = (RoundImageView) headerView.findViewById(R.id.people_header_image);
		fansTab = (RelativeLayout) headerView.findViewById(R.id.space_fans_tab);
		followingTab = (RelativeLayout) headerView.findViewById(R.id.space_following_tab);
		postsTab = (RelativeLayout) headerView.findViewById(R.id.space_posts_tab);
		replyTab = (RelativeLayout) headerView.findViewById(R.id.space_reply_tab);
		emptyView = (RelativeLayout) findViewById(R.id.space_empty_tip);
		backButton = (ImageView) findViewById(R.id.back);
		pullListView = (PullToRefreshListView) findViewById(R.id.space_list);
		listView = pullListView.getRefreshableView();
		peopleTitleView = (TextView) findViewById(R.id.people_info_title);
		// initViews uses views found here (the title views and listView), so this method has to
		// run before it.
		selectedBackground = getResources().getDrawable(R.drawable.pic_tab_selected);
	}

	@Override
	public void initData() {
		// 给每个控件添加事件
		backButton.setOnClickListener(this);
		followingTab.setOnClickListener(this);
		replyTab.setOnClickListener(this);
		postsTab.setOnClickListener(this);
		fansTab.setOnClickListener(this);
		followButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		teamsButton.setOnClickListener(this);
		// Needs imageLoader, which initViews creates, so initViews must run before initData. The
		// two booleans make the loader pause on touch scroll but not on fling.
		pullListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, false));
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(PeopleInfoActivity.this, ImagePagerActivity.class);
				intent1.putExtra("image_urls", imageUrls);
				intent1.putExtra("image_index", imageIndex);
				intent1.putExtra("header_image", 0);
				startActivity(intent1);
				overridePendingTransition(R.anim.pager_in, R.anim.pager_out);
			}
		});

		// A pull-to-refresh always asks for page 1 with mode 1 for whichever tab is current. If
		// there is no network, the spinner is stopped at once so the list does not stay in the
		// refreshing state.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				pullListView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (NetworkUtil.isNetworkAvailable(activityContext)) {
							if (currentTab == TAB_POSTS) {
								// 加载第一页数据
								new TaPostsTask(PeopleInfoActivity.this, PeopleInfoActivity.this, 1)
										.execute(UrlUtil.join(ApiUrls.taThreadsUrl, uid, ApiUrls.threadPageParam, "1"));
							} else if (currentTab == TAB_REPLIES) {
								// 加载第一页回复的帖子
								new MyReplyTask(PeopleInfoActivity.this, PeopleInfoActivity.this,
										1).execute(UrlUtil.join(ApiUrls.myReplyUrl, uid,
										ApiUrls.replyPageParam, "1"));
							} else if (currentTab == TAB_FANS) {
								// 加载粉丝列表
								new SubscriptionListTask2(PeopleInfoActivity.this, PeopleInfoActivity.this,
										1).execute(UrlUtil.join(ApiUrls.fansUrl, uid,
										ApiUrls.fansParam, "&page=1"));
							} else if (currentTab == TAB_FOLLOWING) {
								// 加载关注列表
								new SubscriptionListTask(PeopleInfoActivity.this, PeopleInfoActivity.this,
										1).execute(UrlUtil.join(ApiUrls.taProfileUrl, uid,
											ApiUrls.followParam, "&page=1"));
							}
						} else {
							pullListView.onRefreshComplete();
							showAppMessage(
									PeopleInfoActivity.this.getResources().getString(R.string.network_not_ok),
									AppMessage.STYLE_ALERT, R.id.people_info);
						}
					}
				}, 0);
			}

		});

		// Called when the list's last row becomes visible. It loads the next page (mode 2) of the
		// current tab, but only while that tab's has-more flag is still true.
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				XLog.d("最后一条了");
				if (NetworkUtil.isNetworkAvailable(activityContext)) {
					if (currentTab == TAB_POSTS) {
						// 加载更多的帖子数据
						if (hasMorePosts) {
							// "" + ++postsPage advances the counter before building the URL. For
							// example, postsPage 1 becomes 2, and page 2 is requested.
							new TaPostsTask(PeopleInfoActivity.this, PeopleInfoActivity.this, 2)
									.execute(UrlUtil.join(ApiUrls.taThreadsUrl, uid, ApiUrls.threadPageParam, ""
											+ ++postsPage));
						}
					} else if (currentTab == TAB_REPLIES) {
						// 加载更多回复的帖子数据
						if (hasMoreReplies) {
							new MyReplyTask(PeopleInfoActivity.this, PeopleInfoActivity.this,
									2).execute(UrlUtil.join(ApiUrls.myReplyUrl, uid,
									ApiUrls.replyPageParam, "" + ++repliesPage));
						}
					} else if (currentTab == TAB_FANS) {
						// 加载更多粉丝数据
						if (hasMoreFans) {
							// Unlike the refresh URL, which passes "&page=1" as one piece, the
							// page number here is joined as a separate part after "&page=". For
							// example, fansPage 1 becomes 2, giving "&page=" and "2".
							new SubscriptionListTask2(PeopleInfoActivity.this, PeopleInfoActivity.this,
									2).execute(UrlUtil.join(
									ApiUrls.fansUrl,
									uid, ApiUrls.fansParam, "&page=", "" + ++fansPage));
						}
					} else if (currentTab == TAB_FOLLOWING) {
						// 加载更多关注数据
						if (hasMoreFollowing) {
							new SubscriptionListTask(PeopleInfoActivity.this, PeopleInfoActivity.this,
									2).execute(UrlUtil.join(ApiUrls.taProfileUrl, uid,
									ApiUrls.followParam, "&page=", "" + ++followingPage));
						}
					}
				} else {
					showAppMessage(PeopleInfoActivity.this.getResources().getString(R.string.network_not_ok),
							AppMessage.STYLE_ALERT, R.id.people_info);
				}
			}
		});

	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.bottom_share) {
			// The menu dialog can change the follow state itself. Its callback mirrors the result
			// onto the button and into followStatus, using the same labels and colours as the
			// handler.
			if (NetworkUtil.isNetworkAvailable(activityContext)) {
				new UserMenuDialog(new UserMenuDialog.OnFollowChangedListener() {
					@Override
					public void onFollowChanged(String string) {
						if ("1".equals(string)) {
							followStatus = "1";
							followButton.setText("已关注");
							followButton.setTextColor(Color.parseColor("#969696"));
						} else if ("0".equals(string)) {
							followStatus = "0";
							followButton.setText("关注");
							followButton.setTextColor(Color.parseColor("#25cf8d"));
						}
					}
				}, this, uid, myUid, nameView.getText().toString().trim());
			} else {
				Toast.makeText(PeopleInfoActivity.this, "网络不给力，请稍后重试!", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.bottom_follow) {
			if (NetworkUtil.isNetworkAvailable(activityContext)) {
				// A non-empty value under baseUrl + "auth" in the "Http" preferences is the login
				// check. Without it the follow click opens the login screen instead.
				if (!TextUtils.isEmpty(prefs.getString(ApiUrls.baseUrl + "auth", ""))) {
					onFollowClicked();
				} else {
					startActivity(new Intent(PeopleInfoActivity.this, LoginActivity.class));
				}
			} else {
				showToast("网络不给力，请稍后重试!");
			}
		} else if (id == R.id.space_following_tab) {
			// Each tab click rebuilds that tab's page-1 URL. switchTab only uses it when the tab's
			// list is still empty.
			shouldReload = true;
			lastUrl = UrlUtil.join(ApiUrls.taProfileUrl, uid, ApiUrls.followParam, "&page=1");
			switchTab(TAB_FOLLOWING, followingCountView, R.id.space_following_tab, followingList, pullListView,
					lastUrl, "Ta还没有关注的人", followingAdapter);
		} else if (id == R.id.space_fans_tab) {
			shouldReload = true;
			lastUrl = UrlUtil.join(ApiUrls.fansUrl, uid, ApiUrls.fansParam, "&page=1");
			switchTab(TAB_FANS, fansCountView, R.id.space_fans_tab, fansList, pullListView, lastUrl, "Ta还没有粉丝，关注Ta吧", fansAdapter);
		} else if (id == R.id.space_posts_tab) {
			shouldReload = true;
			lastUrl = UrlUtil.join(ApiUrls.taThreadsUrl, uid, ApiUrls.threadPageParam, "1");
			switchTab(TAB_POSTS, threadsView, R.id.space_posts_tab, postsList, pullListView, lastUrl, "Ta还没有发表过帖子", postsAdapter);
		} else if (id == R.id.space_reply_tab) {
			// The replies tab is the only tab that needs a login; logged-out users are sent to the
			// login screen.
			if (!TextUtils.isEmpty(prefs.getString(ApiUrls.baseUrl + "auth", ""))) {
				shouldReload = true;
				lastUrl = UrlUtil.join(ApiUrls.myReplyUrl, uid, ApiUrls.replyPageParam, "1");
				switchTab(TAB_REPLIES, postsCountView, R.id.space_reply_tab, replyList, pullListView, lastUrl, "Ta还没有回复的帖子", replyAdapter);
			} else {
				startActivity(new Intent(PeopleInfoActivity.this, LoginActivity.class));
			}

		} else if (id == R.id.message_ta) {
			if (!TextUtils.isEmpty(prefs.getString(ApiUrls.baseUrl + "auth", ""))) {
				String myUid = UserSession.getUid();
				// Compares against UserSession.getUid(), while myUid elsewhere comes from
				// getAccountId(). The local variable shadows the field inside this block.
				if (uid.equals(myUid)) {
					showSimpleDialog("不能和自己私信");
				} else {
					Intent intent = new Intent(PeopleInfoActivity.this, NewChatActivity.class);
					intent.putExtra("touid", uid);
					intent.putExtra("uName", name);
					intent.putExtra("headerUrl", avatarUrl);
					startActivity(intent);
					ActionLogger.onEvent(activityContext, tracker.getChatEvent());
				}
			} else {
				startActivity(new Intent(PeopleInfoActivity.this, LoginActivity.class));
			}
		} else if (id == R.id.bottom_teams) {
			if (NetworkUtil.isNetworkAvailable(activityContext)) {
				// Resets posts paging and forces the posts tab. The reload uses mode 0, so
				// onTaPostsLoaded replaces postsList rather than appending. The same
				// time-in-seconds key as initPage is then written.
				postsPage = 1;
				highlightTab(R.id.space_posts_tab);
				currentTab = TAB_POSTS;
				new TaPostsTask(PeopleInfoActivity.this, PeopleInfoActivity.this, 0).execute(UrlUtil
						.join(
						ApiUrls.taThreadsUrl, uid, ApiUrls.threadPageParam, "1"));
				UserSession.putString(
						ApiUrls.baseUrl + UserSession.getUid() + "MyAppTeams", ""
								+ (DateUtil2.currentTimeMillis() / 1000));
			} else {
				showEmptyView(pullListView, emptyView);
			}
		}
	}

	/**
	 * Switches the list to another tab. It does nothing if that tab is already current. If the
	 * tab's count label reads exactly "0", it only shows tipMsg and keeps the current tab.
	 */
	public void switchTab(int tabAction, TextView tabCountTextView, int tagTabId, List<?> dataList,
			PullToRefreshListView refreshListView, String urlStr, String tipMsg, BaseAdapter adapter) {
		if (currentTab != tabAction) {
			// The count text comes from onUSpaceLoaded. Before that, any text other than "0" lets
			// the switch go ahead.
			if (!tabCountTextView.getText().toString().equals("0")) {
				highlightTab(tagTabId);
				// The first visit loads page 1 with mode 0, and the callback attaches the adapter.
				// Later visits reattach the kept adapter without a request.
				if (dataList.size() <= 0) {
					loadTab(tabAction, urlStr, 0);
				} else {
					refreshListView.setAdapter(adapter);
				}
				currentTab = tabAction;
			} else {
				showToast(tipMsg);
			}
		}
	}

	private void onFollowClicked() {
		// The follow state is read from the button label, so only "关注" or "已关注" act here. Any
		// other label, such as the one initViews sets for isSub "1", makes a click do nothing
		// until onUSpaceLoaded relabels the button.
		if ("关注".equals(followButton.getText())) {
			// 关注
			// 收集数据
			ActionLogger.onEvent(activityContext, tracker.getFollowEvent());
			// Following posts over the network, so it runs off the main thread; the result comes
			// back through handler as message 0.
			new Thread(this::follow).start();
		} else if ("已关注".equals(followButton.getText())) {
			// 取消关注
			new AlertDialog(PeopleInfoActivity.this).builder().setMsg("确定取消关注吗?")
					.setPositiveButton("确定", this::doUnfollow).setNegativeButton("取消", v1 -> {
					}).show();
		}
	}

	/**
	 * Click handler for the dialog's confirm button. The network check happens here, after the
	 * user confirms.
	 */
	private void doUnfollow(View v) {
		// 取消关注
		ActionLogger.onEvent(activityContext, tracker.getUnfollowEvent());
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			new Thread(this::unfollow).start();
		} else {
			showToast("网络不给力，请稍后重试!");
		}
	}

	/**
	 * Runs on a worker thread. The server's "result" string goes to the handler as message 1. If
	 * the response is not valid JSON, only a stack trace is printed, and no toast or relabel
	 * follows.
	 */
	private void unfollow() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fuid", uid);
		params.put("formhash", formHash);
		String submit = HttpUtil.postForm(ApiUrls.delFollowUrl, params, PeopleInfoActivity.this);
		try {
			JSONObject obj = new JSONObject(submit);
			String result = obj.getString("result");
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a worker thread started by onFollowClicked. It posts fuid and the formHash taken
	 * from the profile, so it relies on onUSpaceLoaded having set formHash first.
	 */
	private void follow() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("fuid", uid);
		params.put("formhash", formHash);
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			String submit = HttpUtil.postForm(ApiUrls.addFollowUrl, params, PeopleInfoActivity.this);
			Log.d("submit", "-->" + submit);
			try {
				JSONObject obj = new JSONObject(submit);
				String result = obj.getString("result");
				// 积分反馈
				reward = JsonParser2.parseReward(JsonUtil.getField("rewardInfo", obj));
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToast("网络不好");
		}
	}

	/** 关注/取消关注结果处理 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		// Runs on the main thread. Message 0 carries the follow result and message 1 the unfollow
		// result, each as the server's "result" string. Only "1" changes followStatus and the
		// button; the negative codes only pick the toast text.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0 :
					String resultResponse = (String) msg.obj;
					String followMsg = "操作失败";
					if ("1".equals(resultResponse)) {
						followStatus = "1";
						followButton.setText("已关注");
						followButton.setTextColor(Color.parseColor("#969696"));
						followMsg = "已关注";
					} else if ("-1".equals(resultResponse)) {
						followMsg = "未登录";
					} else if ("-2".equals(resultResponse)) {
						followMsg = "uid错误";
					} else if ("-3".equals(resultResponse)) {
						followMsg = "不能关注自己";
					} else if ("-4".equals(resultResponse)) {
						followMsg = "不能关注该用户";
					}
					// When the follow response carries both a reward title and a credit, the
					// reward toast replaces the result message. For example, a result of "-3" with
					// a reward present shows only the reward toast.
					if (reward != null && !TextUtils.isEmpty(reward.getTitle())
							&& !TextUtils.isEmpty(reward.getCredit())) {
						RewardTipsToast rewardTipsToast = new RewardTipsToast(AppApplication.context);
						rewardTipsToast.show(reward.getTitle(), reward.getCredit());
					} else {
						showToast(followMsg);
					}
					break;
				case 1 :
					String resultResponse1 = (String) msg.obj;
					followMsg = "操作失败";
					if ("1".equals(resultResponse1)) {
						followStatus = "0";
						followButton.setText("关注");
						followButton.setTextColor(Color.parseColor("#25cf8d"));
						followMsg = "已取消";
					} else if ("-1".equals(resultResponse1)) {
						followMsg = "未登录";
					} else if ("-2".equals(resultResponse1)) {
						followMsg = "uid未获得";
					}
					showToast(followMsg);
					break;
				default :
					break;
			}
		}
	};

	/**
	 * Starts the task for tabId on the shared pool with the given mode. An id outside the four tab
	 * constants starts nothing.
	 */
	private void loadTab(int tabId, String urlStr, int loadMode) {
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			switch (tabId) {
				case TAB_POSTS :
					// 加载帖子列表
					new TaPostsTask(PeopleInfoActivity.this, PeopleInfoActivity.this, loadMode)
							.executeOnExecutor(threadPool, urlStr);
					break;
				case TAB_REPLIES :
					// 加载回复列表
					new MyReplyTask(PeopleInfoActivity.this, PeopleInfoActivity.this, loadMode).executeOnExecutor(
							threadPool, urlStr);
					break;
				case TAB_FANS :
					// 加载粉丝列表
					new SubscriptionListTask2(PeopleInfoActivity.this, PeopleInfoActivity.this, loadMode)
							.executeOnExecutor(threadPool, urlStr);
					break;
				case TAB_FOLLOWING :
					// 加载关注列表
					new SubscriptionListTask(PeopleInfoActivity.this, PeopleInfoActivity.this, loadMode)
							.executeOnExecutor(threadPool, urlStr);
					break;
			}
		} else {
			showToast("网络不好");
		}
	}

	/**
	 * <b>描述:</b>设置当前被选中的Tab的样式
	 * <p>
	 * <b>功能:</b>设置当前被选中的Tab的样式的样式
	 * <p>
	 * <b>用法:</b>在有需要给当前Tab指定样式的地方调用此方法
	 * <p>
	 *
	 * @param currentId 当前被选中的Tab的ID
	 */
	private void highlightTab(int currentId) {
		// Exactly one tab gets the selected drawable and the other three are reset to white. An id
		// that matches none of the four tabs leaves every background unchanged.
		if (currentId == R.id.space_reply_tab) {
			replyTab.setBackgroundDrawable(selectedBackground);
			followingTab.setBackgroundColor(Color.WHITE);
			fansTab.setBackgroundColor(Color.WHITE);
			postsTab.setBackgroundColor(Color.WHITE);
		} else if (currentId == R.id.space_posts_tab) {
			replyTab.setBackgroundColor(Color.WHITE);
			followingTab.setBackgroundColor(Color.WHITE);
			fansTab.setBackgroundColor(Color.WHITE);
			postsTab.setBackgroundDrawable(selectedBackground);
		} else if (currentId == R.id.space_fans_tab) {
			replyTab.setBackgroundColor(Color.WHITE);
			followingTab.setBackgroundColor(Color.WHITE);
			fansTab.setBackgroundDrawable(selectedBackground);
			postsTab.setBackgroundColor(Color.WHITE);
		} else if (currentId == R.id.space_following_tab) {
			replyTab.setBackgroundColor(Color.WHITE);
			followingTab.setBackgroundDrawable(selectedBackground);
			fansTab.setBackgroundColor(Color.WHITE);
			postsTab.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_info);
	}

	@Override
	public void initViews() {
		// The "Http" preferences hold the login key checked before following, messaging and
		// opening the replies tab.
		prefs = getSharedPreferences("Http", Context.MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		fansAdapter = new SubListAdapter(0, imageLoader);
		followingAdapter = new SubListAdapter(0, imageLoader);
		fansList = new ArrayList<>();
		postsList = new ArrayList<>();
		imageUrls = new ArrayList<>();
		replyList = new ArrayList<>();
		followingList = new ArrayList<>();

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		name = intent.getStringExtra("name");
		isSub = intent.getStringExtra("isSub");
		headerUrl = intent.getStringExtra("headerUrl");
		// Only passed on to UserMenuDialog.
		myUid = UserSession.getAccountId();
		peopleTitleView.setText(name);
		nameView.setText(name);

		replyAdapter = new TaReplyAdapter(PeopleInfoActivity.this);
		postsAdapter = new TaPostsListAdapter(PeopleInfoActivity.this);

		listView.setAdapter(postsAdapter);

		// The intent's isSub flag only sets a provisional label. onFollowClicked reacts only to
		// "关注" or "已关注", so the follow button stays inert until onUSpaceLoaded replaces the label.
		if ("1".equals(isSub)) {
			followButton.setText("取消关注");
		}
	}

	/**
	 * First load of the posts tab, with mode 0 and the wait dialog shown; onTaPostsLoaded
	 * dismisses the dialog. The current time in seconds is stored under baseUrl + uid +
	 * "MyAppTeams".
	 */
	@Override
	protected void initPage() {
		if (NetworkUtil.isNetworkAvailable(activityContext)) {
			showWaitDialog();
			// 加载第一页数据
			new TaPostsTask(PeopleInfoActivity.this, PeopleInfoActivity.this, 0).execute(UrlUtil.join(
					ApiUrls.taThreadsUrl, uid, ApiUrls.threadPageParam, "1"));
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(ApiUrls.baseUrl + UserSession.getUid() + "MyAppTeams", ""
					+ (DateUtil2.currentTimeMillis() / 1000));
			editor.commit();
		} else {
			emptyView.setVisibility(View.VISIBLE);
			showEmptyView(pullListView, emptyView);
		}
	}

	@Override
	public void onUSpaceLoaded(USpace profile, int mode) {
		// formHash is kept for the follow and unfollow posts.
		formHash = profile.getFormHash();
		followStatus = profile.getGuanzhu();
		String regDateFormatTime = "";
		// The date is only formatted when the profile has a registration date; otherwise the label
		// is set to an empty string.
		if (!TextUtils.isEmpty(profile.getRegdate())) {
			regDateFormatTime = DateUtil2.format(profile.getRegdate(), "MM-dd HH:mm");
		}
		avatarUrl = profile.getAvatarSmall();
		avatarUrl = UrlUtil.completeUrl(avatarUrl);
		imageLoader.displayImage(avatarUrl, avatarView);
		// Anything other than "1", including null, is treated as not followed.
		if ("1".equals(profile.getGuanzhu())) {
			followStatus = "1";
			followButton.setText("已关注");
			followButton.setTextColor(Color.parseColor("#969696"));
		} else {
			followStatus = "0";
			followButton.setText("关注");
			followButton.setTextColor(Color.parseColor("#25cf8d"));
		}

		nameView.setText(profile.getUsername());
		name = profile.getUsername();
		peopleTitleView.setText(profile.getUsername());
		// The big avatar is appended to imageUrls on every call, while the pager always opens at
		// index 0.
		imageUrls.add(UrlUtil.completeUrl(profile.getAvatarBig()));
		regdateView.setText(regDateFormatTime);
		groupView.setText(profile.getGroupname() + "|");
		// These count labels are what switchTab compares with "0" to decide whether a tab may
		// open.
		fansCountView.setText(profile.getFan_num());
		followingCountView.setText(profile.getFollow_num());
		threadsView.setText(profile.getThreads());
		postsCountView.setText(profile.getPosts());
		wealthView.setText(profile.getWealth());
	}

	/**
	 * Receives posts pages. Each post gets the profile name set on it, and the list in use depends
	 * on mode: 2 appends to postsList and shows the whole list, 1 shows only the fresh page, and 0
	 * replaces postsList and reattaches the adapter.
	 */
	@Override
	public void onTaPostsLoaded(List<TaPostsBean> tagPosts, int mode) {
		if (needsHeader) {
			listView.addHeaderView(headerView);
			needsHeader = false;
		}
		pullListView.onRefreshComplete();

		for (int i = 0; i < tagPosts.size(); i++) {
			tagPosts.get(i).setName(name);
		}

		// An empty page, on any mode, ends posts paging by clearing hasMorePosts.
		if (tagPosts.size() <= 0) {
			hasMorePosts = false;
			handler.sendEmptyMessage(2);
		}

		if (tagPosts.size() > 0) {
			if (mode == 2) {
				postsList.addAll(tagPosts);
				postsAdapter.setData(postsList);
				postsAdapter.notifyDataSetChanged();
			} else if (mode == 1) {
				postsAdapter.setData(tagPosts);
				postsAdapter.notifyDataSetChanged();
			} else if (mode == 0) {
				postsList.clear();
				postsList.addAll(tagPosts);
				postsAdapter.setData(tagPosts);
				pullListView.setAdapter(postsAdapter);
				postsAdapter.notifyDataSetChanged();
			}
		}

		// The empty view is hidden and the wait dialog dismissed even when the page was empty.
		hideEmptyView(pullListView, emptyView);
		dismissWaitDialog();
	}

	/**
	 * Receives reply pages with the same mode rules as the posts callback. The difference is that
	 * mode 0 appends to replyList instead of clearing it first.
	 */
	@Override
	public void onMyReplies(List<MyReplyBean> myRepositories, int mode) {
		pullListView.onRefreshComplete();
		if (myRepositories.size() <= 0) {
			hasMoreReplies = false;
			handler.sendEmptyMessage(2);
		}

		if (myRepositories.size() > 0) {
			if (mode == 2) {
				replyList.addAll(myRepositories);
				XLog.d("总数：" + replyList.size());
				replyAdapter.setData(PeopleInfoActivity.this, replyList);
				replyAdapter.notifyDataSetChanged();
			} else if (mode == 1) {
				replyAdapter.setData(PeopleInfoActivity.this, myRepositories);
				replyAdapter.notifyDataSetChanged();
			} else if (mode == 0) {
				replyList.addAll(myRepositories);
				replyAdapter.setData(PeopleInfoActivity.this, myRepositories);
				pullListView.setAdapter(replyAdapter);
				replyAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Feeds the fans list and fansAdapter, and an empty page clears hasMoreFans. Modes follow the
	 * same rules as the replies callback.
	 */
	@Override
	public void onSubscriptionsLoaded(List<SubscriptionBean> subscriptions, int mode) {
		pullListView.onRefreshComplete();
		if (subscriptions.size() <= 0) {
			hasMoreFans = false;
			handler.sendEmptyMessage(2);
		}

		if (subscriptions.size() > 0) {
			if (mode == 2) {
				fansList.addAll(subscriptions);
				fansAdapter.setData(fansList, PeopleInfoActivity.this);
				fansAdapter.notifyDataSetChanged();
			} else if (mode == 1) {
				fansAdapter.setData(subscriptions, PeopleInfoActivity.this);
				fansAdapter.notifyDataSetChanged();
			} else if (mode == 0) {
				fansList.addAll(subscriptions);
				fansAdapter.setData(subscriptions, PeopleInfoActivity.this);
				pullListView.setAdapter(fansAdapter);
				fansAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Feeds the following list and followingAdapter, and an empty page clears hasMoreFollowing.
	 * Modes follow the same rules as the replies callback.
	 */
	@Override
	public void onSubscriptionsPage(List<SubscriptionBean> subscriptions, int mode) {
		pullListView.onRefreshComplete();
		if (subscriptions.size() <= 0) {
			hasMoreFollowing = false;
			handler.sendEmptyMessage(2);
		}

		if (subscriptions.size() > 0) {
			if (mode == 2) {
				followingList.addAll(subscriptions);
				followingAdapter.setData(followingList, PeopleInfoActivity.this);
				followingAdapter.notifyDataSetChanged();
			} else if (mode == 1) {
				followingAdapter.setData(subscriptions, PeopleInfoActivity.this);
				followingAdapter.notifyDataSetChanged();
			} else if (mode == 0) {
				followingList.addAll(subscriptions);
				followingAdapter.setData(subscriptions, PeopleInfoActivity.this);
				pullListView.setAdapter(followingAdapter);
				followingAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		// Set before calling the base class's onResume.
		shouldReload = true;
		super.onResume();
	}

}
