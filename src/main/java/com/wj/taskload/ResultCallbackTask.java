/*
 * Sends a cookie-bearing GET to the URL given to execute and passes the response's "result" field
 * to FileActionListener.onOpen.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.interfac.FileActionListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultCallbackTask extends BaseLoadTask<String, Void,String > {
    private FileActionListener callback;
    /**
     * Null unless the body is non-empty, is not an HTML page and has a result key; onOpen then
     * receives null.
     */
    private String result;

    public ResultCallbackTask(FileActionListener cb, Context appContext) {
        super(appContext);
        this.callback = cb;
    }

    @Override
    protected String doInBackground(String... params) {
        String str=HttpUtil.getWithCookie(params[0], context);
            try {
                if (!TextUtils.isEmpty(str)&&!str.startsWith("<!DOCTYPE")) {
                    JSONObject jsonObject = new JSONObject(str);
                     result = jsonObject.getString("result");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // The raw body is returned to onPostExecute but not used there; only result reaches the
        // listener.
        return str;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.onOpen(result);
    }

}
