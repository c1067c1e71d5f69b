/*
 * Runs a sticky service that registers a receiver for four broadcast actions and handles them one
 * at a time, in arrival order, on a single background worker thread. The receiver turns every
 * action except StartBroadcastHandler into a CommandEntry on pendingQueue. StartBroadcastHandler
 * only starts the worker, so entries queued before it wait until then. Worker and receiver share
 * pendingQueue, the running flag and the lock monitor, and an idle worker waits on lock until the
 * receiver or onDestroy wakes it. Requests and dialogs are posted to the main thread through
 * mainHandler.
 */
package cn.dorvalio.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

import cn.dorvalio.app.util.ApiCommands;
import cn.dorvalio.app.util.PropertyUtils;

import app.net.ApiUrls;

import com.elvishew.xlog.XLog;
import com.wj.app.AppApplication;
import com.wj.bean.RewardBean;
import com.wj.customview.RewardTipsToast;
import com.bramerel.util.ActivityStack;
import com.bramerel.util.CacheUtil;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.UserSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 全局定时器服务<br>
 * 用于接收广播并统一处理，将收到的广播暂存到队列，由工作线程按顺序处理
 */
public class GlobalTimerService extends Service {
    /**
     * 待处理或处理中的指令队列
     */
    private final BlockingQueue<CommandEntry> pendingQueue = new LinkedBlockingQueue<>();
    /**
     * 广播接收器
     */
    private CommandReceiver receiver;
    /**
     * Created once and never cleared here, so later StartBroadcastHandler broadcasts do not start
     * a second thread.
     */
    private Thread worker;

    /**
     * 工作线程正在运行
     */
    private volatile boolean running = false;
    /**
     * 主线程的 Handler
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Monitor for the worker's idle wait and for the notify calls made by the receiver and
     * onDestroy.
     */
    private final Object lock = new Object();

    /**
     * 工作线程任务的实例，用于避免重复创建，以及标记工作线程已启动
     */
    private Runnable workerTask;

    /**
     * 指令条目
     */
    static class CommandEntry {
        String action;
        /**
         * Holds the broadcast's serializable "arguments" extra, which is null when the intent
         * carries none.
         */
        Map<String, Object> arguments;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service接收到intent后会重新绑定广播，为即自身被销毁服务也会被重启
        IntentFilter filter = new IntentFilter();
        filter.addAction("StartBroadcastHandler");
        filter.addAction("ClearLoginState");
        filter.addAction("ShowRewardInfoPopup");
        filter.addAction("ShowSignPopup");
        // Each start call creates a fresh receiver, and unregistering the previous one first keeps
        // a broadcast from being queued twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new CommandReceiver();
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again and re-registers the receiver.
        return START_STICKY;
    }

