/*
 * Fetches a URL with cookies, reads its "result" field and hands a text to the listener in
 * onPostExecute.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.interfac.FileActionListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回结果消息
 */
public class ResultMessageTask extends BaseLoadTask<String, Void, String> {

    private String message;
    private FileActionListener callback;
    private Context appContext;

    public ResultMessageTask(FileActionListener callback2, Context appContext2) {
        super(appContext2);
        this.callback = callback2;
        this.appContext = appContext2;
    }

    @Override
    protected String doInBackground(String... params) {
        String msg = HttpUtil.getWithCookie(params[0], appContext);
        JSONObject obj;
        try {
            if (!TextUtils.isEmpty(msg) && !msg.startsWith("<!DOCTYPE")) {
                obj = new JSONObject(msg);
                message = obj.getString("result");
                // {"result":"ok"} yields "ok", and {"result":"0","errMsg":"busy"} yields "busy".
                // An empty, HTML or non-JSON reply leaves message null.
                if ("0".equals(message)) message = obj.getString("errMsg");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return msg;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Called on every completion, with null when nothing was parsed.
        callback.onLocal(message);
    }

}
