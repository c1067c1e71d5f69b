/*
 * Shows one forum section as a paged post list with a row of selectable tabs and a header of top
 * posts. initViews reads the launch extras to build requestUrl, and initPage posts that URL plus a
 * page number through PostFormTask together with the shared filterParams map. On success, the JSON
 * reply rebuilds the tab row, refills the top-post header on the first page, and replaces or
 * extends the adapter's data. Pull-to-refresh, reaching the last item, tapping the no-network
 * view, picking a tab and changing a filter all set page and call initPage. The loading flag keeps
 * these triggers from overlapping.
 */
package com.wj.activity.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elvishew.xlog.XLog;
import com.google.android.flexbox.FlexboxLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.TabAdapter;
import com.wj.bean.PostsList;
import com.wj.bean.TitleBean;
import com.wj.bean.TitlelistBean;
import com.wj.customview.AutoScrollPagerLayout;
import com.wj.customview.FilterItemView;
import com.wj.customview.FilterManager;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.PostFormTask;
import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.zf.iosdialog.widget.AlertDialog;
import display.DensityUtil;
import json.JsonUtil;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements FilterManager.FilterListener so that picks made in the filter popups come back
 * through onFilterChanged.
 */
public class ForumSectionActivity extends BaseActivity implements FilterManager.FilterListener {


    /**
     * 分区tab的linerLaylout
     */
    private LinearLayout sectionContainer;

    /**
     * 轮播图布局
     */
    private View pagerView;

    /**
     * 列表头部容器
     */
    private LinearLayout headerContainer;

    /**
     * 自动滚动的pagerLayout
     */
    private AutoScrollPagerLayout autoScrollPager;

    private SharedPreferences prefs;

    /**
     * Built over sectionContainer in initViews; it shows the filter popups and reports the choice
     * to this activity.
     */
    private FilterManager sectionHelper;

    /**
     * Number of the first page; a response for this page replaces the list instead of appending to
     * it.
     */
    private static final int DEFAULT_PAGE_FLAG = 1;

    /**
     * Kept so onFilterChanged can cancel a request that is still running before it starts a
     * filtered one.
     */
    private AsyncTask<String, Void, String> loadTask;
    private PullListView listView;
    private TabAdapter adapter;
    private HorizontalScrollView tabScroll;

    private FlexboxLayout tabContainer;


    /**
     * True while a request is pending; every trigger checks it and returns early so only one
     * request runs at a time.
     */
    private boolean loading;
    /**
     * Whether the last successful page held any posts; reaching the last item only advances the
     * page when this is true.
     */
    private boolean hasMore;
    private int page;
    /**
     * Last page that loaded successfully; the next page is derived from it rather than from page.
     */
    private int loadedPage = DEFAULT_PAGE_FLAG;
    private String fid;
    private String forumName;
    private String fromNewComm;
    private String requestUrl;
    private String status;
    private String message;

    private String optionKey;
    private String optionValue;

    /**
     * Tab entries from the first title list of the latest successful response; selectTab reads the
     * name and value at the tapped position.
     */
    private List<TitleBean> titleBeans;

    /**
     * Position of the highlighted tab; it survives reloads because the tabs are rebuilt from it
     * after every success.
     */
    private int selectedIndex;
    private String myPosts = "";

    private String url = "";
    private int showSearch = 1;
    private String keyWord;
    private String lastQuery;

    private String params;
    /**
     * Filter key mapped to the chosen option index, so a rebuilt filter item can restore its label
     * and popup position.
     */
    private HashMap<String, Integer> selectedPositions;

    /**
     * Name/value pairs sent with every PostFormTask request, filled by tab taps and filter
     * changes.
     */
    private HashMap<String, String> filterParams;
    private Intent intent;