    /**
     * 处理暂存的广播<br>
     * 采用轮询检查暂存队列，队列无数据时释放CPU资源
     */
    private void processPendingCommands() {
        String command;
        try {
            while (running) {
                // Waits up to one second for an entry; null means the queue stayed empty for that
                // long.
                final CommandEntry entry = pendingQueue.poll(1, TimeUnit.SECONDS);
                if (entry == null) {
                    // 1 秒内未收到新任务, 释放 CPU 资源
                    synchronized (lock) {
                        try {
                            // The check runs under the same lock the receiver holds when it
                            // notifies, so an entry put after the check still wakes this wait, and
                            // a cleared running flag skips the wait.
                            if (running && pendingQueue.isEmpty()) {
                                // Waits with no timeout until notified, after which the loop polls
                                // again.
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            // An interrupt here is only logged, and the loop carries on.
                            XLog.e(e.getMessage(), e);
                        }
                    }
                    continue;
                }
                command = entry.action;
                switch (command) {
                    case "ShowSignPopup":
                        final Map signArguments = entry.arguments;
                        // Each successful response counts down once, so both requests must succeed
                        // before the popup shows.
                        final CountDownLatch latch = new CountDownLatch(2);
                        final Map responseMaps = new HashMap();
                        mainHandler.post(() -> requestSignInfo(responseMaps, latch));
                        mainHandler.post(() -> requestUserInfo(responseMaps, latch));
                        // Blocks the worker for up to ten seconds. If either request fails, the
                        // latch never reaches zero, the popup is skipped after the timeout, and
                        // later entries are delayed.
                        if (latch.await(10, TimeUnit.SECONDS)) {
                            mainHandler.post(() -> showSignPopup(signArguments, responseMaps));
                        }
                        break;
                    case "ShowRewardInfoPopup":
                        XLog.i("收到触发奖励信息弹窗广播");
                        final Map<String, Object> rewardArguments = entry.arguments;
                        if (rewardArguments != null) {
                            List rewardInfoList = (List) rewardArguments.get("rewardInfoList");
                            if (rewardInfoList != null && !rewardInfoList.isEmpty()) {
                                Map rewardInfo = (Map) rewardInfoList.get(0);
                                final RewardBean rewardBean = new RewardBean();
                                // The title comes from "message", else "title", else an empty
                                // string. Only the first element of rewardInfoList and the first
                                // item of its rewardList are read.
                                rewardBean.setTitle(PropertyUtils.getPropertyAs(rewardInfo, "message", String.class, PropertyUtils.getPropertyAs(rewardInfo, "title", String.class, "")));
                                List rewardList = (List) rewardInfo.get("rewardList");
                                if (rewardList != null && !rewardList.isEmpty()) {
                                    // The credit is the first reward's quantity as text, so a
                                    // quantity of 5 becomes "5" and a missing one gives "0". The
                                    // toast shows only when rewardList has at least one item.
                                    rewardBean.setCredit(PropertyUtils.getPropertyAs((Map) rewardList.get(0), "quantity", String.class, "0"));
                                    mainHandler.post(() -> showRewardTips(rewardBean));
                                }
                            }

                        }
                        break;
                    case "ClearLoginState":
                        XLog.i("收到触发清空登录信息广播");
                        // Clears cached data for the base URL, marks login as cleared, empties
                        // stored login info, then sends action_logout limited to this app's
                        // package.
                        CacheUtil.clearCache(ApiUrls.baseUrl);
                        UserSession.setLoginCleared(true);
                        UserSession.setLoginInfo("");
                        Intent intent = new Intent("action_logout");
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                        break;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while polling or awaiting the latch ends the loop and stops the worker.
            XLog.e("获取暂存广播出错", e);
        }
    }

    private static void showRewardTips(RewardBean rewardBean) {
        new RewardTipsToast(AppApplication.appContext).show(rewardBean.getTitle(), rewardBean.getCredit());
    }

    private static void requestSignInfo(final Map responseMaps, final CountDownLatch latch) {
        // Caches for 60000 ms. The success callback stores the response data under the command
        // code and counts down the latch.
        ApiCommands.executeMapi(ApiCommands.COMMAND_210101, null, true, 60000L, false, false, (result, response) -> {
            responseMaps.put(ApiCommands.COMMAND_210101, result);
            latch.countDown();
        }, null, null);
    }

    private static void requestUserInfo(final Map responseMaps, final CountDownLatch latch) {
        ApiCommands.executeMapi(ApiCommands.COMMAND_200101, null, true, 60000L, false, false, (result, response) -> {
            responseMaps.put(ApiCommands.COMMAND_200101, result);
            latch.countDown();
        }, null, null);
    }

    private static void showSignPopup(Map arguments, Map responseMaps) {
        // Shows the dialog on the current activity with the two stored results, looked up by
        // command code.
        DialogUtil2.createSignInDialog(ActivityStack.currentActivity(), arguments, (Map<String, Object>) responseMaps.get(ApiCommands.COMMAND_210101), (Map<String, Object>) responseMaps.get(ApiCommands.COMMAND_200101)).show();
    }

    private void startWorkerThread() {
        if (workerTask == null) {
            // Once this task is non-null, the receiver starts notifying the lock after each put.
            workerTask = this::processPendingCommands;
        }
        if (worker == null) {
            XLog.d("启动暂存广播处理");
            worker = new Thread(this.workerTask);
            running = true;
            worker.start();
        }
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (worker != null && workerTask != null) {
            // Clearing running and then notifying wakes an idle worker so it exits. A worker
            // inside poll stops within a second, and one awaiting the latch within ten.
            running = false;
            // 中断定时器
            synchronized (lock) {
                lock.notify();
            }
        }
        super.onDestroy();
    }

    /**
     * 广播接收器<br>
     * 将暂存的广播参数存入队列，并通知定时器处理
     */
    class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String receivedAction = intent.getAction();
            if (receivedAction == null) return;
            if (receivedAction.equals("StartBroadcastHandler")) {
                startWorkerThread();
            } else {
                final CommandEntry entry = new CommandEntry();
                entry.action = receivedAction;
                entry.arguments = (Map<String, Object>) intent.getSerializableExtra("arguments");
                try {
                    // The queue is unbounded, so put does not block in practice.
                    pendingQueue.put(entry);
                    // 我们采用外部任务唤醒定时器
                    if (workerTask != null) {
                        synchronized (lock) {
                            lock.notify(); // 唤醒工作线程
                        }
                    }
                } catch (InterruptedException e) {
                    XLog.e("暂存广播出错", e);
                }
            }
        }
    }
}
