package com.exam.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvishew.xlog.XLog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.wj.adapter.InfosAdapter;
import com.wj.bean.AreaBean;
import com.wj.bean.InfosBean;
import com.exam.fragment.base.BaseFragment;
import com.wj.interfac.InfosListener;
import com.wj.service.NoticeService;
import com.wj.taskload.MessageListTask;
import com.bramerel.util.CacheManager;
import com.bramerel.util.DateUtil;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.net.ApiUrls;
import event.AccountChangeEvent;
import event.InfosCheckEvent;
import res.R;

/**
 * @ClassName: InfosFragment.java
 * @Description: 通知列表界面
 */

public class InfosFragment extends BaseFragment implements InfosListener {

    /**
     * The adapter is given this same list object. Loads clear and refill it in place rather than
     * replacing it.
     */
    private List<InfosBean> infos = new ArrayList<>();
    /**
     * Static, so it refers to the list view of the most recently set up instance. loadContent
     * reads it through the class name.
     */
    public static PullToRefreshListView infosList;
    private InfosAdapter infosAdapter;
    private ImageLoader imageLoader;
    private LinearLayout backLayout;
    private RelativeLayout loadingLayout, emptyView;
    private Button refreshButton;
    private CacheManager prefs;
    private SharedPreferences sharedPrefs;
    private RelativeLayout rootLayout;
    private TextView titleText;

