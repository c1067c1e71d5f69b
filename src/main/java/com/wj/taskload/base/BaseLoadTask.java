/*
 * Base for AsyncTasks whose input and output are Strings, whatever the declared type parameters
 * say, and whose subclasses fill in doInBackground. All the constructors chain into the
 * four-argument one, which hands the task to a BaseActivity context and creates a loading dialog
 * only when asked. onPreExecute shows that dialog. onPostExecute treats a non-empty result that is
 * not an HTML page as success. It stores the permission and attachment values in UserSession,
 * checks the login state, then calls the listener's onSuccess or onBegin and closes the dialog. A
 * server reply that reports a logged-out user while a local uid exists clears the session and
 * broadcasts a logout.
 */
package com.wj.taskload.base;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dorvalio.app.event.FlutterEvent;

import app.net.ApiUrls;

import com.wj.activity.base.BaseActivity;
import com.wj.customview.LoadingDialog;
import com.wj.interfac.BeginSuccessListener;
import com.bramerel.util.UserSession;
import com.bramerel.util.CookieUtils;
import com.bramerel.util.TextUtil;

import json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 説明：AsyncTask任务父类，负责显示加载动画，保存网站变量，处理login silently逻辑
 */

public abstract class BaseLoadTask<Params, Progress, Result> extends AsyncTask<String, Progress, String> {
    /**
     * Used as the flag by the constructors that take none. createDialog does not read the flag.
     */
    public static final int DEFAULT_FLAG = 0;
    protected Context context;
    protected LoadingDialog loadingDialog;
    /**
     * Set in onPostExecute before handleSessionState and the listener run, so both can read it.
     */
    protected boolean success;
    protected BeginSuccessListener listener;
    /**
     * Reset to true at the start of every handleSessionState call.
     */
    protected boolean parsed = true;
    protected String tag;
    /**
     * Subclasses can clear this so that saveVariables skips maxattachnum and todayattachs.
     */
    protected boolean saveAttachInfo = true;
    /**
     * Read only in onPreExecute. The dialog itself exists only when this was true at construction.
     */
    private boolean showDialog;

    protected BaseLoadTask(Context context) {
        this(context, false);
    }

    protected BaseLoadTask(Context context, BeginSuccessListener listener) {
        this(context, listener, false, DEFAULT_FLAG);
    }

    /** loadingDialogFlag 是否显示加载圈
     * @param context
     * @param loadingDialogFlag
     */
    protected BaseLoadTask(Context context, boolean loadingDialogFlag) {
        this(context, null, loadingDialogFlag, DEFAULT_FLAG);
    }

    protected BaseLoadTask(Context context, int flag) {
        this(context, null, false, flag);
    }

    protected BaseLoadTask(Context context, BeginSuccessListener listener, boolean loadingDialogFlag) {
        this(context, listener, loadingDialogFlag, DEFAULT_FLAG);
    }

    protected BaseLoadTask(Context context, BeginSuccessListener listener, int flag) {
        this(context, listener, false, flag);
    }

    /** loadingDialogFlag 是否显示加载圈
     * @param context
     * @param listener
     * @param loadingDialogFlag
     */
    protected BaseLoadTask(Context context, BeginSuccessListener listener, boolean loadingDialogFlag, int flag) {
        this.showDialog = loadingDialogFlag;
        this.context = context;
        this.listener = listener;
        // Only a BaseActivity context gets the task through addTask. Any other context is just
        // kept.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).addTask(this);
        }

