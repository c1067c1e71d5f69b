/*
 * Shows a paged, pull-to-refresh feed of video posts, with a header holding an ad pager and a
 * horizontal row of recommended topics, and handles the per-post actions: follow, like, favorite,
 * blacklist, report, reply, share and delete. setListeners finds the views, builds both adapters
 * and registers the soft-input receiver; initViews attaches the header and picks momentsFilter
 * from the arguments; initData wires the list and adapter callbacks, so it needs the adapters that
 * setListeners creates. loadContent requests one page by pageIndex and momentsFilter,
 * handleDynamicList replaces or appends the adapter data, and finishLoading clears the isLoading
 * guard. Opening the share popup records selectedBean, shareLink and favoriteState, which the
 * favorite, copy, report and blacklist actions then read. Two runtime broadcasts feed in:
 * refreshVodList reloads the first page, and refreshSoftInput scrolls the list so that the post
 * being replied to stays visible above the keyboard.
 */
package com.exam.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.message.ChatActivity;
import com.wj.activity.videocircle.TopicActivity;
import com.wj.activity.videocircle.UserDynamicReplayActivity;
import com.wj.activity.web.JuBaoActivity;
import com.wj.adapter.DynamicHorizontalRecyclerViewAdapter;
import com.wj.adapter.RecommendTopicRecyclerViewAdapter;
import com.wj.adapter.VideoCircleDynamicTopicAdapter;
import com.wj.app.AppApplication;
import com.wj.bean.AdsBean;
import com.wj.bean.CommentBean;
import com.wj.bean.HotTagBean;
import com.wj.bean.ResponseVideoDynamicTopicBean;
import com.wj.bean.RewardBean;
import com.wj.bean.ShareBean;
import com.wj.bean.ShareModel;
import com.wj.bean.TodayHotDynamicBean;
import com.wj.bean.TopicBean;
import com.wj.bean.VideoDynamicTopicBean;
import com.wj.bean.ViewPagerBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.CustomToastNew;
import com.wj.customview.PullListView;
import com.wj.customview.RewardTipsToast;
import com.wj.customview.SharePopup;
import com.wj.customview.UpgradePopupwindow;
import com.wj.dialogfragment.BaseDialogFragment;
import com.wj.dialogfragment.ConfirmDialogFragment;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.BeginSuccessListener;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.PostFormTask;
import com.wj.taskload.PostReplyTask;
import com.wj.taskload.UrlFetchTask;
import com.bramerel.util.ActionRouter;
import com.bramerel.util.CacheManager;
import com.bramerel.util.EventBus;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.ToastUtil;
import com.bramerel.util.UrlUtil;
import com.bramerel.util.UserSession;
import app.net.ApiUrls;
import display.DensityUtil;
import json.JsonUtil;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频
 */
public class VideoCircleDynamicTopicFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView> {

    public static final int MAX_REQUEST_CODE = 9000;
    /**
     * 第一页页码
     */
    public static final int FIRST_PAGE_INDEX = 1;
    private LinearLayout emptyLayout;
    private ListView listView;
    private PullListView pullListView;
    /**
     * Header inflated in setListeners and added to the list in initViews; it holds adPager,
     * headerSection and recommendRecycler.
     */
    private View headerView;
    private RelativeLayout emptyTipLayout;
    private AutoScrollPagerLayout adPager;
    private LinearLayout headerSection;
    private RecyclerView recommendRecycler;
    private RecyclerView dynamicRecycler;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout;
    private LinearLayout headerLayout;
    public ClipboardManager clipboardManager;
    private LinearLayout footerLayout;
    /**
     * Host context cast to BaseActivity; its dialog helpers and window decor view are used for
     * confirmations and popups.
     */
    private BaseActivity activity;
    private Handler handler;

    private VideoCircleDynamicTopicAdapter dynamicAdapter;
    private RecommendTopicRecyclerViewAdapter recommendTopicAdapter;
    private DynamicHorizontalRecyclerViewAdapter dynamicHorizontalAdapter;
    /**
     * Height of the reply target view, captured in onReplyClick and read later by
     * SoftInputReceiver to compute the scroll distance.
     */
    private int childViewHeight;
    /**
     * Screen offset of the reply target, captured with childViewHeight; the two values are only
     * meaningful after a reply has been started.
     */
    private int childViewScrollHeight;
    private int status;
    /**
     * Page number sent to the server. Refresh, the no-network retry and the refresh broadcast
     * reset it to 1; onLastItemVisible advances it only while hasMoreData is true.
     */
    private int pageIndex = FIRST_PAGE_INDEX;

    private String tagName;
    private String tagId;
    private int tagStatus;

    /**
     * Sent as the moments query parameter. initViews sets it to 0 or 1 only when the parent is
     * VideoCircleTabFragment; in every other case it keeps its default of 0.
     */
    private int momentsFilter;
    private String parentClassName;

    /**
     * Holds only the most recently parsed page, not the full feed; the accumulated rows live in
     * dynamicAdapter.
     */
    private List<VideoDynamicTopicBean> dynamicList;
    private List<AdsBean> adsList;
    private List<HotTagBean> hotTagList;
    private ArrayList<TopicBean> topicList;
    private List<TodayHotDynamicBean> todayHotList;
    /**
     * Guard against overlapping page requests. loadContent sets it just before fetching, and
     * finishLoading clears it; onRefresh polls it before resetting the page.
     */
    private boolean isLoading;
    /**
     * True after a non-empty page, false after an empty page or when the fetch callback's onBegin
     * runs; it controls whether the next bottom-of-list event moves on to a new page.
     */
    private boolean hasMoreData;
    private String formHash;
    /**
     * Share link of the post whose popup was last opened; the copy-link action builds the
     * clipboard URL from it.
     */
    private String shareLink;
    private int supportState;

