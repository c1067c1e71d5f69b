/*
 * Builds a community home screen: a list of posts under a header that holds a banner and a paged
 * grid of forum circles, plus an add button that leads to login or forum selection. loadContent
 * starts ForumHomeTask with this fragment as its listener. onNewForums merges the server's fixed
 * circles into the list cached under "common-forum", saves it and rebuilds the grid four circles
 * per page with indicator dots. Posts arrive through onPostsLoaded, and further pages come through
 * loadMorePosts and onPostsPage, with page and canLoadMore tracking paging. A receiver registered
 * in initViews and removed in onDestroy rebuilds the grid from the cache when an
 * action_comm_updata broadcast arrives.
 */
package com.exam.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.post.SelectForumActivity;
import com.wj.adapter.TabAdapter;
import com.wj.adapter.CommPlateGridAdapter;
import com.wj.bean.NewForum;
import com.wj.bean.PostsList;
import com.wj.bean.ViewPagerBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.OtherGridView;
import com.wj.customview.PullListView;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.HomePageDataListener;
import com.wj.interfac.PostsPageListener;
import com.wj.taskload.ForumHomeTask;
import com.wj.taskload.PostListTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.CacheManager;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.ForumJsonUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import display.DensityUtil;
import app.net.ApiUrls;
import res.R;

