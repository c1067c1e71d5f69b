/*
 * Posts a login form carrying only the "from" value to the URL passed as the first argument, then
 * turns a JSON reply into one LoginBean on the worker thread. doInBackground fills the bean list
 * and onPostExecute hands it to the listener, so the listener sees it only after the request
 * finishes.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.LoginBean;
import com.wj.interfac.LoginListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import json.JsonUtil;

import org.json.JSONObject;

/**
 * 登陆信息模型例
 */
public class LoginInfoTask extends BaseLoadTask<String, Void, String> {

    private LoginListener callback;
    private List<LoginBean> loginBeans;
    private String from;

    public LoginInfoTask(LoginListener callback, String from, Context context) {
        super(context);
        this.callback = callback;
        this.from = from;
        loginBeans = new ArrayList<LoginBean>();
    }

    @Override
    protected String doInBackground(String... strings) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", from);

        // strings[0] must be present; the form sent holds just the one "from" entry.
        String message = HttpUtil.postForm(strings[0], params, context);

            // An empty reply, or one starting with "<!DOCTYPE", is treated as not JSON and leaves
            // the list empty.
            if (!TextUtils.isEmpty(message) && !message.startsWith("<!DOCTYPE")) {
                LoginBean loginBean = new LoginBean();

                JSONObject variables = JsonUtil.getVariables(message);
                // auth is filled from member_uid, the same key read for memeber_uid below.
                loginBean.setAuth(JsonUtil.getString("member_uid", variables));
                loginBean.setSaltkey(JsonUtil.getString("saltkey", variables));
                loginBean.setCookiepre(JsonUtil.getString("cookiepre", variables));
                loginBean.setGroupid(JsonUtil.getString("groupid", variables));
                loginBean.setFormhash(JsonUtil.getString("formhash", variables));
                loginBean.setMemeber_username(JsonUtil.getString("member_username", variables));
                loginBean.setMemeber_uid(JsonUtil.getString("member_uid", variables));

                // error and isnew come from a nested "info" object inside Variables, not from
                // Variables itself.
                JSONObject info=JsonUtil.getJSONObject("info", variables);
                loginBean.setThirdLoginError(JsonUtil.getString("error", info));
                loginBean.setIdNew(JsonUtil.getString("isnew", info));

                loginBeans.add(loginBean);
            }

        return message;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The constructor creates the list, so the listener is called every time, with an empty
        // list when the reply was rejected above.
        if (loginBeans != null)
            callback.onLoginLoaded(loginBeans);
    }

}