    /**
     * Follow state shared between toggleAttention and its response listener, which flips it after
     * a successful request.
     */
    private int attentionState;
    private int blackStateCode;

    private CacheManager sessionManager;
    private String data;
    private int unusedRequestCode = 1111;
    public static final int REPLY_REQUEST_CODE = 1997;
    private String content;
    /**
     * Post whose share popup was last opened. toggleFavorite and the report and blacklist share
     * actions read it, so it must be set by showSharePopup before those run.
     */
    private VideoDynamicTopicBean selectedBean;

    /**
     * tid of the user's own post chosen for deletion; it is set before the confirm dialog opens
     * and read when the delete button is pressed.
     */
    private String deleteDynamicTid;
    /**
     * Created lazily on first use and reused for later deletions.
     */
    private ConfirmDialogFragment deleteDialog;
    private int favoriteState;

    private SharePopup sharePopup;
    /**
     * Menu entries passed to the share popup; showSharePopup rebuilds the list on every open.
     */
    private ArrayList<ShareBean> shareBeans = new ArrayList<>();
    private SoftInputReceiver softInputReceiver;
    /**
     * Registered on the host context in initViews and unregistered in onDestroy.
     */
    private MyRefreshReceiver refreshReceiver;
    private ResponseVideoDynamicTopicBean response;
    public static final int GENERIC_REQUEST_CODE = 10001;

    /**
     * Reads the fragment arguments and sets up the header and the feed filter. It uses listView
     * and headerView, so setListeners must already have run, and it registers the refresh receiver
     * that onDestroy later removes.
     */
    @Override
    public void initViews() {
        registerRefreshReceiver();
        sessionManager = CacheManager.getInstance(context);
        activity = (BaseActivity) context;
        Bundle bundle = getArguments();
        // getArguments() must be non-null here; the fragment expects index, ClassName, tagid and
        // tagname to be supplied by whoever creates it.
        int index = bundle.getInt("index");

        parentClassName = bundle.getString("ClassName");
        tagId = bundle.getString("tagid");
        tagName = bundle.getString("tagname");
        listView.addHeaderView(headerView);
        // Example: index 1 with parent VideoCircleTabFragment gives momentsFilter 1. A
        // TopicActivity parent, or any index other than 0 and 1, leaves momentsFilter unchanged.
        switch (index) {
            case 0:
                if (VideoCircleTabFragment.class.getName().equals(parentClassName)) {
                    momentsFilter = 0;
                } else if (TopicActivity.class.getName().equals(parentClassName)) {

                }
                break;
            case 1:
                if (VideoCircleTabFragment.class.getName().equals(parentClassName)) {
                    momentsFilter = 1;
                } else if (TopicActivity.class.getName().equals(parentClassName)) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds or removes selectedBean from the favorites with one POST to addFavoritePath. The
     * request needs network and a login token; with no token the login screen opens instead. On an
     * ok reply the adapter's collect flag is updated without reloading the list.
     */
    private void toggleFavorite() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (!TextUtils.isEmpty(UserSession.getToken())) {
                favoriteState = selectedBean.getIsFavid();
                String tid = selectedBean.getTid();
                final HashMap<String, String> params = new HashMap<>();
                // A nonzero isFavid counts as already favorited, so the request carries op=delete;
                // zero sends the same id and idtype without op, which adds it.
                if (favoriteState != 0) {
                    //取消收藏
                    params.put("id", tid);
                    params.put("idtype", "vod");
                    params.put("op", "delete");
                    PostFormTask task = new PostFormTask(context, params, new BeginSuccessListener() {
                        @Override
                        public void onBegin() {
                        }
                        @Override
                        public void onSuccess(String response) {
                            String resultCode = JsonParser2.getResultCode(response);
                            String resultMessage = JsonParser2.getResultMessage(response);
                            if ("ok".equals(resultCode)) {
                                ToastUtil.showToast(context, "取消收藏成功");
                                dynamicAdapter.updateCollect(0);
                            } else {
                                ToastUtil.showToast(context, resultMessage);
                            }
                        }
                    });
                    task.execute(ApiUrls.addDelFavoritePath);

                } else {
                    //收藏
                    params.put("id", tid);
                    params.put("idtype", "vod");

                    XLog.d("收藏參數: " + params.toString());
                    PostFormTask task = new PostFormTask(context, params, new BeginSuccessListener() {
                        @Override
                        public void onBegin() {
                        }
                        @Override
                        public void onSuccess(String response) {
                            String resultCode2 = JsonParser2.getResultCode(response);
                            String resultMessage2 = JsonParser2.getResultMessage(response);

                            if ("ok".equals(resultCode2)) {
                                ToastUtil.showToast(context, "收藏成功");
                                dynamicAdapter.updateCollect(1);
                            } else if ("repeat".equals(resultMessage2)) {
                                ToastUtil.showToast(context, "不可重复收藏");
                            } else {
                                ToastUtil.showToast(context, resultMessage2);
                            }
                        }
                    });
                    task.execute(ApiUrls.addDelFavoritePath);
                }


            }else {
                startActivity(new Intent(context, LoginActivity.class));
            }

        } else {
            showToast("网络不给力，请稍后重试");
        }
    }

