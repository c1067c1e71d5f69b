/*
 * Posts a caller-built form to the URL given to execute and hands the server's Message.messageval
 * to a DynamicCallback on the UI thread; the raw response is returned, but the callback sees only
 * messageval.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.interfac.DynamicCallback;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePostTask extends BaseLoadTask<String, Void, String> {

    /**
     * This initial empty map is replaced by the constructor's argument.
     */
    private HashMap<String, String> postData = new HashMap<String, String>();
    private DynamicCallback callback;
    private String messageVal;

    public MessagePostTask(HashMap<String, String> postData,
                           Context appContext, DynamicCallback callback) {
        super(appContext, true);

        this.postData = postData;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String urlPath = params[0];

        String dataStr = HttpUtil.postForm(urlPath, postData, context);

        try {
            if( !TextUtils.isEmpty(dataStr)&&!dataStr.startsWith("<!DOCTYPE")) {

                JSONObject jsonObject = new JSONObject(dataStr);
                JSONObject message = jsonObject.getJSONObject("Message");
                // Left null when the body is empty, is an HTML page, or lacks Message.messageval;
                // onResult then receives null.
                messageVal = message.getString("messageval");
            }
        } catch (JSONException e) {
                e.printStackTrace();
            }
        return dataStr;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.onResult(messageVal);
    }
}
