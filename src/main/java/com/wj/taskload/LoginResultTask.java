/*
 * Fetches a URL with the stored cookies and reads a login result into one LoginBean: the message
 * text comes from the reply's Message part and the session fields come from Variables. Each
 * constructor sets only one of the two listeners. onPostExecute reports to whichever listener is
 * set, and only when a bean was parsed.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.LoginBean;
import com.wj.interfac.LoginKeyListener;
import com.wj.interfac.LoginListListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtil;

import org.json.JSONObject;

/**
 * 等级登陆是否成功
 */
public class LoginResultTask extends BaseLoadTask<String, Void, String> {

    private LoginListListener loginListListener;

    private LoginKeyListener loginCallback;
    private List<LoginBean> loginBeans;

    public LoginResultTask(Context context, LoginListListener callback2) {
        super(context);
        this.loginListListener = callback2;
    }

    public LoginResultTask(Context context, LoginKeyListener callback2) {
        super(context);
        this.loginCallback = callback2;
    }

    @Override
    protected String doInBackground(String... url) {
        // The list is created here rather than in a constructor, so onPostExecute relies on this
        // method having run.
        loginBeans = new ArrayList<LoginBean>();
        String message = HttpUtil.getWithCookie(url[0], context);

            if (!TextUtils.isEmpty(message) && !message.startsWith("<!DOCTYPE")) { // 过滤掉 HTML 页面
                LoginBean loginBean = new LoginBean();
                String messageStr = JsonUtil.getString("messagestr", JsonUtil.getMessage(message));
                loginBean.setMessagestr(messageStr);
                JSONObject variables = JsonUtil.getVariables(message);

                // auth and memeber_uid are both filled from member_uid; groupid is not read in
                // this task.
                loginBean.setAuth(JsonUtil.getString("member_uid", variables));
                loginBean.setSaltkey(JsonUtil.getString("saltkey", variables));
                loginBean.setCookiepre(JsonUtil.getString("cookiepre", variables));
                loginBean.setFormhash(JsonUtil.getString("formhash", variables));
                loginBean.setMemeber_username(JsonUtil.getString("member_username", variables));
                loginBean.setMemeber_uid(JsonUtil.getString("member_uid", variables));

                loginBeans.add(loginBean);
            }

        return message;
    }

    @Override
    protected void onPostExecute(String s) {
        // The key-listener path takes priority and returns early, always passing the fixed key
        // "1". An HTML or empty reply leaves the list empty, and then neither listener is called.
        if (loginBeans.size() != 0 && loginCallback != null) {
            loginCallback.onLoginsWithKey(loginBeans, "1");
            return;
        }
        if (loginBeans.size() != 0 && loginListListener != null)
            loginListListener.onLoginsLoaded(loginBeans);
    }
}
