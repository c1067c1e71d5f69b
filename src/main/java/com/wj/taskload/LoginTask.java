/*
 * Logs in by posting a username and password form and reports through LoginCallback.
 * doInBackground parses the response into at most one LoginBean, saves the formhash globally and
 * records messageval. onPostExecute dismisses the loading dialog and uses messageval to choose
 * between onSuccess and onError.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvishew.xlog.XLog;
import com.wj.bean.LoginBean;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.GlobalParams;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtil;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<String, Void, List<LoginBean>> {

    private LoginCallback callback;
    private Context appContext;
    private Map<String, String> loginParams;
    /**
     * Written on the background thread and read in onPostExecute; it stays null when no response
     * was parsed, which counts as failure.
     */
    private String messageVal;

    public LoginTask(LoginCallback callback,String username,String password,Context appContext) {
        this.callback=callback;
        this.appContext=appContext;

        // Each task sends a fresh 6-character random string in the "r" field.
        String s = TextUtil.randomString(6);

        loginParams=new HashMap<>();
        loginParams.put("username",username);
        loginParams.put("password",password);
        loginParams.put("r",s);
        // The "c" field carries the password as well.
        loginParams.put("c",password);
        loginParams.put("cookietime","1");
    }

    @Override
    protected List<LoginBean> doInBackground(String... params) {

        String urlPath = params[0];
        // The URL is the first execute argument; the form comes from the constructor.
        String jsonData = HttpUtil.postMapForm(urlPath, loginParams, appContext);

        List<LoginBean> datas = new ArrayList<LoginBean>();

        try {
            // An empty body, or one starting with "<!DOCTYPE" (an HTML page instead of JSON),
            // leaves the list empty.
            if (!TextUtils.isEmpty(jsonData)&&!jsonData.startsWith("<!DOCTYPE")) {
                LoginBean data = new LoginBean();
                JSONObject jsMsg;
                // Two views of the same body are read: parseJson for the account fields and
                // parseMessageJson for messagestr and messageval.
                JSONObject jsonObject = JsonUtil.parseJson(jsonData);

                jsMsg= JsonUtil.parseMessageJson(jsonData);

                data.setMessagestr(JsonUtil.getString("messagestr",jsMsg));
                data.setAuth(JsonUtil.getString("member_uid", jsonObject));
                data.setSaltkey(JsonUtil.getString("saltkey", jsonObject));
                data.setCookiepre(JsonUtil.getString("cookiepre", jsonObject).toString());

                String memberId = JsonUtil.getString("member_uid", jsonObject);

                data.setMemeber_uid(memberId);
                data.setMemeber_username(JsonUtil.getString("member_username",jsonObject));
                data.setGroupid(JsonUtil.getString("groupid", jsonObject));

                // The formhash is saved globally right after parsing, before messageval is
                // checked, so a reply that parses but reports failure still replaces it.
                String formhash = JsonUtil.getString("formhash", jsonObject);
                data.setFormhash(formhash);
                XLog.d("登录成功");
                //保存全局用户信息
                GlobalParams.saveFormhash(formhash);

                data.setThirdLoginError("");


                data.setAvatarSmall(JsonUtil.getString("avatar_small",jsonObject));
                data.setAvatarBig(JsonUtil.getString("avatar_big",jsonObject));

                messageVal = JsonUtil.getString("messageval", jsMsg);

                // The bean is added only after every field was read; an exception earlier leaves
                // the list empty.
                datas.add(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return datas;
    }

    @Override
    protected void onPostExecute(List<LoginBean> lis) {
        super.onPostExecute(lis);

        DialogUtil2.dismissLoadingDialog();
        // Success depends only on messageval; the list is passed on as is.
        if ("login_succeed".equals(messageVal)) {
            callback.onSuccess(lis);
        } else if (lis.size()>0){
            // A parsed reply that is not a success surfaces the server's messagestr, or an empty
            // string when it is null.
            callback.onError(lis.get(0).getMessagestr()==null?"":lis.get(0).getMessagestr());
        } else {
            // An empty list means no usable response, reported as a login timeout.
            callback.onError("登录超时,请重新登录!");
        }
    }

    /**
     * onPostExecute calls exactly one of these per finished task.
     */
    public interface LoginCallback {
        void onError(String msg);
        void onSuccess(List<LoginBean> bean);
    }
}
