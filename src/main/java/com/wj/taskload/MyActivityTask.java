/*
 * Loads the user's joined activities with the session cookie and parses them on the background
 * thread. It then hands the list and the tab index to the callback on the UI thread. Parsing here
 * runs outside any try block, and the callback is skipped when it is null.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.bean.JoinActivity;
import com.wj.interfac.JoinActivityListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;

import java.util.List;

/**
 * 我的活动.
 */
public class MyActivityTask extends BaseLoadTask<String, Void, String> {
    private JoinActivityListener callback;
    private List<JoinActivity> activities;
    private int tabIndex;

    public MyActivityTask(JoinActivityListener callback, int tabIndex, Context context) {
        super(context);
        this.callback = callback;
        this.tabIndex = tabIndex;
    }

    @Override
    protected String doInBackground(String... strings) {
        String s1 = HttpUtil.getWithCookie(strings[0], context);
        XLog.d("我的活动: " + s1);
        activities = JsonParser2.parseJoinActivities(s1);
        return s1;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (null != callback) {
            callback.onJoinActivities(activities, tabIndex);
        }
    }
}
