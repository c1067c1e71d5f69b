/*
 * Posts a form and passes the server's Message.messagestr text to a FileActionListener. The text
 * is stored in the message field during doInBackground and read in onPostExecute after the task
 * completes.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.HttpUtil;
import com.wj.interfac.FileActionListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageTask extends BaseLoadTask<String, Void, String> {
    private FileActionListener callback;
    private HashMap<String, String> params = new HashMap<String, String>();
    private String message;

    public MessageTask(HashMap<String, String> params, Context context, FileActionListener callback) {
        super(context);
        this.params = params;
        // Sets the base-class context field again to the same value already given to super.
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String data = HttpUtil.postForm(strings[0], params, context);
        JSONObject json;
        try {
            // An empty or HTML body, or one lacking Message.messagestr, leaves message null.
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                JSONObject jsonMessage = json.getJSONObject("Message");
                String msg = jsonMessage.getString("messagestr");
                this.message = msg;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Called in every case, so the callback receives null when parsing did not succeed.
        callback.onOpen(this.message);
    }

}