        // When the flag is false, loadingDialog stays null, which the null checks in
        // setDialogNotCancelable and dismissDialog rely on.
        if (loadingDialogFlag)
            loadingDialog = createDialog(flag);
    }

    private LoadingDialog createDialog(int flag) {
        return new LoadingDialog(context, "正在加载中");
    }

    private void saveVariables(String data) {
        try {
            JSONObject root = new JSONObject(data);
            // Values come from root.Variables.permission. A JSONException stops the method, so a
            // reply missing these objects stores nothing.
            JSONObject object = JsonUtil.getJSONObject("Variables", root);
            JSONObject _loginStatus = JsonUtil.getJSONObject("permission", object);
            int cannotpost = JsonUtil.getInt("cannotpost", _loginStatus);
            int cannotpm = JsonUtil.getInt("cannotpm", _loginStatus);
            String cannoterrmsg = JsonUtil.getString("cannoterrmsg", _loginStatus);
            if(saveAttachInfo) {
                int maxAttachNum = JsonUtil.getInt("maxattachnum", object);
                int todayAttachNum = JsonUtil.getInt("todayattachs", object);
                UserSession.putInt("maxattachnum", maxAttachNum);
                UserSession.putInt("todayattachs", todayAttachNum);
            }
            UserSession.putInt("cannotpost", cannotpost);
            UserSession.putInt("cannotpm", cannotpm);
            UserSession.putString("cannoterrmsg", cannoterrmsg);
        } catch (JSONException e) {
            // Logs the raw reply with the concrete subclass name, which shows which request
            // returned it.
            com.elvishew.xlog.XLog.d(data+","+getClass().getName());
            e.printStackTrace();
        }
    }

    /**
     * 設定加载圈可否按返回键取消
     */
    public void setDialogNotCancelable() {
        if (loadingDialog != null) {
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * 關閉進度條
     */
    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Clearing the field makes later calls no-ops. A dialog that is not showing is left in
            // place.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Returning null by default makes onPostExecute report failure and call listener.onBegin.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        // A reply starting with "<!DOCTYPE" is taken as an HTML page rather than JSON and counts
        // as a failure.
        if (!TextUtils.isEmpty(s) && !s.startsWith("<!DOCTYPE")) {
            saveVariables(s);
            success = true;
        } else {
            success = false;
        }

        // Parse errors are swallowed so that the listener is still called and the dialog still
        // closed.
        try {
            handleSessionState(s);
        } catch (JSONException e) {
        }

        if (listener != null) {
            // Same test as above, so onSuccess fires exactly when success is true.
            if (!TextUtils.isEmpty(s) && !s.startsWith("<!DOCTYPE"))
                listener.onSuccess(s);
            else {
                listener.onBegin();
            }
        }

        dismissDialog();
        super.onPostExecute(s);
    }

    /**
     * 處理網站登錄狀態
     *
     * @param s
     * @throws JSONException
     */
    protected void handleSessionState(String s) throws JSONException {
        parsed = true;
        if (!TextUtil.isNotEmpty(s)) {
            return;
        }
        JSONObject root = JsonUtil.parseObject(s);
        // An empty object means there is nothing to check, so no session change is made.
        if (root.length() == 0) {
            return;
        }
        String uid = JsonUtil.getString("member_uid", root);
        String newFormHash = JsonUtil.getString("formhash", root);
        if (!TextUtil.isEmpty(newFormHash)) {
            UserSession.setFormHash(newFormHash);
        }
        // True only when member_uid is present and exactly "0". Example: a reply with member_uid
        // "0" while the stored uid is "123" logs the user out, but a reply with no member_uid
        // leaves the session alone.
        boolean first = "0".equals(uid) && root.has("member_uid");
        String oldUid = UserSession.getUid();
        if (first && !TextUtils.isEmpty(oldUid)) {
            // 服务端返回未登录而本地仍有登录记录：清除本地登录状态并通知
            UserSession.setUid("");
            CookieUtils.clearCookies(ApiUrls.baseUrl);

            // setPackage limits the logout broadcast to receivers in this app.
            context.sendBroadcast(new Intent("action_logout").setPackage(context.getPackageName()));
            Toast.makeText(context, "您离线啦~!", Toast.LENGTH_LONG).show();
            FlutterEvent.syncLoginSilently();
        }
    }

    protected void showLoadingDialog() {
        // Requires the dialog made by the constructor with loadingDialogFlag true. Without it
        // loadingDialog is null.
        loadingDialog.show();
    }

    @Override
    protected void onPreExecute() {
        // The dialog is shown before the base onPreExecute and before doInBackground starts.
        if (showDialog)
            showLoadingDialog();

        super.onPreExecute();
    }
}
