/*
 * Shows the user's followed posts in a pull-to-refresh list with paging. initData builds the base
 * URL from the stored uid, and initPage does a first load in mode 0 filtered by a stored dateline.
 * A pull refreshes page 1 in mode 1, and reaching the last row fetches the next page in mode 2.
 * onSubPostsLoaded merges each batch into posts by mode and records fresh timestamps whenever a
 * batch is non-empty.
 */
package com.wj.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bramerel.util.CacheManager;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;
import com.wj.activity.base.BaseActivity;
import com.wj.adapter.SubPostsAdapter;
import com.wj.bean.SubPostsBean;
import com.wj.interfac.SubPostsListener;
import com.wj.taskload.SubPostsListTask;
import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

public class MySubActivity extends BaseActivity implements SubPostsListener {

    private PullToRefreshListView listView;
    private SubPostsAdapter adapter;
    private ImageLoader imageLoader;
    private RelativeLayout emptyView;
    private TextView subTitleView;
    private ImageButton backButton;
    /**
     * Followed-posts URL with the uid appended, using -1 when no uid is stored; query parameters
     * are added after it with an ampersand.
     */
    private String baseUrl;
    /**
     * Last page requested: raised before each next-page request and reset to 1 after a refresh.
     */
    private int page = 1;
    private Handler uiHandler = new Handler();

    private List<SubPostsBean> posts;

    public MySubActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sub);
    }


    @Override
    protected void initPage() {
        if (NetworkUtil.isNetworkAvailable(activityContext)) {
            showWaitDialog();
            // The dateline is read from a key built from the base URL, the stored uid and
            // MyInfosTime, and is empty when that key is missing.
            new SubPostsListTask(this, 0, this).execute(baseUrl + "&dateline="
                    + UserSession.getStringOrDefault(ApiUrls.baseUrl + UserSession.getStringOrDefault(ApiUrls.baseUrl + "uid", "") + "MyInfosTime", ""));
        } else {
            Toast.makeText(this, "网络不给力，请稍后重试!", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void initData() {
        imageLoader = ImageLoader.getInstance();
        posts = new ArrayList<SubPostsBean>();
        adapter = new SubPostsAdapter(this, imageLoader);
        subTitleView.setText("我的关注");

        String uid = UserSession.getStringOrDefault(ApiUrls.baseUrl + "uid", "-1");
        baseUrl = ApiUrls.guanzhuUrl + uid;
    }


    @Override
    public void onSubPostsLoaded(List<SubPostsBean> result, int refreshMode) {
        listView.onRefreshComplete();
        // A null result shows the empty view; an empty list changes nothing except closing the
        // wait dialog.
        if (result == null) {
            listView.setEmptyView(emptyView);
        } else if (result.size() > 0) {
            // Both timestamps are whole seconds, for example 12,345 ms becomes "12".
            CacheManager.getInstance(activityContext).putString(ApiUrls.baseUrl + "appdateline", System.currentTimeMillis() / 1000 + "");
            UserSession.putString(ApiUrls.baseUrl + UserSession.getUserTag() + "MyInfosTime", "" + System.currentTimeMillis() / 1000);
            listView.onRefreshComplete();

            // Mode 2 appends the next page; mode 1 replaces everything and resets page so paging
            // restarts; mode 0 appends and attaches the adapter, which the list does not have
            // until this first load arrives.
            if (2 == refreshMode) {
                posts.addAll(result);
                adapter.setData(posts);
                adapter.notifyDataSetChanged();
            } else if (1 == refreshMode) {
                posts.clear();
                posts.addAll(result);
                page = 1;
                adapter.setData(posts);
                adapter.notifyDataSetChanged();
            } else {
                posts.addAll(result);
                adapter.setData(posts);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        dismissWaitDialog();
    }

    @Override
    public void initViews() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Runs 300 ms later and always asks for page 1 in mode 1; without a network the
                // refresh indicator is stopped so it does not keep spinning.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(activityContext)) {
                            new SubPostsListTask(MySubActivity.this, 1, MySubActivity.this).execute(baseUrl + "&"
                                    + "page=" + 1);
                        } else {
                            listView.onRefreshComplete();
                            Toast.makeText(MySubActivity.this, "网络状态不佳", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 300);
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(activityContext)) {

                            // Raised only when a request is actually sent, so a failed network
                            // check leaves page unchanged; from page 1 this requests page 2.
                            page++;
                            new SubPostsListTask(MySubActivity.this, 2, MySubActivity.this).execute(baseUrl + "&"
                                    + "page=" + page);
                        } else {
                            Toast.makeText(MySubActivity.this, "网络不好", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 300);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void setListeners() {
        listView = (PullToRefreshListView) findViewById(R.id.sub_list);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        backButton = (ImageButton) findViewById(R.id.sub_back);
        // Made visible explicitly here, since this screen relies on it for leaving.
        backButton.setVisibility(View.VISIBLE);
        emptyView = (RelativeLayout) findViewById(R.id.sub_empty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImageLoader.getInstance returns one shared instance, so clearing both caches here also
        // drops images cached for other screens.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }
}