    /**
     * Listens for "action_check_notice". A broadcast without the "newYearUi" extra counts as false
     * and restores the normal theme.
     */
    private BroadcastReceiver newYearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNewYearMode = intent.getBooleanExtra("newYearUi", false);
            applyTheme(isNewYearMode);
        }
    };

    /**
     * Requires rootLayout and titleText from setListeners. Calling it earlier dereferences null
     * fields.
     */
    private void applyTheme(boolean newYear) {
        if (newYear) {
            rootLayout.setBackgroundColor(context.getResources().getColor(R.color.newYearBackground));
            titleText.setTextColor(context.getResources().getColor(R.color.newYearTitle));
        } else {
            // 恢复原有背景
            rootLayout.setBackgroundResource(R.drawable.infosTitleBackground);
            // 标题恢复原色
            titleText.setTextColor(context.getResources().getColor(R.color.defaultTitle));
        }
    }

    /**
     * Codes: 0 shows the empty view after a null result; 2 is sent by pull-to-refresh while
     * offline; 3 reloads only if the network is up; 4 rebinds the adapter to infos. Case 4 falls
     * through into default, which only breaks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    emptyView.setVisibility(View.VISIBLE);
                    infosList.onRefreshComplete();
                    infosAdapter.notifyDataSetChanged();
                    infosList.setEmptyView(emptyView);
                    break;
                case 2:
                    infosList.onRefreshComplete();
                    break;
                case 3:
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        AsyncTask<String, Void, String> tk = new MessageListTask(
                                InfosFragment.this, 0, getActivity());
                        // Each key is baseUrl plus the stored uid plus a suffix. A missing uid or
                        // time yields "", so the query parameter is sent empty.
                        tk.execute(ApiUrls.messageUrl + "&dateline="
                                + sharedPrefs.getString(ApiUrls.baseUrl + sharedPrefs.getString(ApiUrls.baseUrl + "uid", "") + "MyInfosTime", "")
                                + "&appdateline="
                                + sharedPrefs.getString(ApiUrls.baseUrl + sharedPrefs.getString(ApiUrls.baseUrl + "uid", "") + "MyAppTeams", ""));

                    }
                    break;

                case 4:
                    infosAdapter.setData(infos, getActivity(), imageLoader,
                            ImageOptionsUtil.getOptions(getActivity()));
                    infosList.setAdapter(infosAdapter);
                    infosAdapter.notifyDataSetChanged();

                default:
                    break;
            }
        }
    };

    /**
     * Reloads the infos when the last refresh is older than 60 time units.
     */

    private void checkInfoTimeout() {
        // With no saved time the fallback is now, so the difference is about zero and no reload
        // follows. Both dates use the same "dd/MM/yyyy hh:mm:ss" pattern so they parse alike.
        Date beginTime = DateUtil2.parseDate(sharedPrefs.getString(ApiUrls.baseUrl + "MyInfoTime", DateUtil2.formatNow("dd/MM/yyyy hh:mm:ss")), "dd/MM/yyyy hh:mm:ss");
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");

        try {
            Date endTime = simpleDate.parse(DateUtil2.formatNow("dd/MM/yyyy hh:mm:ss"));
            long timeOut = DateUtil2.diffSeconds(beginTime, endTime);

            // Strictly greater than 60: a difference of 61 reloads, 60 does not.
            if (timeOut > 60) {
                // The time is stamped before the reload is posted. Showing the fragment again
                // within the window does not start a second load, even if this one fails.
                saveInfoTime();
                handler.sendEmptyMessage(3);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save last refresh time from Infos.
     */

    private void saveInfoTime() {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(ApiUrls.baseUrl + "MyInfoTime", DateUtil2.formatNow("dd/MM/yyyy hh:mm:ss"));// 每次刷新将当前时间设置为目前时间
        // commit writes synchronously, so a checkInfoTimeout right after sees the new value.
        editor.commit();
    }


    /**
     * @Description: Initialize adapter, image loader and preferences.
     */

    @Override
    public void initViews() {

        sharedPrefs = getActivity().getSharedPreferences("Http", Context.MODE_PRIVATE);
        infosAdapter = new InfosAdapter(getActivity());
        imageLoader = ImageLoader.getInstance();
        // Because of this stamp, becoming visible within the first 60 does not reload again.
        saveInfoTime(); // 首次加载时，将时间设置为当前时间
        showLoading();// 显示加载框
    }

    @Override
    protected void onAreaPicked(AreaBean bean) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            loadInfos();
        }
        super.onAreaPicked(bean);
    }

    /**
     * @Description: Second loading.
     */

    @Override
    public void loadContent() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            loadInfos();

        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            // Offline on first load: the loading layout is made visible and then handed to the
            // empty-state helper.
            showEmptyState(InfosFragment.infosList, loadingLayout);
        }
    };


    /**
     * @Description: Set component event listener.
     */

    @Override
    public void initData() {
        backLayout.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        /**
         * 设置下拉刷新
         */
        infosList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    // Posts code 2 after 2 ms instead of acting inside the refresh callback
                    // itself.
                    handler.sendEmptyMessageDelayed(2, 2);
                    showPopupTip(rootLayout, R.layout.popupNetworkTip,
                            2000);
                } else {
                    // Stamping before loading keeps a quick hide and show from triggering
                    // checkInfoTimeout's reload as well.
                    saveInfoTime();
                    loadInfos();
                }
            }
        });

        // Pauses image loading during touch scrolling but not during flings (pauseOnScroll true,
        // pauseOnFling false).
        infosList.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, false));


    }

    /**
     * 统计未读数量，为零时清除未读提示
     */
    @Subscribe
    public void checkInfos(InfosCheckEvent event) {
        // Sums getNum over all system entries except "subscribe". The "announce" entry adds 1 more
        // when the last and saved announce ids differ. Empty ids both become "0" and count as
        // equal. Example: nums "2" and "0" with differing ids give 3. getNum must be a decimal
        // string or parseInt throws.
        XLog.d("轮询中: CheckInfos");
        if (event.shouldCheck()) {
            int checkInfosNum = 0;

            String saveLastAnnId = prefs.get(ApiUrls.baseUrl + "save_lastAnnounceId");
            String lastAnnId = prefs.get(ApiUrls.baseUrl + "lastAnnounceId");

            saveLastAnnId = TextUtils.isEmpty(saveLastAnnId) ? "0" : saveLastAnnId;
            lastAnnId = TextUtils.isEmpty(lastAnnId) ? "0" : lastAnnId;
            XLog.d(saveLastAnnId + "刷新后的" + lastAnnId);

            List<InfosBean> system = infosAdapter.getSystem();
            for (int i = 0; i < system.size(); i++) {
                InfosBean infosBean = system.get(i);
                String infoType = infosBean.getType();
                if (!infoType.equals("subscribe")) {
                    checkInfosNum += Integer.parseInt(infosBean.getNum());
                }
                if (infoType.equals("announce")) {
                    if (!lastAnnId.equals(saveLastAnnId)) {
                        checkInfosNum++;
                    }
                    infosAdapter.notifyDataSetChanged();
                }
            }
            XLog.d("checkInfosnum: " + checkInfosNum);
            // Only a total of exactly zero resets the count and notifies. Any other total leaves
            // both untouched.
            if (checkInfosNum == 0) {
                NoticeService.setMessageCount(0);
                if (unreadListener != null) {
                    unreadListener.onUnreadCleared();
                }
            }
        }
    }


    @Override
    public void onInfosLoaded(List<InfosBean> ifs, int mode) {
        // Reset before the attached check, so it happens even when the result arrives after
        // detaching.
        NoticeService.setMessageCount(0);
        XLog.d("轮询中: MessageFragment");
        if (!attached) {
            return;
        }
        dismissLoadingDialog();
        showListState(infosList, loadingLayout);

        // A null list shows the empty view 300 ms later via code 0. An empty non-null list is
        // bound as an empty adapter instead.
        if (ifs == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 300);
        } else {
            infosList.onRefreshComplete();
            infos.clear();
            infos.addAll(ifs);
            infosAdapter.setData(infos, getActivity(), imageLoader,
                    ImageOptionsUtil.getOptions(getActivity()));
            infosList.setAdapter(infosAdapter);
            infosAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Load infos content.
     */

    public void loadInfos() {
        // Builds the same keys as handler case 3, but reads them through UserSession.
        String dateline = UserSession.getString(ApiUrls.baseUrl + UserSession.getUid() + "MyInfosTime");
        String appdateline = UserSession.getString(ApiUrls.baseUrl + UserSession.getUid() + "MyAppTeams");
        AsyncTask<String, Void, String> task = new MessageListTask(
                InfosFragment.this, 0, getActivity());
        task.execute(ApiUrls.messageUrl + "&dateline=" + dateline + "&appdateline=" + appdateline);

    }

    /**
     * Optional. When null, clearing unread counts notifies nobody.
     */
    private UnreadListener unreadListener;

    public interface UnreadListener {
        void onUnreadCleared();
    }


    public void setUnreadListener(UnreadListener listener) {
        this.unreadListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonInfosRefresh) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                saveInfoTime();
                loadInfos();
            }
        } else if (id == R.id.layoutBack) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        EventBus.getDefault().register(this);

        // A null parent means layout params on the root tag of the layout are not applied.
        rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragmentInfos, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        imageLoader.clearMemoryCache();
        // Drops pending messages, including the delayed code 0, so none touch views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        EventBus.getDefault().unregister(this);

        // Pairs with the registration in setListeners.
        context.unregisterReceiver(newYearReceiver);

        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fires only on show/hide changes, not on the first add, so the initial load comes from
        // loadContent.
        if (!hidden) {// fragment可见
            checkInfoTimeout();
        }


    }

    @Subscribe
    public void refreashUser(AccountChangeEvent event) {
        if (event.shouldRefresh()) {
            // execute returns at once and results arrive later on the main thread. Clearing after
            // the call still happens before the new items are added.
            loadInfos();
            infos.clear();
        }
    }

    @Override
    public void setListeners() {
        prefs = CacheManager.getInstance(context);
        backLayout = (LinearLayout) rootView
                .findViewById(R.id.layoutBack);
        infosList = (PullToRefreshListView) rootView
                .findViewById(R.id.listInfos);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.layoutInfosTitleBar);
        loadingLayout = (RelativeLayout) rootView
                .findViewById(R.id.layoutInfosLoading);
        refreshButton = (Button) rootView.findViewById(R.id.buttonInfosRefresh);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.layoutInfosEmpty);
        titleText = (TextView) rootView.findViewById(R.id.textInfosTitle);

        // 动态注册广播
        IntentFilter filter = new IntentFilter("action_check_notice");

        // Android 13+ 必须指定导出标志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(newYearReceiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(newYearReceiver, filter);
        }

        // 初始化时检查一次
        applyTheme(DateUtil.isNewYearMode());


    };

}
