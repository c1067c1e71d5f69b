/*
 * Activity base that listens, for as long as it exists, for notice, login and logout broadcasts
 * and turns each into a call to an overridable hook. onCreate first sends action_check_notice to
 * this app's own package, then registers the receiver, which onDestroy unregisters. The count
 * hooks and onDealActivity do nothing by default; login, logout and area selection stop
 * NoticeService and rebuild the page through initPage.
 */
package com.wj.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.wj.bean.AreaBean;
import com.wj.service.NoticeService;

public abstract class BaseNoticeActivity extends BaseActivity {
    private NoticeReceiver noticeReceiver;

    class NoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the actions added in registerNetworkReceiver, so action is
            // one of those strings.
            String action = intent.getAction();

            if (action.equals("action_notice_activity")) {//活动消息
                // Each count comes from an extra named after the action's suffix and is 0 when
                // that extra is absent.
                int count = intent.getIntExtra("activity", 0);
                onActivityNotice(intent, count);
            } else if (action.equals("action_notice_newactivity")) {//新活动消息
                int count = intent.getIntExtra("newactivity", 0);
                onNewActivity(intent, count);

            } else if (action.equals("action_notice_message")) {//消息
                int count = intent.getIntExtra("message", 0);
                onMessage(intent, count);

            } else if (action.equals("action_notice_todaynews")) {//今日快讯
                int count = intent.getIntExtra("todaynews", 0);
                onTodayNews(intent, count);

            } else if (action.equals("action_logout")) {// 登出
                onLogout(intent);
            } else if (action.equals("action_loginsuccess")) {// 登入成功
                onLoginSuccess(intent);
            } else if (action.equals("action_deal_activity")) {//已处理活动通知
                onDealActivity();
            }
        }
    }

    protected void onActivityNotice(Intent intent, int count) {
    }

    protected void onNewActivity(Intent intent, int count) {
    }

    ;

    protected void onMessage(Intent intent, int count) {
    }

    ;

    protected void onTodayNews(Intent intent, int count) {
    }

    ;

    protected void onLoginSuccess(Intent intent) {
        stopNoticeService();
    }

    protected void onLogout(Intent intent) {
        stopNoticeService();
    }

    /**
     * Stopping the service together with initPage makes the page rebuild after a login change or a
     * new area.
     */
    protected void stopNoticeService() {
        Intent intent = new Intent(this, NoticeService.class);
        stopService(intent);
        initPage();
    }

    protected void onDealActivity() {
    }

    ;

    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_logout");
        intentFilter.addAction("action_loginsuccess");
        intentFilter.addAction("action_notice_activity");// 活动消息
        intentFilter.addAction("action_notice_newactivity");// 新活动消息
        intentFilter.addAction("action_notice_message");// 消息
        intentFilter.addAction("action_notice_todaynews");// 今日快讯
        intentFilter.addAction("action_deal_activity");// 已处理活动通知

        noticeReceiver = new NoticeReceiver();

        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(noticeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(noticeReceiver, intentFilter);
        }
    }

    @Override
    protected void onAreaSelected(AreaBean areaBean) {
        super.onAreaSelected(areaBean);
        stopNoticeService();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent("action_check_notice");
        // setPackage limits delivery of the check request to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        registerNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(noticeReceiver);
        super.onDestroy();
    }
}
