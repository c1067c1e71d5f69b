/*
 * Lists one state of the user's orders page by page. newInstance stores the state, and loadContent
 * fetches orderUrl with state and page appended. showOrders first reports the account balance to
 * the callback, then parses the reply into the orders list and passes it to the adapter.
 * Pull-to-refresh, the no-network view and outside callers of refresh start again at page 1, and
 * the end of the list asks for the next page. A tap sends the tapped OrderBean to
 * OrderDetailActivity, and the loading flag keeps fetches from overlapping.
 */
package com.exam.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bramerel.util.JsonParser2;
import com.bramerel.util.NetworkUtil;
import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.wj.activity.user.OrderDetailActivity;
import com.wj.adapter.OrderAdapter;
import com.wj.bean.OrderBean;
import com.wj.customview.PullListView;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.UrlFetchTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;
import json.JsonUtil;
import res.R;

/**
 * One tab of the user's orders: state 0 the orders waiting for payment, 1 the paid ones
 * (orderUrl&state=&page=), a page at a time, with pull-to-refresh and the next page at the end.
 * The reply also carries the account balance, which goes to the BalanceCallback. A tap opens the
 * order.
 */
public class OrderFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    public interface BalanceCallback {
        void onSuccess(String balance);
    }

    private static final int FIRST_PAGE = 1;

    private PullListView listView;
    private OrderAdapter adapter;
    /**
     * Owned here: showOrders clears it for page 1, appends to it for later pages and passes it to
     * the adapter after each reply.
     */
    private final List<OrderBean> orders = new ArrayList<>();
    private BalanceCallback balanceCallback;
    /**
     * Read from the arguments, 0 when there are none; it is sent in the state parameter and also
     * passed to the adapter.
     */
    private int state;
    private int page;
    private boolean hasMore;
    private boolean loading;

    public static OrderFragment newInstance(int state) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    public void setBalanceCallback(BalanceCallback callback) {
        this.balanceCallback = callback;
    }

    /**
     * Loads the first page again.
     */
    public void refresh() {
        // Public entry for the host; it may run before the views exist, which is why loadContent
        // checks listView.
        page = FIRST_PAGE;
        loadContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setListeners() {
        listView = (PullListView) rootView.findViewById(R.id.order_list_view);
    }

    @Override
    public void initViews() {
        state = getArguments() != null ? getArguments().getInt("state") : 0;
        page = FIRST_PAGE;
        adapter = new OrderAdapter(context, orders, state);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        listView.setOnRefreshListener(this);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnNoNetViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof OrderBean) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderBean", (OrderBean) item);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void loadContent() {
        // listView is null until setListeners has run, for example when refresh is called early;
        // nothing is fetched then.
        if (loading || listView == null) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(context)) {
            hasMore = false;
            finishLoading();
            return;
        }
        loading = true;
        new UrlFetchTask(context, new BeginSuccessListener() {
            @Override
            public void onBegin() {
                hasMore = false;
                if (attached) {
                    finishLoading();
                }
            }

            @Override
            public void onSuccess(String result) {
                if (!attached) {
                    return;
                }
                showOrders(result);
                finishLoading();
            }
        }).execute(ApiUrls.orderUrl + "&state=" + state + "&page=" + page);
    }

    /**
     * Reads Variables.list (orders with the keys of a single order) and Variables.account.
     */
    private void showOrders(String result) {
        JSONObject root = JsonUtil.parseObject(result);
        // The balance is reported only when the reply has an account key, and before the list is
        // read, so it arrives even for an empty page.
        if (balanceCallback != null && root.has("account")) {
            balanceCallback.onSuccess(JsonUtil.getString("account", root));
        }
        JSONArray list = JsonUtil.getArray("list", root);
        // Page 1 replaces the rows; later pages append to what is already there.
        if (page == FIRST_PAGE) {
            orders.clear();
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // Entries that are not objects are skipped, but they still count toward hasMore below.
            if (item == null) {
                continue;
            }
            OrderBean bean = JsonParser2.parseOrderItem(item);
            // Every order also carries the account balance from the same reply.
            bean.setAccount(JsonUtil.getString("account", root));
            orders.add(bean);
        }
        hasMore = list.length() > 0;
        adapter.setOrderList(orders);
    }

    private void finishLoading() {
        // Tells the list whether it has no rows, then frees loadContent for the next fetch.
        listView.finishLoading(adapter.getCount() == 0);
        loading = false;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        if (loading) {
            listView.onRefreshComplete();
            return;
        }
        refresh();
    }

    @Override
    public void onLastItemVisible() {
        if (loading) {
            return;
        }
        // The page moves on only after a reply with items; otherwise the same page is asked for
        // again.
        if (hasMore) {
            page++;
        }
        listView.showLoadingMore();
        loadContent();
    }

    @Override
    public void onClick(View v) {
    }
}
