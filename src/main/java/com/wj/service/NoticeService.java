/*
 * Polls a notice-check endpoint every 30 seconds while a user is logged in and sends four unread
 * counts as app broadcasts: activity, new activity, private message and today's new posts.
 * onStartCommand arms a full send and starts the timer. Each TimerTask run fetches the counts into
 * the shared static fields, then sendPendingBroadcasts emits them. A NoticeReceiver pauses polling
 * on screen off, resumes it on screen on, rebroadcasts on request and stops the service on logout.
 * CacheManager prefs, keyed with ApiUrls.baseUrl as prefix, hold the date-line cursors and the
 * announcement ids.
 */
package com.wj.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.wj.app.AppApplication;
import com.wj.bean.NoticeBean;
import com.bramerel.util.CacheManager;
import com.bramerel.util.DateUtil2;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;
import json.JsonUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeService extends Service {

    public static final int MODE_IDLE = 0;
    public static final int MODE_ACTIVE = 1;

    private TimerTask pollTask;

    /**
     * The four counts are static, so the static getters and setters share them with other code and
     * they outlive one service instance within the process; the timer thread writes them and the
     * receiver reads them.
     */
    private static int activityCount;  //活动
    private static int newActivityCount;  //新活动
    private static int messageCount; //私信
    private static int todayNewsCount;//今日新帖

    private Timer pollTimer;

    private NoticeReceiver receiver;

    /**
     * Compared on each poll with savedAnnounceId; a different, non-empty value adds one to
     * messageCount.
     */
    private String announceId;//公告最新id,当id变化时提醒新公告

    private String savedAnnounceId;//缓存的公告最新id，当id变化时提醒新公告

    /**
     * Reused across polls; only its result string is set here.
     */
    private NoticeBean noticeBean; //轮询结果


    private CacheManager prefs;

    /**
     * Poll time in whole seconds as a string, e.g. 5,250 ms gives "5"; it stands in for any stored
     * date line that is empty.
     */
    private String currentTime;

    /**
     * 是否需要发送所有广播
     */
    private boolean pendingFullSend;

    /**
     * 完成后是否停止服务
     */
    private boolean stopSelfOnDone;

    public static void setActivityCount(int count) {
        activityCount = count;
    }

    public static void setMessageCount(int count) {
        messageCount = count;
    }

    public static void setNewActivityCount(int count) {
        newActivityCount = count;
    }

    public static void setTodayNewsCount(int count) {
        todayNewsCount = count;
    }


    /**
     * 发送今日新帖广播
     */
    private void sendTodayNewsBroadcast() {
        // setPackage limits delivery to receivers in this app's package.
        Intent intent = new Intent(
                "action_notice_todaynews");
        intent.setPackage(AppApplication.appContext.getPackageName());
        intent.putExtra("todaynews", todayNewsCount);
        this.sendBroadcast(intent);
    }


    /**
     * 发送活动广播
     */
    private void sendActivityBroadcast() {
        Intent intent = new Intent(
                "action_notice_activity");
        intent.putExtra("activity", activityCount);
        sendBroadcast(intent);
    }


    /**
     * 发送新活动广播
     */
    private void sendNewActivityBroadcast() {
        Intent intent = new Intent(
                "action_notice_newactivity");
        intent.setPackage(AppApplication.appContext.getPackageName());
        intent.putExtra("newactivity", newActivityCount);
        sendBroadcast(intent);
    }


    /**
     * 发送私信广播
     */
    private void sendMessageBroadcast() {
        XLog.d("轮询中: sendMessageBroadcast==" + messageCount);

        Intent intent = new Intent(
                "action_notice_message");
        intent.setPackage(AppApplication.appContext.getPackageName());
        intent.putExtra("message", messageCount);

        this.sendBroadcast(intent);
    }


    /**
     * 后台轮询
     */
    private void startPolling() {

        // Task and timer are created lazily and separately; a non-null pollTimer means polling is
        // already running, so a second onStartCommand or a screen-on event doesn't schedule a
        // second task.
        if (pollTask == null) {
            pollTask = new TimerTask() {

                @Override
                public void run() {

                    /**网络连接异常,不执行**/
                    if (!NetworkUtil.isConnected(getApplicationContext())) {
                        // A skipped tick sends no broadcasts and leaves the counts unchanged.
                        return;
                    }

                    currentTime = DateUtil2.getCurrentTimeMillis() / 1000 + "";

                    String appDateline = prefs.getString(ApiUrls.baseUrl + "appdateline");//用户轮询更新时间
                    String activityDateline = prefs.getString(ApiUrls.baseUrl + "activitydateline");//活动轮询更新时间

                    /**比较保存的最新公告id和当前轮询公告id,变不同了就提醒新公告**/
                    savedAnnounceId = prefs.getString(ApiUrls.baseUrl + "save_lastAnnounceId");
                    // Seeds the saved id with "0" on first run so the comparison below has a
                    // value; this task writes the saved key only here, while the polled id goes to
                    // the separate "lastAnnounceId" key.
                    if (TextUtils.isEmpty(savedAnnounceId)) {
                        savedAnnounceId = 0 + "";
                        prefs.putString(ApiUrls.baseUrl + "save_lastAnnounceId", savedAnnounceId);
                    }

                    // Example: with no stored app date line and an activity date line of "120",
                    // the query ends "&appdateline=<currentTime>&activitydateline=120".
                    StringBuilder sb = new StringBuilder();
                    /**更新时间为空时，使用当前时间**/
                    sb.append(ApiUrls.baseUrl + ApiUrls.checkNoticesPath).
                            append("&appdateline=").
                            append(TextUtils.isEmpty(appDateline) ? currentTime : appDateline).
                            append("&activitydateline=").
                            append(TextUtils.isEmpty(activityDateline) ? currentTime : activityDateline);
                    String url = sb.toString();
                    String noticeStr = HttpUtil.getWithCookie(url, getApplicationContext());
                    XLog.d("noticeStr: " + noticeStr);
                    // An empty response skips parsing but still reaches the broadcasts below.
                    if (!TextUtils.isEmpty(noticeStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(noticeStr);
                            jsonObject = JsonUtil.getJSONObject("Variables", jsonObject);
                            jsonObject = JsonUtil.getJSONObject("datas", jsonObject);
                            noticeBean.setResult(JsonUtil.getString("result", jsonObject));
                            // result must parse as a positive integer: "2" reads the notices, "0"
                            // or "" leaves the counts as they were, and a non-numeric value throws
                            // NumberFormatException, which is caught below.
                            if (!noticeBean.getResult().isEmpty() && Integer.parseInt(noticeBean.getResult()) > 0) {
                                String notices = JsonUtil.getString("notices", jsonObject);
                                if (!TextUtils.isEmpty(notices)) {
                                    jsonObject = new JSONObject(notices);
                                    // All four counts are replaced, not added to, on each poll
                                    // that reaches this point.
                                    newActivityCount = JsonUtil.getInt("newactivity", jsonObject);
                                    activityCount = JsonUtil.getInt("activity", jsonObject);
                                    messageCount = JsonUtil.getInt("message", jsonObject);
                                    todayNewsCount = JsonUtil.getInt("todaynews", jsonObject);
                                    announceId = JsonUtil.getString("lastAnnounceId", jsonObject);
                                    XLog.d(savedAnnounceId + "==轮询公告id==" + announceId);
                                    /**保存最新公告id，配合savedAnnounceId用**/
                                    prefs.putString(ApiUrls.baseUrl + "lastAnnounceId", announceId);
                                    // Example: saved id "0", polled id "15" and message 3 give
                                    // messageCount 4; the extra one is added again on every poll
                                    // while the two ids differ.
                                    if (!TextUtils.isEmpty(announceId) && !announceId.equals(savedAnnounceId)) {
                                        messageCount++;//计数加1
                                    }

                                    XLog.d("轮询公告: " + messageCount);
                                }
                            }

                        } catch (JSONException | NumberFormatException e) {
                        }
                    }
                    // Runs after every connected tick, even when parsing failed, so receivers get
                    // the last known counts.
                    sendPendingBroadcasts();

                    // With stopSelfOnDone, which defaults to true, the service stops at the first
                    // tick that finds any pending notice; while the total is zero it keeps
                    // polling.
                    if (getTotalCount() > 0) {
                        /**有提醒时按需停止服务**/
                        if (stopSelfOnDone) {
                            stopSelf();
                        }
                    }

                }
            };
        }

        if (pollTimer == null) {

            // Daemon timer: first run after 1 s, then every 30 s measured from the previous run.
            pollTimer = new Timer(true);
            pollTimer.schedule(pollTask, 1 * 1000, 30 * 1000);

        }
    }

    /**
     * Both are dropped because a cancelled Timer or TimerTask can't be scheduled again;
     * startPolling then builds new ones.
     */
    private void cancelPolling() {
        pollTask.cancel();
        pollTimer.cancel();
        pollTask = null;
        pollTimer = null;

    }


    /**
     * 发送待通知广播
     */
    private void sendPendingBroadcasts() {
        // 发送所有通知
        if (pendingFullSend) {
            // A full send emits all four counts, zeros included, so receivers also see counts that
            // fell to 0; the flag is cleared so it happens once per start.
            sendActivityBroadcast();
            sendNewActivityBroadcast();
            sendMessageBroadcast();
            sendTodayNewsBroadcast();
            pendingFullSend = false;
            return;
        }

        // Otherwise only positive counts are broadcast.
        if (activityCount > 0) {
            sendActivityBroadcast();
        }
        if (newActivityCount > 0) {
            sendNewActivityBroadcast();
        }
        if (messageCount > 0) {
            sendMessageBroadcast();
        }
        if (todayNewsCount > 0) {
            sendTodayNewsBroadcast();
        }

    }


    public static int getActivityCount() {
        return activityCount;
    }


    /**
     * Sum of the four counts; the poll task uses it to decide whether to stop.
     */
    public static int getTotalCount() {
        return activityCount + newActivityCount + messageCount + todayNewsCount;
    }


    public static int getMessageCount() {
        return messageCount;
    }


    public static int getNewActivityCount() {
        return newActivityCount;
    }


    public static int getTodayNewsCount() {
        return todayNewsCount;
    }

    public NoticeService() {
        super();

    }

    /**
     * 广播接收器
     */
    class NoticeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收广播
            String action = intent.getAction();

            // "action_check_notice" rebroadcasts the current counts without a network call.
            if (action.equals("action_logout")) {
                // 如果登出,则退出
                stopSelf();

            } else if (action
                    .equals("action_check_notice")) {
                // 检查提醒
                sendPendingBroadcasts();

            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // 锁屏暂停轮询
                cancelPolling();

            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                // 开屏启动轮询
                startPolling();
            }
        }

    }


    @Override
    public void onCreate() {
        noticeBean = new NoticeBean();
        prefs = CacheManager.getInstance(getApplicationContext());
        // 新建并注册Receiver
        IntentFilter filter = new IntentFilter(
                "action_logout");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction("action_check_notice");
        receiver = new NoticeReceiver();
        // On API 33 and above the receiver is registered as not exported; the screen on and off
        // events are system broadcasts and still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }

        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // 取消轮询
        if (pollTask != null) {
            // A null pollTask means polling never started or was already cancelled.
            cancelPolling();
        }

        // 反注册广播接收器
        this.unregisterReceiver(receiver);

        super.onDestroy();
    }


    /**
     * Every start arms a full send. Without a uid it broadcasts the current counts once and stops;
     * with one it starts polling, and the first tick sends all four counts. START_NOT_STICKY keeps
     * the system from recreating the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 获取完成后是否停止服务
        stopSelfOnDone = intent.getBooleanExtra("stopSelf", true);
        // 获取uid
        String uid = UserSession.getUid();

        // 发送所有广播
        pendingFullSend = true;

        if (TextUtils.isEmpty(uid)) {
            // 检查提醒并停止服务
            sendPendingBroadcasts();
            stopSelf();
        } else {
            // 开始轮询
            startPolling();
        }

        // 被系统杀死后不自动重启
        return START_NOT_STICKY;
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // The service is only started, never bound.
        return null;
    }
}