    @Override
    protected void initPage() {

        // Guards against overlapping requests; the flag is set here and is cleared in
        // onLoadComplete, or by a filter change that cancels the request.
        if (loading) {
            return;
        }

        loading = true;

        // Without a network no request is made; onLoadComplete clears the flag and shows the
        // no-network view if the list is empty.
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            loadTask = new PostFormTask(activityContext, filterParams, new BeginSuccessListener() {
                @Override
                public void onBegin() {
                    // Runs onLoadComplete as the request begins, which stops the refresh and
                    // load-more indicators and clears the loading flag.
                    onLoadComplete();
                }

                @Override
                public void onSuccess(String content) {
                    XLog.d("normal数据: " + content);

                    JSONObject jsonObjAll = JsonUtil.parseObject(content);
                    // Kept in fields so getStatus and showMessageDialog can report the last reply
                    // after this callback ends.
                    status = JsonUtil.getString("messageval", jsonObjAll);
                    message = JsonUtil.getString("messagestr", jsonObjAll);

                    if ("success".equals(status)) {
                        List<PostsList> topList = JsonParser2.parseTopPostList(content);
                        List<PostsList> lists = JsonParser2.parsePostList(content);

                        ArrayList<TitlelistBean> tabLists = JsonParser2.parseTitleLists(content);

                        // The tab row is cleared and rebuilt on every successful reply, with the
                        // highlight reapplied from selectedIndex.
                        tabContainer.removeAllViews();

                        if (tabLists != null && tabLists.size() > 0) {

                            tabContainer.setVisibility(View.VISIBLE);
                            titleBeans = tabLists.get(0).getTitleList();

                            if (titleBeans != null && titleBeans.size() > 0) {
                                for (int i = 0; i < titleBeans.size(); i++) {
                                    String title = titleBeans.get(i).getTitle();
                                    // Each tab is 25dp tall with a 10dp bottom margin and a 23%
                                    // flex basis, so four fit on a row (4 × 0.23 = 0.92) and a
                                    // fifth wraps (1.15).
                                    FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(activityContext, 25));
                                    lp.setMargins(0, 0, 0, DensityUtil.dip2px(activityContext, 10));
                                    lp.setFlexBasisPercent(0.23F);

                                    TextView textView = new TextView(activityContext);
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                                    textView.setTextColor(ContextCompat.getColor(activityContext, selectedIndex == i ? R.color.tab_text_selected : R.color.tab_text_normal));
                                    textView.setBackgroundResource(selectedIndex == i ? R.drawable.bg_tab_selected : R.drawable.bg_tab_normal);
                                    textView.setGravity(Gravity.CENTER);

                                    textView.setText(title);
                                    textView.setLayoutParams(lp);
                                    // Final copy of the loop index for the click listener, so each
                                    // tab reports its own position.
                                    final int index = i;
                                    textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            selectTab(index);
                                        }
                                    });

                                    tabContainer.addView(textView);

                                }
                            }
                        } else {
                            tabContainer.setVisibility(View.GONE);
                        }
                        // An empty page sets this to false, which stops later last-item events
                        // from moving to a new page number.
                        hasMore = lists.size() > 0 ? true : false;

                        // The first page replaces the data and rebuilds the top-post header; an
                        // empty first page leaves the header empty.
                        if (page == DEFAULT_PAGE_FLAG) {
                            headerContainer.removeAllViews();
                            if (lists.size() > 0) {
                                for (final PostsList postItem : topList) {
                                    addPostItem(postItem);
                                }
                            }
                            adapter.setData(lists);
                        } else {
                            adapter.addData(lists);
                        }
                        // Only a successful reply moves loadedPage, so a failed page is asked for
                        // again on the next scroll.
                        loadedPage = page;
                    }
                    onLoadComplete();
                }
            }, false).execute(requestUrl + "&page=" + page);

        } else
            {
                onLoadComplete();
            }
    }


    @Override
    public void initData() {
        sectionHelper.setFilterListener(ForumSectionActivity.this);


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag is checked again after the 50 ms delay, because another trigger may
                // have started a load in the meantime.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {
                            return;
                        }

                        if (NetworkUtil.isNetworkAvailable(activityContext)) {
                            page = 1;
                            initPage();
                        } else {
                            // With no network the pull spinner is stopped directly and initPage is
                            // not called.
                            loading = false;
                            listView.onRefreshComplete();
                        }
                    }
                }, 50);
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loading) {
                    return;
                }

                if (hasMore) {
                    // Example: once page 2 has loaded with posts, loadedPage is 2, so page becomes
                    // 3.
                    page = loadedPage + 1;
                }
                // The footer is shown before the request; onLoadComplete hides it again.
                listView.showLoadingMore();

                initPage();
            }
        });

        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    return;
                }
                // Retrying from the no-network view always starts again at the first page.
                page = 1;
                initPage();
            }
        });
    }

    @Override
    public void initViews() {


        page = 1;
        selectedPositions = new HashMap<>();
        filterParams = new HashMap<>();

        sectionHelper = new FilterManager(sectionContainer, activityContext);
        prefs = activityContext.getSharedPreferences("Http", Context.MODE_PRIVATE);
        fid = getIntent().getStringExtra("fid");
        forumName = getIntent().getStringExtra("fName");
        showSearch = getIntent().getIntExtra("showSearch", 1);

        url = getIntent().getStringExtra("url");
        keyWord = getIntent().getStringExtra("keyWord");
        optionKey = getIntent().getStringExtra("optionKey");
        optionValue = getIntent().getStringExtra("optionValue");
        fromNewComm = getIntent().getStringExtra("isFromNewComm");
        myPosts = getIntent().getStringExtra("myPosts");

        // URL precedence: a non-empty "params" extra is appended to the display prefix; otherwise
        // a non-empty "url" extra is used as given; otherwise the forum display URL is joined with
        // fid.
        params = getIntent().getStringExtra("params");
        if (!TextUtils.isEmpty(params)) {
            requestUrl = ApiUrls.forumDisplayPrefix + params;
        } else {
            if (TextUtils.isEmpty(url)) {
                requestUrl = ApiUrls.forumDisplayUrl + fid;
            } else {
                requestUrl = url;
            }
        }

        // Falls back to a fixed title when no forum name was passed.
        if (!TextUtils.isEmpty(forumName)) {
            titleView.setText(forumName);
        } else {
            titleView.setText("帖子");
        }

        adapter = new TabAdapter(activityContext);

        listView.setAdapter(adapter);

    }


    @Override
    public void setListeners() {
        // Looks up the views that initViews and initPage use, so it must run before them or those
        // methods will hit null views.
        initScreenMetrics();
        listView = findViewById(R.id.post_list_view);
        tabScroll = findViewById(R.id.filter_scroll_view);
        sectionContainer = findViewById(R.id.filter_container);

        // The header container is added as a list header view and holds the top-post rows;
        // initPage clears it on every first-page load.
        headerContainer = new LinearLayout(activityContext);
        headerContainer.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        listView.getRefreshableView().addHeaderView(headerContainer);

        pagerView = LayoutInflater.from(activityContext).inflate(
                R.layout.layout_auto_scroll_pager, null);

        autoScrollPager = (AutoScrollPagerLayout) pagerView.findViewById(R.id.auto_scroll_pager);


        tabContainer = findViewById(R.id.tab_flexbox);
    }


    /**
     * Inflates one top-post row showing its subject and appends it to the header; tapping the row
     * opens the post detail by its tid and fid.
     */
    private void addPostItem(final PostsList postsList) {
        View layout = LayoutInflater.from(activityContext).inflate(
                R.layout.item_top_post, null);

        TextView titleTv = (TextView) layout.findViewById(R.id.tv_top_post_title);
        titleTv.setText(postsList.getSubject());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetailByIdAndFid(postsList.getTid(), postsList.getFid());
            }
        });
        headerContainer.addView(layout);
    }



    /**
     * Builds one FilterItemView per title list, each given an equal share of screenWidth; for
     * example, 1080px with 3 lists gives 360px each. A list whose key already has a stored pick
     * shows that option's title and opens its popup at that index; otherwise the popup opens at 0.
     */
    private void buildSections(ArrayList<TitlelistBean> filterLists) {
        sectionContainer.removeAllViews();

        for (int i = 0; i < filterLists.size(); i++) {
            int totalWidthPx = screenWidth;
            int itemWidth = totalWidthPx / filterLists.size();
            TitlelistBean bean = filterLists.get(i);
            final FilterItemView itemView = new FilterItemView(activityContext, itemWidth, bean);
            final ArrayList<TitleBean> titles = bean.getTitleList();
            // The filter key is the name of the list's first entry, so every list must hold at
            // least one entry.
            final String key = bean.getTitleList().get(0).getName();
            boolean hasSelection = selectedPositions.containsKey(key);
            if (hasSelection) {
                itemView.setTitle(titles.get(selectedPositions.get(key)).getTitle());
            }
            itemView.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasSelection) {
                        sectionHelper.showFilterPopup(itemView, titles, selectedPositions.get(key));
                    } else {
                        sectionHelper.showFilterPopup(itemView, titles, 0);
                    }
                }
            });
            sectionContainer.addView(itemView.getView());
        }

        // With no filter lists, the whole filter scroll row is hidden.
        if (filterLists.size() == 0) {
            tabScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Stops both list indicators and the wait dialog. Only when the adapter is empty does it pick
     * between the empty view and the no-network view. The loading flag is cleared last, which lets
     * new requests start.
     */
    private void onLoadComplete() {
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        dismissWaitDialog();
        if (adapter.getCount() == 0) {
            if (NetworkUtil.isNetworkAvailable(activityContext)) {
                listView.showEmptyView();
            } else {
                listView.showNoNetView();
            }
        }
        loading = false;
    }

    @Override
    public void onFilterChanged(String title, FilterItemView sectionView, int selectIndex) {
        // Stores the chosen index for the popup and the chosen title text as the request value
        // under the filter's key.
        String key = sectionView.getFilterKey();
        selectedPositions.put(key, selectIndex);
        filterParams.put(key, title);
        // The pending request is cancelled first so it cannot write its older data into the list
        // after the filtered reload starts.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // Cleared by hand because initPage would otherwise return early while the cancelled
        // request still holds the flag.
        loading = false;
        page = 1;
        showWaitDialog();
        initPage();
    }

    public String getStatus() {
        return status;
    }


    /**
     * Ignored while a load runs. Otherwise it restyles every tab, stores the tab's name/value pair
     * in filterParams and reloads from page 1. A tab with an empty name still changes the
     * highlight and reloads, but adds no parameter.
     */
    public void selectTab(int index) {
        if (loading) {
            return;
        }

        selectedIndex = index;

        if (tabContainer != null) {
            int childCount = tabContainer.getChildCount();
            for (int j = 0; j < childCount; j++) {
                // The cast holds because the tab container only receives the TextViews that
                // initPage adds.
                TextView v = (TextView) tabContainer.getChildAt(j);

                v.setBackgroundResource(selectedIndex == j ? R.drawable.bg_tab_selected : R.drawable.bg_tab_normal);
                v.setTextColor(ContextCompat.getColor(activityContext, selectedIndex == j ? R.color.tab_text_selected : R.color.tab_text_unselected));
            }

            if (titleBeans != null && titleBeans.size() > 0) {
                String key = titleBeans.get(index).getName();
                String value = titleBeans.get(index).getValue();
                if (!TextUtils.isEmpty(key)) {
                    filterParams.put(key, value);

                }
                page = 1;
                showWaitDialog();
                initPage();

            }
        }
    }

    /**
     * Shows the "messagestr" text from the last reply that was parsed.
     */
    public void showMessageDialog() {
        new AlertDialog(activityContext).builder().setMsg(message).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title bar is set up here with an empty title; initViews later puts in the forum name
        // or the fallback.
        setTitleBarSimple(true, "", false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_section);


    }
}
