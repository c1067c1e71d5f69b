/*
 * Fetches one page of system notices with a cookie-bearing GET and turns each entry of
 * Variables.datas into a SystemMessageBean. The list goes to SystemMessagePageListener together
 * with the caller's messageType. messageType is never sent to the server; it is only echoed back
 * with the page.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.SystemMessageBean;
import com.wj.interfac.SystemMessagePageListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageTask2 extends  BaseLoadTask<String, Void, String> {

    private SystemMessagePageListener callback;
    private int messageType;
    /**
     * Built fresh in each doInBackground before parsing, so the callback gets an empty list rather
     * than null when the body is empty or is an HTML page.
     */
    private List<SystemMessageBean> messages;

    public SystemMessageTask2(SystemMessagePageListener callback, int messageType, Context appContext) {
        super(appContext);
        this.callback = callback;
        this.messageType = messageType;
    }

    @Override
    protected String doInBackground(String... params) {
        String urlpath = params[0];
        String dataStr = HttpUtil.getWithCookie(urlpath,context);
        messages =  new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(dataStr)&&!dataStr.startsWith("<!DOCTYPE")) {
                JSONObject jsonObject = new JSONObject(dataStr);
                JSONObject variables = jsonObject.getJSONObject("Variables");
                JSONArray datas = variables.getJSONArray("datas");
                // note, dateline, new and tid are required and throw when absent; urltitle goes
                // through JsonUtil instead.
                for (int i = 0; i < datas.length(); i++) {
                    SystemMessageBean data = new SystemMessageBean();
                    JSONObject obj = datas.getJSONObject(i);

                    data.setMessage(obj.getString("note"));
                    data.setUrltitle(JsonUtil.getString("urltitle",obj));
                    data.setDateline(obj.getString("dateline"));
                    data.setNews(obj.getString("new"));
                    data.setTid(obj.getString("tid"));

                    messages.add(data);
                }
            }
            } catch (JSONException e) {
                    // A failure partway leaves the entries parsed before it in messages, and those
                    // are still delivered.
                    e.printStackTrace();
            }
        return dataStr;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // With a null callback the parsed page is simply dropped.
        if (callback != null) {
            callback.onSystemMessagePage(messages, messageType);
        }
    }

}
