/*
 * Shows the signed-in user's replies in a pull-to-refresh list and opens the selected reply in
 * WebDetailActivity. initPage starts a MyReplyTask with load type 0 for page 1. Pulling down
 * starts type 1 for page 1, and reaching the last item starts type 2 for the next page. Every
 * result comes back through onMyReplies, which branches on that type. The replies list is shared
 * by the item-click handler and the adapter, and the page counter links one load-more request to
 * the next.
 */
package com.wj.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import res.R;
import app.net.ApiUrls;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.adapter.MyReplyAdapter;
import com.wj.appmessage.AppMessage;
import com.wj.bean.MyReplyBean;
import com.wj.interfac.MyReplyListener;
import com.wj.taskload.MyReplyTask;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MyReplyActivity extends BaseActivity implements MyReplyListener,
        View.OnClickListener {
    private PullToRefreshListView listView;
    private ImageButton backButton;
    private View footerView;
    /**
     * Stays true until the footer view has been added once, so at most one footer is attached
     * however many pages arrive.
     */
    private boolean footerPending = true;
    /**
     * Incremented before each load-more request, so the first load-more asks for page 2.
     * Pull-to-refresh always requests page 1 and resets this field to 1 when its result arrives.
     */
    private int page = 1; // 当前获取数据的页数
    /**
     * Backing list handed to the adapter on each load; item clicks index into it, so it must match
     * what the list shows.
     */
    private List<MyReplyBean> replies;
    private MyReplyAdapter adapter;
    /**
     * Read in initViews, empty when nothing is stored, and appended to every request URL.
     */
    private String uid;
    /**
     * Blocks opening several detail pages from quick repeated taps; it is cleared on the first
     * click and set again in onResume.
     */
    private boolean itemClickEnabled = true;
    private RelativeLayout emptyView, noNetworkView;
    private Button reloadButton;
    /**
     * Main-thread Handler that delays both list gestures by 300 ms before a request starts.
     */
    private Handler handler7 = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reply);
    }

    @Override
    public void setListeners() {
        // Only looks up views; initData attaches listeners to these fields, so this lookup has to
        // run first.
        listView = (PullToRefreshListView) findViewById(R.id.lv_reply_mine);
        backButton = (ImageButton) findViewById(R.id.ib_back_reply_mine);
        emptyView = (RelativeLayout) findViewById(R.id.rl_reply_mine_empty);
        noNetworkView = (RelativeLayout) findViewById(R.id.rl_no_network);
        reloadButton = (Button) findViewById(R.id.btn_reload);
    }

    @Override
    public void initViews() {
        uid = UserSession.getString(ApiUrls.baseUrl + "uid", "");
        replies = new ArrayList<MyReplyBean>();
        adapter = new MyReplyAdapter(this);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of the replies index, so position 1 opens
                // replies.get(0). The size check skips rows past the data: with 12 replies,
                // position 13 gives 12, which is not below 12.
                if (itemClickEnabled && position - 1 < replies.size()) {
                    itemClickEnabled = false;
                    MyReplyBean reply = replies.get(position - 1);
                    Intent intent = new Intent(MyReplyActivity.this,
                            WebDetailActivity.class);
                    intent.putExtra("tid", reply.getTid());
                    intent.putExtra("pid", reply.getPid());
                    startActivity(intent);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                handler7.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The network check runs inside the delayed task, so it reflects
                        // connectivity 300 ms after the pull.
                        if (NetworkUtil.isConnected(activityContext)) {
                            new MyReplyTask(
                                    MyReplyActivity.this,
                                    MyReplyActivity.this, 1)
                                    .execute(ApiUrls.myPostUrl + uid
                                            + ApiUrls.pageParam + "1");
                        } else {
                            // No task will report back here, so the pull indicator is stopped
                            // directly.
                            listView.onRefreshComplete();
                            showAppMessage(
                                    getResources().getString(
                                            R.string.network_error),
                                    AppMessage.STYLE_ERROR,
                                    R.id.app_message_container);
                        }

                    }
                }, 300);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 上拉加载更多
                handler7.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkUtil.isConnected(activityContext)) {
                            // ++page advances the counter before the URL is built, so after the
                            // initial load the first request asks for page 2 and the next one for
                            // page 3.
                            new MyReplyTask(
                                    MyReplyActivity.this,
                                    MyReplyActivity.this, 2)
                                    .execute(ApiUrls.myPostUrl + uid
                                            + ApiUrls.pageParam + (++page));
                        } else {
                            Toast.makeText(MyReplyActivity.this, "网络不好",
                                    Toast.LENGTH_SHORT).show();
                            // Stops the loading indicator because no task was started.
                            listView.onRefreshComplete();
                        }
                    }
                }, 300);
            }
        });
    }

    @Override
    protected void initPage() {
        if (NetworkUtil.isConnected(activityContext)) {
            showWaitDialog();
            // Load type 0 marks the first load; onMyReplies uses it to attach the adapter to the
            // list.
            new MyReplyTask(this, this, 0).execute(ApiUrls.myPostUrl
                    + uid + ApiUrls.pageParam + "1");
        } else {
            // When offline, the no-network view is shown instead of the list, and its reload
            // button calls initPage again.
            showEmptyView(listView, noNetworkView);
        }
    }

    @Override
    public void onMyReplies(List<MyReplyBean> data, int loadType) {
        // Every load type ends here, so the wait dialog and refresh indicator are cleared before
        // the data is examined.
        dismissWaitDialog();
        listView.onRefreshComplete();
        hideEmptyView(listView, noNetworkView);
        if (null != data && data.size() > 0) {
            if (data.size() > 0) {
                // The footer is added only when one page holds more than 10 items: 11 items add
                // it, and 10 do not.
                if (footerPending && data.size() > 10) {
                    footerView = LayoutInflater.from(this).inflate(
                            R.layout.list_footer, null);
                    listView.getRefreshableView().addFooterView(footerView);
                    footerPending = false;
                }
                if (loadType == 2) { // 上拉加载更多
                    replies.addAll(data);
                    adapter.setData(this, replies);
                    adapter.notifyDataSetChanged();
                } else if (loadType == 1) { // 下拉刷新
                    // The replies list is replaced by the fresh page, which goes to the adapter.
                    page = 1;
                    replies.clear();
                    replies.addAll(data);
                    adapter.setData(this, replies);
                    adapter.notifyDataSetChanged();
                } else { // 最初的加载
                    replies.addAll(data);
                    adapter.setData(this, replies);
                    // Only the first load sets the adapter on the list; later loads just notify it
                    // of the changed list.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            // A null or empty result of any load type sets the empty view and removes the footer
            // if one was added.
            listView.setEmptyView(emptyView);
            if (footerView != null) {
                listView.getRefreshableView().removeFooterView(footerView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back_reply_mine) {
            // 返回
            finish();
        } else if (id == R.id.btn_reload) {
            // 重新加载数据
            initPage();
        }
    }

    @Override
    protected void onResume() {
        // Re-enabled when the user returns from the detail page, so another reply can be opened.
        itemClickEnabled = true;
        super.onResume();
    }
}
