/*
 * Sends a third-party login form with from, token and uuid, parses the JSON reply into one
 * LoginBean, and reports the list with key "1" to the listener. It extends AsyncTask directly
 * rather than the shared base, so it shows no dialog and holds its own context.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wj.bean.LoginBean;
import com.wj.interfac.LoginKeyListener;
import com.bramerel.util.HttpUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import json.JsonUtil;

import org.json.JSONObject;

public class WeChatLoginTask extends AsyncTask<String,Void,String> {

    private LoginKeyListener callback;
    private List<LoginBean> loginBeans;
    private Context appContext;
    private String from;
    private String token;
    private String uuid;

    public WeChatLoginTask(LoginKeyListener callback, String from, String token,String uuid, Context context) {
        this.callback = callback;
        this.from=from;
        this.token=token;
        this.uuid=uuid;
        loginBeans = new ArrayList<LoginBean>();
        appContext = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        LoginBean loginBean = new LoginBean();
        // LinkedHashMap sends the fields in the order from, token, uuid.
        AbstractMap<String, String> params = new LinkedHashMap<>();
        params.put("from", from);
        params.put("token", token);
        params.put("uuid", uuid);
        String message = HttpUtil.postForm(strings[0], params, appContext);
        try{
            if(!TextUtils.isEmpty(message) && !message.startsWith("<!DOCTYPE")){

            // messagestr comes from Message and the session fields from Variables; error, isnew
            // and both avatar URLs come from the nested "info" object inside Variables.
            String messageStr = JsonUtil.getString("messagestr", JsonUtil.getMessage(message));
            loginBean.setMessagestr(messageStr);
            JSONObject variables = JsonUtil.getVariables(message);

            loginBean.setAuth(JsonUtil.getString("member_uid", variables));
            loginBean.setSaltkey(JsonUtil.getString("saltkey", variables));
            loginBean.setCookiepre(JsonUtil.getString("cookiepre", variables));
            loginBean.setGroupid(JsonUtil.getString("groupid", variables));
            loginBean.setFormhash(JsonUtil.getString("formhash", variables));
            loginBean.setMemeber_username(JsonUtil.getString("member_username", variables));
            loginBean.setMemeber_uid(JsonUtil.getString("member_uid", variables));
            JSONObject info=JsonUtil.getJSONObject("info", variables);
            loginBean.setThirdLoginError(JsonUtil.getString("error", info));
            loginBean.setIdNew(JsonUtil.getString("isnew", info));
            loginBean.setAvatarSmall(JsonUtil.getString("avatar_small", info));
            loginBean.setAvatarBig(JsonUtil.getString("avatar_big", info));

            // The bean is added only after every field is set; any exception along the way is
            // caught and leaves the list empty.
            loginBeans.add(loginBean);
        }

        }catch (Exception e){
            e.printStackTrace();
        }
        return message;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // 返回数据含登录凭据，只记录长度
        com.elvishew.xlog.XLog.d("微信登录返回数据长度: " + (s == null ? 0 : s.length()));
        // Called on each completion, with an empty list when the reply was empty, HTML or failed
        // to parse.
        callback.onLoginsWithKey(loginBeans, "1");
    }

}