    /**
     * Runs the menu entry chosen in the share popup. The type numbers match the list built in
     * showSharePopup: 3 report, 1 copy link, 8 favorite, 9 blacklist; any other type is ignored.
     */
    private void handleShareAction(ShareBean shareBean) {
        int type = shareBean.getType();
        switch (type) {
            case 3:
                //举报
                if (!TextUtils.isEmpty(UserSession.getToken())) {
                    // 打开该帖子的举报链接
                    Intent intent = new Intent(context, JuBaoActivity.class);
                    // Report opens JuBaoActivity for the selected post's tid, and only for
                    // logged-in users.
                    intent.putExtra("tid", selectedBean.getTid());
                    intent.putExtra("lou", "lou");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case 1:
                //粘贴板
                String shareUrl = UrlUtil.buildShareUrl(shareLink);
                if (!TextUtils.isEmpty(shareUrl)) {
                    clipboardManager.setText(shareUrl);
                }
                showToast("已复制到剪贴板");
                break;
            case 8:
                //收藏
                toggleFavorite();
                break;
            case 9:
                toggleBlacklist(selectedBean);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles whether the post's author is blacklisted, based on bean.getIsBlack(). A value of 1
     * sends the removal at once; any other value first asks for confirmation and then posts to
     * blackPath. On success the adapter gets the author's openId and the new state, and
     * UserSession keeps isBlack and BlackOpenId so that refreshBlackState can apply them again
     * later.
     */
    private void toggleBlacklist(final VideoDynamicTopicBean bean) {

        blackStateCode = bean.getIsBlack();
        XLog.d("屏蔽状态: " + blackStateCode);
        // 加入黑名单
        final HashMap<String, String> params = new HashMap<>();
        // The request identifies the author by openId; the params are built before the login check
        // but are sent only when a token exists.
        params.put("uid", bean.getOpenId());
        if (TextUtils.isEmpty(UserSession.getToken())) {
            startActivity(new Intent(context, LoginActivity.class));
        } else {
            if (blackStateCode == 1) {
                //移除黑名单
                PostFormTask postFormTask = new PostFormTask(context, params, new BeginSuccessListener() {
                    @Override
                    public void onBegin() {
                        showToast("移除黑名单失败");
                    }

                    @Override
                    public void onSuccess(String response) {
                        String resultCode = JsonParser2.getResultCode(response);
                        if ("ok".equals(resultCode)) {
                            blackStateCode = 0;
                            dynamicAdapter.updateUserBlackState(bean.getOpenId(), blackStateCode);
                            // After a removal, the saved isBlack is overwritten only when this
                            // author is the one stored under BlackOpenId, so a saved entry for a
                            // different user stays as it is.
                            if (bean.getOpenId().equals(UserSession.getString("BlackOpenId"))) {
                                UserSession.saveInt("isBlack", blackStateCode);
                            }
                            showToast("移除黑名单成功");
                        }
                    }
                });
                postFormTask.execute(ApiUrls.removeBlackPath);
            } else {
                // The negative button's listener does nothing, so cancelling sends no request.
                activity.buildAndShowDialog("加入黑名单", "加入黑名单，你将不再收到对方的消息，并且你们相互看不到对方微邻友的更新", "确定", "取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostFormTask postFormTask = new PostFormTask(context, params, new BeginSuccessListener() {
                            @Override
                            public void onBegin() {
                                showToast("加入黑名单失败");
                            }

                            @Override
                            public void onSuccess(String response) {
                                String resultCode = JsonParser2.getResultCode(response);
                                if ("ok".equals(resultCode)) {
                                    blackStateCode = 1;
                                    dynamicAdapter.updateUserBlackState(bean.getOpenId(), blackStateCode);
                                    // Saving both the state and the openId lets refreshBlackState
                                    // rebuild this author's blacklist state on the adapter later.
                                    UserSession.saveInt("isBlack", blackStateCode);
                                    UserSession.saveString("BlackOpenId", bean.getOpenId());
                                    showToast("加入黑名单成功");

                                } else {
                                    showToast("加入黑名单失败");
                                }
                            }
                        });
                        postFormTask.execute(ApiUrls.blackPath);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    /**
     * Fetches the page given by pageIndex with a GET. It returns at once while another load is in
     * flight. The full-screen loading indicator appears only for the first page when the adapter
     * is still empty. Offline, it ends the loading state without a request; a non-ok reply ends it
     * without touching the list.
     */
    @Override
    protected void loadContent() {
        if (isLoading) {
            return;
        }
        if (pageIndex == FIRST_PAGE_INDEX && dynamicAdapter.getCount() == 0) {
            showLoading();
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Example: pageIndex 2 and momentsFilter 1 give vodListUrl + "2&moments=1", so
            // vodListUrl must end with the page parameter's name.
            String videoListUrl = ApiUrls.vodListUrl + pageIndex + "&moments=" + momentsFilter;
            // isLoading is set only on the network path, so an offline call leaves nothing to
            // clear beyond finishLoading.
            isLoading = true;

            UrlFetchTask fetchTask = new UrlFetchTask(context, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    // The onBegin callback ends the loading state and stops paging, so a later
                    // bottom-of-list event reloads the current page instead of the next one.
                    finishLoading();
                    hasMoreData = false;
                }

                @Override
                public void onSuccess(String dynamicContent) {

                    String resultCode = JsonParser2.getResultCode(dynamicContent);
                    if ("ok".equals(resultCode)) {
                        handleDynamicList(dynamicContent);
                    } else {
                        finishLoading();
                    }
                }
            });
            fetchTask.execute(videoListUrl);
        } else {
            finishLoading();
        }
    }

    /**
     * Parses one page and updates the list. A non-empty first page replaces the adapter data and
     * refreshes the ad pager; later pages are appended. Every path ends in finishLoading, which
     * releases the isLoading guard.
     */
    private void handleDynamicList(String dynamicContent) {

        dynamicList = JsonParser2.parseDynamicList(dynamicContent);
        if (dynamicList != null && dynamicList.size() > 0) {
            hasMoreData = true;

            if (pageIndex == FIRST_PAGE_INDEX) {
                // Ads are read from the "ads" array only on the first page; the pager is hidden
                // when that array is missing or empty.
                ArrayList<ViewPagerBean> adsList = JsonParser2.parseViewPagerBeans(dynamicContent, "ads");
                if (adsList != null && adsList.size() > 0) {
                    adPager.setVisibility(View.VISIBLE);
                    adPager.setBeans(adsList);
                } else {
                    adPager.setVisibility(View.GONE);
                }
                dynamicAdapter.setData(dynamicList);
            } else {
                dynamicAdapter.addData(dynamicList);
            }

            if (pageIndex == FIRST_PAGE_INDEX) {
                // The empty-state layout is managed only for the tab parent with momentsFilter 1,
                // and only on the first page; other feeds leave it as it is.
                if (VideoCircleTabFragment.class.getName().equals(parentClassName) && momentsFilter == 1) {
                    List<VideoDynamicTopicBean> dynamicBeans = dynamicList;
                    if (dynamicBeans != null && dynamicBeans.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // A null or empty page stops paging but keeps pageIndex. Example: page 3 comes back
            // empty, so hasMoreData becomes false and the next bottom-of-list event requests page
            // 3 again.
            hasMoreData = false;
            if (pageIndex == FIRST_PAGE_INDEX) {
                if (VideoCircleTabFragment.class.getName().equals(parentClassName) && momentsFilter == 1) {

                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        finishLoading();
    }

    /**
     * Called when the last row becomes visible. It advances to the next page only if the previous
     * page had data, then shows the load-more footer and fetches.
     */
    @Override
    public void onLastItemVisible() {
        if (isLoading) {
            return;
        }
        if (hasMoreData) {
            pageIndex = pageIndex + 1;
        }
        pullListView.showLoadingMore();
        loadContent();
    }

    /**
     * Ends a load. The pull-to-refresh header and the loading dialog belong to first-page loads,
     * so they are dismissed only then; the load-more footer is reset every time, and clearing
     * isLoading last lets the next request through.
     */
    private void finishLoading() {
        if (pageIndex == FIRST_PAGE_INDEX) {
            dismissLoadingDialog();
            pullListView.onRefreshComplete();
        }
        pullListView.onLoadMoreComplete();
        isLoading = false;
    }

    /**
     * Entry point for the follow button. It checks network, then login, before toggleAttention
     * sends anything.
     */
    public void onAttentionClick(VideoDynamicTopicBean bean) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (!TextUtils.isEmpty(UserSession.getToken())) {
                toggleAttention(bean);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
            }

        } else {
            showToast("网络不给力，请稍后重试");
        }
    }

    /**
     * Follows or unfollows the post's author, choosing by bean.getIsAttention(). A follow is
     * posted directly to addFollowUrl; an unfollow first asks for confirmation, then posts to
     * delFollowUrl. Both paths share one listener, which on result "1" flips the state and writes
     * it back into the bean.
     */
    private void toggleAttention(final VideoDynamicTopicBean bean) {
        attentionState = bean.getIsAttention();
        final HashMap<String, String> params = new HashMap<>();
        params.put("fuid", bean.getOpenId());
        // The form hash from the session goes with the target id fuid; both requests send the same
        // params.
        params.put("formhash", UserSession.getFormhash());

        BeginSuccessListener listener = new BeginSuccessListener() {
            @Override
            public void onBegin() {
                showToast("网络不给力，请稍后重试");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = JsonUtil.getString("result", jsonObject);
                    JSONObject rewardInfo = JsonUtil.getJsonObject("rewardInfo", jsonObject);
                    RewardBean rewardBean = JsonParser2.parseRewardBean(rewardInfo);
                    // Result codes from the server: "1" success, -1 not logged in, -2 bad uid, -3
                    // the user cannot follow themselves, -4 the user cannot follow this account;
                    // anything else shows a generic failure.
                    if ("1".equals(result)) {
                        String message = "";
                        if (attentionState == 0) {
                            message = "关注成功";
                        } else {
                            message = "取消关注成功";
                        }
                        // Example: a state of 0 (not following) becomes 1 after a successful
                        // follow, and the bean is updated so the row shows the new state without a
                        // reload.
                        attentionState = attentionState == 1 ? 0 : 1;
                        bean.setIsAttention(attentionState);
                        // The reward toast is used only when the flipped state is 0 and the reply
                        // carried a reward with both title and credit; otherwise the plain success
                        // message is shown.
                        if (attentionState == 0 &&
                                rewardBean != null &&
                                !TextUtils.isEmpty(rewardBean.getTitle()) &&
                                !TextUtils.isEmpty(rewardBean.getCredit())) {
                            RewardTipsToast rewardTipsToast = new RewardTipsToast(AppApplication.appContext);
                            rewardTipsToast.show(rewardBean.getTitle(), rewardBean.getCredit());
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } else if ("-1".equals(result)) {
                        Toast.makeText(context, "" + "未登录", Toast.LENGTH_SHORT).show();
                    } else if ("-2".equals(result)) {
                        Toast.makeText(context, "" + "uid错误", Toast.LENGTH_SHORT).show();
                    } else if ("-3".equals(result)) {
                        Toast.makeText(context, "" + "不能关注自己", Toast.LENGTH_SHORT).show();
                    } else if ("-4".equals(result)) {
                        Toast.makeText(context, "" + "不能关注该用户", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };


        XLog.d("关注状态: " + attentionState);
        if (attentionState != 1) {
            new PostFormTask(context, params, listener).execute(ApiUrls.addFollowUrl);
        } else {
            activity.showCancelableDialog("确定取消关注吗?", "确定", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new PostFormTask(context, params, listener).execute(ApiUrls.delFollowUrl);
                }
            });
        }
    }

    /**
     * Sends the params, which carry the tid, to removeSupportPath when a token exists, and does
     * nothing when logged out. The reply is not read; the caller has already updated the adapter.
     */
    public void requestSupport(HashMap<String, String> params, final int position) {
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            PostFormTask postFormTask = new PostFormTask(context, params, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    showToast("网络不给力，请稍后重试");
                }

                @Override
                public void onSuccess(String results) {

                }
            });
            postFormTask.execute(ApiUrls.removeSupportPath);
        }
    }

    /**
     * Pull-to-refresh handler. After 50 ms it checks the network; if a load is still running it
     * posts itself again every 50 ms until isLoading clears, then resets to page 1 and loads. With
     * no network the refresh header is simply closed.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        pullListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (isLoading) {
                        pullListView.postDelayed(this, 50);
                        return;
                    }
                    pageIndex = FIRST_PAGE_INDEX;
                    loadContent();
                } else {
                    pullListView.onRefreshComplete();
                }

            }
        }, 50);
    }


    /**
     * Deletes a post by tid through PostReplyTask. It needs a token and network. Success is
     * detected by the substring "admin_succeed" in the raw reply rather than by the result code,
     * and then the adapter removes its item.
     */
    public void deletePost(String tid) {
        if (!TextUtils.isEmpty(UserSession.getToken())) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("formhash", UserSession.getFormhash());
                params.put("dtid", tid);
                PostReplyTask task = new PostReplyTask(context, params, new DynamicCallback() {
                    @Override
                    public void onResult(String result) {
                        String resultCode = JsonParser2.getResultCode(result);
                        String resultMessage = JsonParser2.getResultMessage(result);
                        if (result.contains("admin_succeed")) {
                            if (dynamicAdapter != null) {
                                dynamicAdapter.deleteItem();
                            }
                            ToastUtil.showToastQuick(context, "帖子删除成功");
                        } else {
                            ToastUtil.showToastQuick(context, resultMessage);
                        }
                    }
                });
                task.execute(ApiUrls.baseUrl + ApiUrls.deleteThreadPath);
            } else {
                showToast("网络不给力，请稍后重试");
            }
        } else {
            // With no token, a dialog is shown using the login title and message resources.
            activity.buildAndShowDialog(null, getString(R.string.LOGIN_TITLE), getString(R.string.LOGIN_MESSAGE), null, null, null);
        }
    }

    /**
     * Wires the refresh, retry and bottom-of-list listeners, then the adapter callbacks. The
     * adapter callbacks, including the topic click on recommendTopicAdapter, are wired only when
     * dynamicAdapter exists, so setListeners must have run first.
     */
    @Override
    public void initData() {
        pullListView.setOnRefreshListener(this);
        pullListView.setOnNoNetViewClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the no-network view always restarts at page 1.
                pageIndex = FIRST_PAGE_INDEX;
                loadContent();
            }
        });
        pullListView.setOnLastItemVisibleListener(this);
        if (dynamicAdapter != null) {
            dynamicAdapter.setOnBottomWindowClick(new VideoCircleDynamicTopicAdapter.OnBottomWindowClickListener() {
                @Override
                public void onBottomWindowItemClick(VideoDynamicTopicBean bean, int position, View view) {
                    // The bottom window's entries depend on ownership. Position 0 deletes the
                    // user's own post or follows another author; position 1 closes the window for
                    // the user's own post, or opens a private chat with the author.
                    if (position == 0) {
                        if (bean.getOpenId().equals(UserSession.getOpenId())) {
                            // The tid is stored before the dialog opens because dialogListener
                            // reads it on confirm.
                            deleteDynamicTid = bean.getTid();
                            showDeleteDialog();
                        } else {
                            onAttentionClick(bean);
                        }
                    } else if (position == 1) {
                        if (bean.getOpenId().equals(UserSession.getOpenId())) {
                            dynamicAdapter.setBottomWindowDismiss();

                        } else {
                            if (!TextUtils.isEmpty(UserSession.getToken())) {
                                //私信
                                Intent intent = new Intent(context, ChatActivity.class);
                                intent.putExtra("uName", bean.getAuthor());
                                intent.putExtra("touid", bean.getOpenId());
                                intent.putExtra("formhash", bean.getFormHash());
                                startActivity(intent);
                            } else {
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        }
                    }

                }
            });

            dynamicAdapter.setOnItemChildViewClickListener(new VideoCircleDynamicTopicAdapter.OnItemChildViewClickListener() {
                @Override
                public void onReplyClick(String tid, String pid, String uid, String name, boolean isReplay, int position, int itemCildViewScenntHeight, int itemCildViewHeight) {
                    if (!TextUtils.isEmpty(UserSession.getToken())) {
                        emptyLayout.setVisibility(View.GONE);
                        //回复
                        childViewScrollHeight = itemCildViewScenntHeight;
                        childViewHeight = itemCildViewHeight;
                        Intent intent = new Intent(context, UserDynamicReplayActivity.class);
                        intent.putExtra("tid", tid);
                        // pid is added only when present; without it the reply is made on the post
                        // rather than on a comment.
                        if (!TextUtils.isEmpty(pid)) {
                            intent.putExtra("pid", pid);
                        }
                        intent.putExtra("uid", uid);
                        intent.putExtra("name", name);
                        intent.putExtra("isReplay", isReplay);
                        intent.putExtra("position", position);
                        intent.putExtra("content", content);
                        startActivityForResult(intent, REPLY_REQUEST_CODE);
                    } else {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }

                @Override
                public void onShareClick(VideoDynamicTopicBean bean) {
                    showSharePopup(bean);

                }

                @Override
                public void onSupportClick(VideoDynamicTopicBean bean, int position, View view) {
                    if (!TextUtils.isEmpty(UserSession.getToken())) {
                        if (bean.getOpenId().equals(UserSession.getOpenId())) {
                            ToastUtil.showToastQuick(context, "您不能对自己点赞");
                        } else {
                            // The like state is changed optimistically. Example: isSupport 0 sends
                            // the like through requestCreditReward, and the adapter gets 1
                            // immediately, whatever the server answers; 1 sends the removal and
                            // the adapter gets 0.
                            supportState = bean.getIsSupport();
                            final HashMap<String, String> params = new HashMap<>();
                            params.put("tid", bean.getTid());
                            if (supportState == 0) {
                                //点赞
                                requestCreditReward(params, 0);
                            } else {
                                //取消点赞
                                requestSupport(params, 0);
                            }
                            supportState = supportState == 1 ? 0 : 1;
                            dynamicAdapter.updateUserSupportState(supportState);
                        }

                    } else {
                        Intent intent2 = new Intent(context, LoginActivity.class);
                        startActivity(intent2);
                    }
                }
            });
            recommendTopicAdapter.setOnTopicClickListener(new RecommendTopicRecyclerViewAdapter.OnTopicClickListener() {
                @Override
                public void onTopicClick(ViewPagerBean viewPagerBean) {
                    // Topic taps are routed by the bean's URL and tid; a null bean is ignored.
                    if (viewPagerBean != null) {
                        ActionRouter.route(context, viewPagerBean.getUrl(), viewPagerBean.getTid(), null);
                    }
                }
            });
        }
    }


    /**
     * 更新item状态
     *
     * @param position
     * @param isSupport
     */
    public void updateItemState(int position, int isSupport) {
        dynamicAdapter.setSelectPosition(position);
        dynamicAdapter.updateUserSupportState(isSupport);

    }

    /**
     * Reloads the feed from page 1 when refreshVodList arrives. If a load is already running,
     * loadContent returns early and the broadcast has no effect.
     */
    public class MyRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 取得广播中的Action
            String action = intent.getAction();
            if ("refreshVodList".equals(action)) {
                pageIndex = FIRST_PAGE_INDEX;
                loadContent();
            }
        }
    }

    /**
     * Registers the refresh receiver on the host context. On Android 13 and above,
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Registration happens in
     * initViews, and onDestroy unregisters it with the same context.
     */
    public void registerRefreshReceiver() {
        refreshReceiver = new MyRefreshReceiver();
        // 创建IntentFilter
        IntentFilter intentFilter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        intentFilter.addAction("refreshVodList");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 为 Android 13 及以上版本，替换为新的标志表示
            context.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 对于 Android 12 及以下版本，继续使用旧的方法
            context.registerReceiver(refreshReceiver, intentFilter);
        }
    }

