/*
 * Activity base that asks CheckResourceService to check resources while a loading dialog shows,
 * then waits for the action_area_change_complete broadcast to learn the outcome. initData creates
 * the dialog and registers the receiver, so it must run before startResourceCheck. The receiver
 * dismisses the dialog and calls onResourceReady on success, or otherwise shows a network error
 * dialog. The receiver is unregistered in onDestroy.
 */
package com.wj.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import data.PostBeanStore;
import com.wj.customview.LoadingDialog;
import com.wj.service.CheckResourceService;

public abstract class BaseSourceCheckActivity extends BaseActivity {
    protected LoadingDialog loadingDialog;

    // 资源加载成功后回调
    protected abstract void onResourceReady(Intent intent);

    private ResourceReceiver resourceReceiver;

    protected void showNetworkError() {
        showFinishDialog("网络不给力，请稍后重试", true, false);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one means there is no cache.
     */
    protected boolean hasCachedData() {
        String str = PostBeanStore.getCachedResource(activityContext);
        return !TextUtils.isEmpty(str);
    }

    protected void startResourceCheck() {
        loadingDialog.show();

        Intent intent = new Intent(activityContext, CheckResourceService.class);
        intent.putExtra("showUI", true);
        startService(intent);
    }

    @Override
    public void initData() {
        loadingDialog = new LoadingDialog(activityContext, "请稍后");
        resourceReceiver = new ResourceReceiver();
        IntentFilter intentFilter = new IntentFilter("action_area_change_complete");
        // On API 33 and later the receiver is registered as not exported, so only this app can
        // send it the completion broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(resourceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(resourceReceiver, intentFilter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    class ResourceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // A missing loadingSuccess extra counts as failure.
            boolean success = intent.getBooleanExtra("loadingSuccess", false);

            loadingDialog.dismiss();
            com.elvishew.xlog.XLog.d("ResouceReceiver");
            if (success) {
                onResourceReady(intent);
            } else {
                showNetworkError();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers an activity destroyed before initData registered the receiver.
        if (resourceReceiver != null)
            unregisterReceiver(resourceReceiver);

        super.onDestroy();
    }
}