public class ForumFragment extends BaseFragment implements HomePageDataListener,
        PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
        PostsPageListener, View.OnClickListener {
    private CacheManager cache;
    private List<NewForum> allForums;   //所有的圈子
    private PullListView lv;
    private TabAdapter postsAdapter;
    private List<PostsList> posts;
    private ActionLogger userSession = ActionLogger.getInstance();
    /**
     * Circles shown in the grid: the cached list after merging, to which buildForumGrid may append
     * the add item.
     */
    private List<NewForum> forums;
    /**
     * Next posts page to request; raised in onPostsPage when a page brings results, and reset to 1
     * by refreshFirstPage.
     */
    private int page = 1;
    /**
     * Cleared when a load-more request starts and set again only by onPostsPage or onRefresh, so
     * the end-of-list callback cannot start a second request in the meantime.
     */
    private boolean canLoadMore = true;// 是否加载更多
    /**
     * Sent to the login screen by the add button; nothing in this class changes it.
     */
    private String fid = "88";
    private String forumName;
    private ImageView addForumButton;
    private ArrayList<ViewPagerBean> banners;
    private View headerView;
    private AutoScrollPagerLayout bannerLayout;
    private TextView moreView;
    private RelativeLayout noNetView;
    private RelativeLayout gridLayout;
    private ProgressBar loadingBar;
    private List<OtherGridView> gridPages;                // 显示 gridView 分页数据
    private ForumGridPagerAdapter gridPagerAdapter;
    private LinearLayout indicatorLayout;
    private ImageView indicatorDot;
    /**
     * Number of grid pages from the last buildForumGrid run, read by the indicator listener.
     */
    private int pageCount;
    /**
     * Holds the adapter of the last page built; refreshForumGrid clears only that one.
     */
    private CommPlateGridAdapter gridAdapter;

    private ViewPager viewPager;
    private ForumUpdateReceiver updateReceiver;

    //实例化版块对象
    private NewForum createAddForumItem() {
        NewForum newForum = new NewForum();
        // Each call builds a new item, so buildForumGrid uses contains to avoid adding a second
        // one.
        newForum.setIco("drawable://" + R.drawable.ic_add_forum);
        newForum.setFid("add_newforum");
        return newForum;
    }

    // 把本地固定的圈子和线上固定的圈子合并再一起
    private List<NewForum> mergeFixedForums(List<NewForum> fixedFromServer) {
        // 加载缓存的圈子
        List<NewForum> mergedForums = loadCachedForums();
        // Fixed circles are those whose fixed field is "1".
        List<NewForum> fixedCached = new ArrayList<NewForum>();
        // 获得所有固定的圈子组成的集合
        if (mergedForums != null) {
            for (NewForum forum : mergedForums) {
                if ("1".equals(forum.getFixed())) { // 固定的圈子
                    fixedCached.add(forum);
                }
            }
        }
        // A null or empty server list skips the merge, so the cached list is shown as it is, which
        // is what loadContent does offline.
        if (fixedFromServer != null && fixedFromServer.size() > 0) {
            // The three checks run one after another, so after new circles are added, the
            // equal-count step also runs. Example: cached fixed A, B and server A, B, C appends C
            // at the end; the counts become 3 and 3, and A, B and C are then swapped for the
            // server objects.
            if (fixedCached.size() < fixedFromServer.size()) { // 有新增圈子
                for (NewForum forum : fixedFromServer) {
                    if (!fixedCached.contains(forum)) {
                        mergedForums.add(forum);
                        fixedCached.add(forum);
                    }
                }
            }
            if (fixedCached.size() > fixedFromServer.size()) { // 有圈子被删除
                // Iterates over a copy because fixedCached is changed inside the loop.
                for (NewForum forum : new ArrayList<NewForum>(fixedCached)) {
                    if (!fixedFromServer.contains(forum)) {
                        mergedForums.remove(forum);
                        fixedCached.remove(forum);
                    }
                }
            }
            if (fixedCached.size() == fixedFromServer.size()) { // 可能有顺序变化
                // Replaces each matching cached entry with the server's object at the same index,
                // so the cached order is kept while the data comes from the server.
                for (NewForum forum : fixedFromServer) {
                    if (mergedForums.contains(forum)) {
                        int index = mergedForums.indexOf(forum);
                        mergedForums.remove(index);
                        mergedForums.add(index, forum);
                    }
                }
            }
        }
        forums = mergedForums;
        // 有值就保存到缓存
        if (forums != null) {
            saveForumsToCache();
        }
        renderForums(forums);
        return forums;
    }

    private void renderForums(List<NewForum> forums) {
        // Reads the forums field rather than the argument; both callers assign that field just
        // before calling.
        if (this.forums != null && this.forums.size() > 0) {
            buildForumGrid(this.forums);
        }
    }

    //加载缓存的版块
    private List<NewForum> loadCachedForums() {
        // The cache is opened under the name no_clear_cache in initViews, and parseForums receives
        // whatever string is stored under this key.
        String result = cache.getAsString("common-forum");
        return ForumJsonUtil.getInstance().parseForums(result);
    }

    private void buildForumGrid(List<NewForum> forums) {
        // The add item is appended only while fewer circles are shown than allForums holds, and
        // contains prevents a second copy.
        if (forums.size() < allForums.size()) {
            NewForum addForum = createAddForumItem();
            if (!forums.contains(addForum)) {
                forums.add(addForum);
            }
        }
        LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams) gridLayout.getLayoutParams();
        gridParams.height = DensityUtil.dp2px(context, 97.0F);
        gridLayout.setLayoutParams(gridParams);
        if (gridPages != null && gridPages.size() > 0) {
            // Old dots are removed before new ones are added, so repeated rebuilds do not stack
            // indicators.
            indicatorLayout.removeAllViews(); // 清除所有指示器
        }
        // 根据版块显示界面重新计算显示分页数
        pageCount = forums.size() / 4 + (forums.size() % 4 > 0 ? 1 : 0);
        gridPages = new ArrayList<OtherGridView>();
        for (int i = 0; i < pageCount; i++) {
            OtherGridView gridView = (OtherGridView) LayoutInflater.from(context).inflate(
                    R.layout.take_photo_grid, null);

            List<NewForum> subForums = new ArrayList<NewForum>();
            // Each page is a subList view of forums rather than a copy.
            if ((i + 1) * 4 >= forums.size()) subForums = forums
                    .subList(i * 4, forums.size());
            else subForums = forums.subList(i * 4, (i + 1) * 4);

            // 添加指示器
            if (i < pageCount && pageCount > 1) {
                indicatorDot = new ImageView(context);
                indicatorDot.setBackgroundResource(R.drawable.bg_forum_indicator_selector);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ConfigUtil
                        .dip2px(context, 7.0F), ConfigUtil.dip2px(context, 7.0F));
                if (i != 0) {
                    lp.leftMargin = ConfigUtil.dip2px(context, 4.0F);
                }
                indicatorDot.setLayoutParams(lp);
                indicatorLayout.addView(indicatorDot);
                indicatorLayout.getChildAt(0).setSelected(true);
            }

            gridAdapter = new CommPlateGridAdapter(subForums, context);
            gridView.setAdapter(gridAdapter);
            gridPages.add(gridView);
        }
        // 设置adapter
        gridPagerAdapter = new ForumGridPagerAdapter();
        viewPager.setAdapter(gridPagerAdapter);
        // 设置监听器，选择页面发生改变时触发监听事件
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Clears every dot and then selects the one for the new page, so only the current
                // page is marked.
                for (int i = 0; i < pageCount; i++) {
                    indicatorLayout.getChildAt(i).setSelected(false);
                }
                indicatorLayout.getChildAt(arg0).setSelected(true);
            }
        });
    }

    /**
     * Pages are the grid views built in buildForumGrid; instantiateItem adds the stored view and
     * returns that same view as the key, which isViewFromObject compares by identity.
     */
    class ForumGridPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The bounds check skips removal when the page list has been replaced by a shorter
            // one.
            if (gridPages.size() > 0 && position < gridPages.size()) {
                collection.removeView(gridPages.get(position));
            }
        }

        @Override
        public int getCount() {
            return gridPages == null ? 0 : gridPages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(gridPages.get(position));
            return gridPages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Ignores its argument and only notifies the pager.
         */
        public void setData(List<OtherGridView> mGridPage) {
            notifyDataSetChanged();
        }
    }

    private void refreshFirstPage() {
        // Offline, the refresh spinner is closed and a no-network tip is shown for 1000 ms instead
        // of making a request.
        if (NetworkUtil.isNetworkAvailable(context)) {
            page = 1;
            loadContent();// 数据请求
        } else {
            lv.onRefreshComplete();
            showPopupTip(noNetView, R.layout.no_net_tip, 1000);
        }
    }

    private void registerUpdateReceiver() {
        //注册广播
        updateReceiver = new ForumUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_comm_updata");
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it; it is unregistered in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(updateReceiver, intentFilter);
        }
    }

    // 加载下一页帖子
    private void loadMorePosts(int page) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // More posts are requested only after a first page has been loaded into posts;
            // otherwise the footer is closed at once.
            if (posts != null && posts.size() > 0) {
                new PostListTask(this, 1, context).execute(ApiUrls.postsPageUrl + page);
            } else {
                lv.onLoadMoreComplete();
            }
        }
    }

    class ForumUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds the grid from the cached list, not from the network.
            if (intent.getAction().equals("action_comm_updata")) {
                refreshForumGrid();
            }
        }
    }

    @Override
    public void initViews() {
        // Uses lv and loadingBar, which setListeners assigns, so setListeners must run first.
        allForums = new ArrayList<NewForum>();
        forums = new ArrayList<NewForum>();
        cache = CacheManager.get(context, "no_clear_cache");
        postsAdapter = new TabAdapter(context);
        lv.setAdapter(postsAdapter);
        //注册版块刷新广播
        registerUpdateReceiver();
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListeners() {
        // The header is added to the list only once, here; banner and grid content are filled into
        // it later by the callbacks.
        initScreenMetrics();
        lv = (PullListView) rootView.findViewById(R.id.lv);
        //加载头部
        headerView = LayoutInflater.from(context).inflate(R.layout.home_header_view, null);
        //获取头部详情
        gridLayout = (RelativeLayout) headerView.findViewById(R.id.rl);
        viewPager = (ViewPager) headerView.findViewById(R.id.car_viewpager);
        bannerLayout = (AutoScrollPagerLayout) headerView.findViewById(R.id.banner_layout);
        moreView = (TextView) headerView.findViewById(R.id.tv_more);
        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.ll);
        noNetView = (RelativeLayout) rootView.findViewById(R.id.rl_no_net);
        //添加到listView
        lv.getRefreshableView().addHeaderView(headerView);

        addForumButton = (ImageView) rootView.findViewById(R.id.btn_add_object);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_load_anim);
    }

    @Override
    protected void loadContent() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Passes this fragment to the task as its listener.
            new ForumHomeTask(getActivity(), this).execute(ApiUrls.communityUrl);
        } else {
            // Offline, the grid is rebuilt from the cache alone, and the refresh and loading
            // indicators are ended.
            mergeFixedForums(null);
            lv.onRefreshComplete();
            showPopupTip(noNetView, R.layout.no_net_tip, 1000);
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        lv.setOnRefreshListener(this);
        lv.setOnLastItemVisibleListener(this);

        moreView.setOnClickListener(this);
        addForumButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_forum, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {     //暂停时停止轮播图
        // Banner auto-scroll is stopped while paused and restarted in onResume.
        bannerLayout.stopAutoScroll();
        super.onPause();
    }

    @Override
    public void onPostsPage(List<PostsList> result, int totalpage) {
        lv.onRefreshComplete();
        // Nothing happens while posts is null, so a first page must have arrived through
        // onPostsLoaded before further pages are appended. Items already in the list are skipped
        // by contains, and page advances only when the response had items, e.g. a non-empty page 2
        // makes the next request page 3.
        if (posts != null) {
            for (PostsList postsList : result) {
                if (!posts.contains(postsList)) {
                    posts.add(postsList);
                }
            }
            postsAdapter.setData(posts);
            canLoadMore = true;
            if (result.size() > 0) {
                page++;
                com.elvishew.xlog.XLog.d(page + "新帖页数----》");
            }
            if (result.size() <= 0) {
                lv.onLoadMoreComplete();
            }

        }
    }

    @Override
    public void onPostsLoaded(List<PostsList> posts) {
        // An empty first page closes the load-more footer; the received list becomes posts, and
        // later pages are appended to it.
        if (posts.size() <= 0) {
            lv.onLoadMoreComplete();
        }
        this.posts = posts;
        postsAdapter.setData(posts);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refresh re-enables paging before reloading the first page.
        canLoadMore = true;
        refreshFirstPage();
    }

    @Override
    public void onLastItemVisible() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (canLoadMore) {
                canLoadMore = false;
                lv.showLoadingMore();
                loadMorePosts(page);
            }
        } else {
            lv.onLoadMoreComplete();
            lv.onRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_object) {
            ActionLogger.onEvent(context, userSession.getEventId());
            // An empty user id is treated as signed out and sends the user to login with fid and
            // forumName; otherwise the forum picker opens.
            if (TextUtils.isEmpty(UserSession.getUserId())) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("isInput", "isInput");
                intent.putExtra("fid", fid);
                intent.putExtra("fName", forumName);
                intent.putExtra("data", 0);
                startActivity(intent);
            } else {
                startActivity(new Intent(getActivity(), SelectForumActivity.class));
            }
        }
    }

    @Override
    public void onNewForums(List<NewForum> allForums) {
        loadingBar.setVisibility(View.GONE);
        if (allForums != null && allForums.size() > 0) {
            // The cache is seeded with the full server list only when it is empty, so on a first
            // run the merge starts from every circle rather than only the fixed ones.
            if (TextUtils.isEmpty(cache.getAsString("common-forum"))) {
                String forumResult = ForumJsonUtil.getInstance().toJson(allForums);
                cache.put("common-forum", forumResult);
            }
            // The previous list is emptied before the field is pointed at the new one.
            this.allForums.clear();
            this.allForums = allForums;
        }
        //把网络加载的版块数据取出合并
        List<NewForum> fixedFromServer = new ArrayList<NewForum>(); // 网络数据
        // The null check in the loop condition turns a null list into an empty fixedFromServer,
        // which the merge treats the same way as offline.
        for (int i = 0; allForums != null && i < allForums.size(); i++) {
            if (allForums.get(i).getFixed() != null && allForums.get(i).getFixed().equals("1")) {
                fixedFromServer.add(allForums.get(i));
            }
        }
        mergeFixedForums(fixedFromServer);
        lv.onRefreshComplete();
    }

    private void refreshForumGrid() {
        forums = loadCachedForums();
        if (gridAdapter != null) {
            gridAdapter.clearAdapter();
        }
        renderForums(forums);
    }

    private void saveForumsToCache() {
        String forumResult = ForumJsonUtil.getInstance().toJson(forums);
        cache.put("common-forum", forumResult);
    }

    @Override
    public void onViewPagers(List<ViewPagerBean> banners) {

    }

    @Override
    public void onResume() {
        bannerLayout.startAutoScroll();
        super.onResume();
    }

    @Override
    public void onViewPagerList(ArrayList<ViewPagerBean> lPlate) {
        this.banners = lPlate;
        // Only null hides the banner; an empty list still makes it visible.
        if (lPlate != null) {
            bannerLayout.setVisibility(View.VISIBLE);
            bannerLayout.setBeans(banners);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        lv.onRefreshComplete();
    }

    @Override
    public void onMapLoaded(Map<String, String> jMaps) {

    }

    @Override
    public void onDestroy() {       //退出时解绑广播
        // Pairs with the registration in initViews.
        context.unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