    /**
     * Applies the blacklist state last saved by toggleBlacklist (isBlack and BlackOpenId in
     * UserSession) to the adapter again; the parameter is not read.
     */
    public void refreshBlackState(boolean b) {
        XLog.d("dynamicTag: " + momentsFilter);
        int isBlack = UserSession.getInt("isBlack");
        String blackOpenId = UserSession.getString("BlackOpenId");
        dynamicAdapter.updateUserBlackState(blackOpenId, isBlack);

    }

    public void setListVisible(boolean b) {
        pullListView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts a like to supportThreadPath. On an ok reply it shows a credit toast when the reply has
     * a credit value, and shows the upgrade popup when levelChangeInfo.newLevel carries a level.
     * It then broadcasts refreshUserCenter, limited to this app's package by setPackage. Any other
     * reply shows the server message.
     */
    public void requestCreditReward(HashMap<String, String> params, final int position) {
        PostFormTask postFormTask = new PostFormTask(context, params, new BeginSuccessListener() {

            @Override
            public void onBegin() {
                showToast("网络不给力，请稍后重试");
            }

            @Override
            public void onSuccess(String results) {
                String resultCode = JsonParser2.getResultCode(results);
                String resultMessage = JsonParser2.getResultMessage(results);
                if ("ok".equals(resultCode)) {
                    JSONObject jsonObject = JsonUtil.parseObject(results);
                    JSONObject levelChangeInfo = JsonUtil.getJsonObject("levelChangeInfo", jsonObject);
                    // newLevel is read from inside levelChangeInfo, while rank is read from
                    // levelChangeInfo itself.
                    JSONObject newLevel = JsonUtil.getJsonObject("newLevel", levelChangeInfo);
                    String leve = JsonUtil.getString("level", newLevel);
                    String levelName = JsonUtil.getString("name", newLevel);
                    String rank = JsonUtil.getString("rank", levelChangeInfo);

                    String credit = JsonUtil.getString("credit", jsonObject);
                    if (!TextUtils.isEmpty(credit)) {
                        CustomToastNew customToastNew = new CustomToastNew(context);
                        customToastNew.show(credit);
                    }
                    if (!TextUtils.isEmpty(leve)) {
                        UpgradePopupwindow upgradePopupwindow = new UpgradePopupwindow(context);
                        upgradePopupwindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                        upgradePopupwindow.showUpgrade(leve, levelName, rank);
                    }
                    Intent intent2 = new Intent("refreshUserCenter").setPackage(context.getPackageName());
                    context.sendBroadcast(intent2);
                } else {
                    showToast(resultMessage);
                }
            }
        });
        postFormTask.execute(ApiUrls.supportThreadPath);
    }

    /**
     * Handles only a successful result from the reply screen; the extras must be present when the
     * result is RESULT_OK. It builds a CommentBean for the current user and hands it to the
     * adapter. A reply to a comment also records the target's openId and name; a plain comment
     * carries only the message and pid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REPLY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String uId = data.getStringExtra("uid");
            String name = data.getStringExtra("name");
            String message = data.getStringExtra("content");
            data.getStringExtra("tid");
            String pid = data.getStringExtra("pid");
            data.getStringExtra("level");
            data.getStringExtra("levelName");
            data.getStringExtra("rank");

            boolean isReplay = data.getBooleanExtra("isReplay", false);
            XLog.d("onActivityResult: " + message);
            CommentBean commentBean = new CommentBean();
            if (isReplay) {
                commentBean.setOpenId(UserSession.getOpenId());
                commentBean.setAuthor(UserSession.getUsername());
                commentBean.setReplyOpenId(uId);
                commentBean.setReplyUsername(name);
                commentBean.setMessage(message);
                commentBean.setPid(pid);
            } else {
                commentBean.setOpenId(UserSession.getOpenId());
                commentBean.setAuthor(UserSession.getUsername());
                commentBean.setMessage(message);
                commentBean.setPid(pid);
            }
            dynamicAdapter.addReplayItem(commentBean);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is stored in rootView before the base call; setListeners later finds every
        // view inside it.
        rootView = inflater.inflate(R.layout.VIDEO_CIRCLE_TOPIC, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Undoes the registrations made by setListeners and initViews: EventBus and both receivers.
     * Nulling the receivers keeps a repeated call from unregistering them twice.
     */
    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        if (refreshReceiver != null) {
            context.unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
        if (softInputReceiver != null) {
            context.unregisterReceiver(softInputReceiver);
            softInputReceiver = null;
        }
        clipboardManager = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Ad auto-scroll runs only while the fragment is shown; onPause and onResume apply the
        // same rule.
        if (hidden) {
            adPager.stopAutoScroll();
        } else {
            adPager.startAutoScroll();
        }
        super.onHiddenChanged(hidden);

    }

    @Override
    public void onPause() {
        adPager.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onResume() {
        adPager.startAutoScroll();
        super.onResume();
    }

    /**
     * Despite the name, this does the view setup: it registers with EventBus, finds the views
     * inside rootView, inflates the header, creates both adapters and registers the soft-input
     * receiver. initViews and initData depend on the fields set here.
     */
    @Override
    public void setListeners() {
        EventBus.getInstance().register(this);
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        pullListView = (PullListView) rootView.findViewById(R.id.PULL_LIST);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.EMPTY_LAYOUT);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.FOOTER_LAYOUT);
        headerView = LayoutInflater.from(context).inflate(R.layout.VIDEO_CIRCLE_HEADER, null);
        adPager = headerView.findViewById(R.id.AD_PAGER);
        headerSection = headerView.findViewById(R.id.HEADER_SECTION);
        recommendRecycler = headerView.findViewById(R.id.RECOMMEND_RECYCLER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // The recommended topics scroll horizontally, and nested scrolling is turned off so that
        // the row does not pass vertical drags to the list.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRecycler.setLayoutManager(layoutManager);
        recommendRecycler.setNestedScrollingEnabled(false);
        recommendTopicAdapter = new RecommendTopicRecyclerViewAdapter(context);
        recommendRecycler.setAdapter(recommendTopicAdapter);
        dynamicAdapter = new VideoCircleDynamicTopicAdapter(context);
        pullListView.setAdapter(dynamicAdapter);
        // listView is the inner ListView of the pull-to-refresh wrapper; the header and the
        // keyboard scroll act on it.
        listView = pullListView.getRefreshableView();
        softInputReceiver = new SoftInputReceiver();
        // 创建IntentFilter
        IntentFilter intentFilter = new IntentFilter();
        // 指定BroadcastReceiver监听的Action
        intentFilter.addAction("refreshSoftInput");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 为 Android 13 及以上版本，替换为新的标志表示
            context.registerReceiver(softInputReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED
            );
        } else {
            // 对于 Android 12 及以下版本，继续使用旧的方法
            context.registerReceiver(softInputReceiver, intentFilter);
        }

    }

