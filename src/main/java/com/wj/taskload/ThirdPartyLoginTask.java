/*
 * Logs in with a third-party token by posting from, token and uuid to the URL given to execute,
 * then builds a LoginBean from the reply. The bean combines three parts of the response. The
 * message object supplies messagestr. The main object supplies the session and member fields. Its
 * nested info object supplies error, isnew and the avatars. The list holding the bean is delivered
 * to LoginListener in onPostExecute.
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
import java.util.LinkedHashMap;
import java.util.List;

import json.JsonUtil;
import org.json.JSONObject;

public class ThirdPartyLoginTask extends BaseLoadTask<String, Void, String> {

    private String from;
    private String token;
    private LoginListener callback;
    private String uuid;
    /**
     * Created in the constructor and filled at most once per run.
     */
    private List<LoginBean> loginBeans;

    public ThirdPartyLoginTask(LoginListener callback,String from,String token,String uuid,Context appContext){
        super(appContext);
        this.callback=callback;
        this.from=from;
        this.token=token;
        this.uuid=uuid;
        loginBeans =new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String urlPath = params[0];

        // A LinkedHashMap keeps the fields in from, token, uuid order when the map is iterated to
        // build the form.
        HashMap<String, String> map2 = new LinkedHashMap<String, String>();
        map2.put("from", from);
        map2.put("token", token);
        map2.put("uuid", uuid);


        String data = HttpUtil.postForm(urlPath, map2, context);
        try {
            if(!TextUtils.isEmpty(data)&&!data.startsWith("<!DOCTYPE")) {

                LoginBean bean = new LoginBean();
                JSONObject jsMsg = JsonUtil.parseMessageJson(data);

                String message2 = JsonUtil.getString("messagestr", jsMsg);
                bean.setMessagestr(message2);

                JSONObject jsonObject = JsonUtil.parseJson(data);
                bean.setAuth(JsonUtil.getString("auth", jsonObject));
                bean.setSaltkey(JsonUtil.getString("saltkey", jsonObject));
                bean.setCookiepre(JsonUtil.getString("cookiepre", jsonObject));
                bean.setGroupid(JsonUtil.getString("groupid", jsonObject));
                bean.setFormhash(JsonUtil.getString("formhash", jsonObject));
                bean.setMemeber_username(JsonUtil.getString("member_username", jsonObject));
                bean.setMemeber_uid(JsonUtil.getString("member_uid", jsonObject));

                JSONObject info = JsonUtil.getJsonObject("info", jsonObject);
                bean.setThirdLoginError(JsonUtil.getString("error", info));
                bean.setIdNew(JsonUtil.getString("isnew", info));
                bean.setAvatarSmall(JsonUtil.getString("avatar_small", info));
                bean.setAvatarBig(JsonUtil.getString("avatar_big", info));
                // The bean is added only after all three parts were read; any exception before
                // this leaves the list empty.
                loginBeans.add(bean);
            }
        } catch (Exception e) {
                e.printStackTrace();
            }
        return data;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // loginBeans is assigned in the constructor, so the listener is called on each finished
        // run, with an empty list when the reply could not be used.
        if(loginBeans!=null){
            this.callback.onLoginLoaded(loginBeans);
        }
    }
}
