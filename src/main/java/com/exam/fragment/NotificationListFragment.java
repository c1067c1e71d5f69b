/*
 * Shows activity notifications in a pull-to-refresh list, with login, retry, empty and no-network
 * views around it. onResume reads the saved auth token and either shows the login button or
 * requests the first page. loadContent and pull-to-refresh also request page 1, and reaching the
 * last row requests page + 1. Those three requests run 50 ms later and use an ActivityNotifyTask
 * built with 1 for a first page or 2 for a next page. Tapping a row passes its tid to
 * sendActivityAlert.
 */
package com.exam.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.exam.fragment.base.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wj.activity.common.LoginActivity;
import com.wj.adapter.ActivityNotifyAdapter;
import com.wj.appmessage.AppMessage;
import com.wj.bean.ActivityNotifyBean;
import com.wj.interfac.ActivityNotifyListener;
import com.wj.taskload.ActivityNotifyTask;
import com.bramerel.util.NetworkUtil;

import app.net.ApiUrls;
import res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Results come back through onActivityNotifies. loading is set before a refresh or next-page request and cleared
 * only in that callback.
 */
public class NotificationListFragment extends BaseFragment implements ActivityNotifyListener{
    private PullToRefreshListView listView;
    private ActivityNotifyAdapter adapter;
    private List<ActivityNotifyBean> notifications;
    private Button loginButton;
    private RelativeLayout emptyView, noNetView;
    private Button retryButton;
    /**
     * Base endpoint for requests. Most requests append the page number, but the onResume and retry
     * requests use the URL as it stands.
     */
    private String url;
    /**
     * Current page, starting at 1. It is reset to 1 for first-page requests and raised by one just
     * before each next-page request.
     */
    private int page = 1;
    private String selectedTid;
    private SharedPreferences preferences;
    /**
     * Read from preferences on each onResume. It is empty when nothing is stored under the key,
     * and the login button is then shown.
     */
    private String authToken;
    private boolean loading = false;

    @Override
    public void loadContent() {
        // Runs 50 ms later on the list view. It requests page 1 only when the network is up and no
        // request is running. Otherwise it shows the network error and stops the refresh
        // indicator.
        listView.postDelayed(new Runnable() {
            public void run() {
                if (NetworkUtil.isNetworkAvailable(context) && !loading) {
                    loading = true;
                    page = 1;
                    new ActivityNotifyTask(NotificationListFragment.this, 1, getActivity()).execute(url + page);
                } else {
                    showAppMessage(getResources().getString(R.string.network_error), AppMessage.TYPE_ERROR, R.id.message_container);
                    listView.onRefreshComplete();
                }
            }
        }, 50);
    }

    @Override
    public void initViews() {
        url = ApiUrls.eventNoticeUrl;
        notifications = new ArrayList<ActivityNotifyBean>();
    }

    @Override
    public void initData() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions run one ahead of notifications, so position 1 is index 0. The chosen
                // tid is kept in selectedTid and passed to sendActivityAlert.
                ActivityNotifyBean notification = notifications.get(position - 1);
                selectedTid = notification.getTid();
               sendActivityAlert(selectedTid);
            }
        });
        loginButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        // Works like loadContent. After 50 ms it makes a first-page request if the network is up
        // and nothing is loading; otherwise it shows an error message and stops the refresh
        // indicator.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                listView.postDelayed(new Runnable() {
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(context) && !loading) {
                            loading = true;
                            page = 1;
                            new ActivityNotifyTask(NotificationListFragment.this, 1, getActivity())
                                    .execute(url + page);
                        } else {
                            showAppMessage(getResources().getString(R.string.network_error), AppMessage.TYPE_ERROR,
                                    R.id.message_container);
                            listView.onRefreshComplete();
                        }
                    }
                }, 50);
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                listView.postDelayed(new Runnable() {
                    public void run() {
                        if (NetworkUtil.isNetworkAvailable(context) && !loading) {
                            loading = true;
                            // page is raised before the request, so after page 1 the next call
                            // fetches url + 2.
                            page = page + 1;
                            new ActivityNotifyTask(NotificationListFragment.this, 2, getActivity()).execute(url
                                    + page);
                        } else {
                            showAppMessage("世界上最遥远的距离，就是有手机没网络...", AppMessage.TYPE_ERROR, R.id.message_container);
                            listView.onRefreshComplete();
                        }
                    }
                }, 50);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.login_button) {
            Intent intent1 = new Intent(getActivity(), LoginActivity.class);
            intent1.putExtra("changeAccount", "0");
            startActivity(intent1);
        } else if (viewId == R.id.retry_button) {
            // With a stored token, retry hides the login button and, if the network is up,
            // requests url with no page suffix. Without a token it shows the login button.
            if (authToken != null && !authToken.equals("")) {
                loginButton.setVisibility(View.GONE);
                if (NetworkUtil.isNetworkAvailable(context)) {
                    new ActivityNotifyTask(NotificationListFragment.this, 1, getActivity())
                            .execute(url);
                }
            } else {
                loginButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_activity_notify, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is read from the "Http" preferences under ApiUrls.baseUrl + "auth", with an
        // empty string as the default. Every resume therefore re-checks the login state and
        // fetches again when a token exists.
        preferences = getActivity().getSharedPreferences("Http", Context.MODE_PRIVATE);
        authToken = preferences.getString(ApiUrls.baseUrl + "auth", "");
        if (authToken != null && !authToken.equals("")) {
            loginButton.setVisibility(View.GONE);
            if (NetworkUtil.isNetworkAvailable(context)) {
                page = 1;
                new ActivityNotifyTask(NotificationListFragment.this, 1, getActivity())
                        .execute(url);
            } else {
                showEmptyState(listView, noNetView);
            }
        } else {
            loginButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityNotifies(List<ActivityNotifyBean> notifications, int page) {
        // Each result stops the refresh indicator and calls showListState before the data is
        // checked.
        listView.onRefreshComplete();
        showListState(listView, noNetView);
        if (notifications != null &&notifications.size() >0) {
            // A page-1 result clears the stored list, refills it and installs a new adapter. Any
            // other page appends to the same list and refreshes the current adapter. For example,
            // 10 rows followed by a 5-row next page give 15 rows.
            if (1 == page) {
                this.notifications.clear();
                this.notifications.addAll(notifications);
                adapter = new ActivityNotifyAdapter(getActivity());
                listView.setAdapter(adapter);
                adapter.setData(this.notifications);
                adapter.notifyDataSetChanged();
            } else {
                this.notifications.addAll(notifications);
                adapter.setData(this.notifications);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty result on any page makes emptyView visible and sets it as the list's
            // empty view.
            emptyView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        }
        loading=false;
    }

    @Override
    public void setListeners() {
        // All views are found here; initData, onClick and onResume rely on them.
        listView = (PullToRefreshListView) rootView.findViewById(R.id.notify_list_view);
        loginButton = (Button) rootView.findViewById(R.id.login_button);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        noNetView = (RelativeLayout) rootView.findViewById(R.id.no_net_view);
        retryButton = (Button) rootView.findViewById(R.id.retry_button);
    }


}
