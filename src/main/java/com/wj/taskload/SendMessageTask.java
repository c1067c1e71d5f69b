/*
 * Posts a message form and reads the messageval code from the Message object of the reply. The
 * callback receives that code only when it was found, so an empty, HTML or malformed reply
 * produces no callback.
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

/**
 * 发送消息
 */
public class SendMessageTask extends BaseLoadTask<String, Void, String>{
    private HashMap<String, String> params;
    private DynamicCallback callback;
    /**
     * Stays null unless the reply parses and contains Message.messageval. onPostExecute checks it
     * to decide whether to call back.
     */
    private String messageValue;
    /**
     * @param context 上下文
     * @param params  参数
     * @param callback DynamicCallback
     */
    public SendMessageTask(Context context, HashMap<String, String> params, DynamicCallback callback) {
        super(context, false);
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String str = HttpUtil.postForm(strings[0], params, context);
        try {
            // Responses starting with a doctype are HTML pages and are not parsed.
            if (!TextUtils.isEmpty(str) && !str.startsWith("<!DOCTYPE")) {
                JSONObject obj = new JSONObject(str);
                JSONObject message = obj.getJSONObject("Message");
                messageValue = message.getString("messageval");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (messageValue != null) {
            callback.onResult(messageValue);
        }
    }
}