    @Override
    public void onClick(View v) {
        // No view IDs are handled, so every click falls through to the default case.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Shows the delete confirmation at 295 by 135 dp, converted to pixels for the screen density.
     * The dialog is built once and cannot be cancelled by back or an outside tap; the isAdded
     * check stops a second show while it is open.
     */
    public void showDeleteDialog() {
        int width = DensityUtil.dp2px(context, 295);
        int height = DensityUtil.dp2px(context, 135);
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialogFragment(width,height);
            deleteDialog.setListener(dialogListener);
            deleteDialog.setCancelable(false);
        }
        if (!deleteDialog.isAdded()) {
            deleteDialog.show(getChildFragmentManager(),"deletedynamic");
        }
    }

    /**
     * First button only closes the dialog; second button closes it and deletes the post stored in
     * deleteDynamicTid.
     */
    private BaseDialogFragment.ButtonClickListener dialogListener = new BaseDialogFragment.ButtonClickListener() {
        @Override
        public void onFirstButtonClick(View v) {
            deleteDialog.dismiss();
        }

        @Override
        public void onSecondButtonClick(View v) {
            deleteDialog.dismiss();
            deletePost(deleteDynamicTid);
        }
    };

    /**
     * Opens the share popup for one post and records it as selectedBean, with its shareLink and
     * favorite state, for the menu actions. The preview image is the first thumbnail for "image"
     * posts (the thumbnail list must be non-empty), the video thumbnail for "video" posts, and a
     * default icon under baseUrl otherwise. The text falls back to a fixed string when the post
     * has no message.
     */
    private void showSharePopup(VideoDynamicTopicBean bean) {
        if (bean != null) {
            selectedBean = bean;
            favoriteState = bean.getIsFavid();
            ShareModel shareModel = new ShareModel();
            String vodMessage = bean.getVodMessage();
            shareLink = bean.getShareLink();
            String imageUrl = "";
            String fileType = bean.getFid();
            if ("image".equals(fileType)) {
                imageUrl = bean.getThumbs().get(0);
            } else if ("video".equals(fileType)) {
                imageUrl = bean.getVideo().getThumb();
            } else {
                imageUrl = ApiUrls.baseUrl+"/app/ic.png";
            }
            shareModel.setTitle("来自" + bean.getAuthor() + "的微邻友");
            if (!TextUtils.isEmpty(vodMessage)) {
                shareModel.setText(vodMessage);
            } else {
                shareModel.setText("宠医帮");
            }

            shareModel.setImageUrl(imageUrl);
            shareModel.setUrl(shareLink);

            // The list is reused between popups, so it is cleared first. The type numbers 8, 1, 3
            // and 9 must match the cases in handleShareAction.
            shareBeans.clear();
            // The favorite entry's icon reflects the current state: 0 shows the plain icon,
            // anything else shows the favorited icon.
            ShareBean shareBean7 = new ShareBean("收藏", favoriteState == 0?R.drawable.COLLECT_ICON:R.drawable.COLLECTED_ICON, 8);
            ShareBean shareBean4 = new ShareBean("复制链接", R.drawable.COPY_LINK_ICON, 1);
            ShareBean shareBean5 = new ShareBean("举报", R.drawable.REPORT_ICON, 3);
            shareBeans.add(shareBean7);
            shareBeans.add(shareBean4);
            shareBeans.add(shareBean5);
            shareBeans.add(new ShareBean("加入黑名单", R.drawable.blacklist_icon, 9));


            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("share", shareModel);
            intent.putExtra("extra_share_bean_list", shareBeans);
            intent.putExtra("id", bean.getOpenId());
            intent.putExtra("type", "vod");
            intent.putExtras(bundle);
            // The popup is created once and then reused, with its intent replaced by the new
            // post's data.
            if (sharePopup == null) {
                sharePopup = new SharePopup(context, intent);
            } else {
                sharePopup.updateIntent(intent);
            }
            sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // The action listener is set on each open and passes the chosen ShareBean to
            // handleShareAction.
            sharePopup.setShareActionListener(new SharePopup.ShareActionListener() {
                @Override
                public void onShareAction(Intent data) {
                    ShareBean shareBean = (ShareBean) data.getSerializableExtra("extra_share_bean");
                    handleShareAction(shareBean);
                }
            });
        }
    }

    /**
     * Scrolls the list when the keyboard opens for a reply. The distance is the tapped view's
     * offset plus its height, minus the keyboard height. Example: offset 1400, height 200 and
     * keyboard 900 give 700, so the list moves 700 px over 1000 ms; a negative result scrolls the
     * other way. statusBarHeight is only logged.
     */
    class SoftInputReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 取得广播中的Action
            String action = intent.getAction();

            if ("refreshSoftInput".equals(action)) {
                Rect outRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                Rect outRect1 = new Rect();
                activity.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(outRect1);
                // Get the height of the status bar
                int statusBarHeight = outRect.top - outRect1.top;
                // A missing extra counts as a keyboard height of 0, so the list scrolls by the
                // full offset plus height.
                int softInputHeight = intent.getIntExtra("softInputHeight", 0);
                int scrollValue = childViewScrollHeight + childViewHeight - softInputHeight;
                XLog.d("statusBarHeight: " + statusBarHeight + " itemCildViewScenntHeight: " + childViewScrollHeight + " itemCildViewHeight: " + childViewHeight + " softInputHeight: " + softInputHeight);
                XLog.d("lisView滑动的距离: " + scrollValue);
                listView.smoothScrollBy(scrollValue, 1000);
            }
        }
    }
}
