/*
 * Posts a form to a given URL and reports the server's result field to a FileActionListener.
 * doInBackground stores json.result in the result field and returns non-null only when the body
 * was parsed. onPostExecute treats that return as a success flag, but passes the stored field to
 * onOpen rather than its own parameter.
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

public class ApiResultTask extends BaseLoadTask<String, Void, String> {
    private FileActionListener callback;

    /**
     * Replaced by the map passed to the constructor.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private String result;

    public ApiResultTask(Context context, HashMap<String, String> params, FileActionListener callback) {
        super(context);
        this.callback = callback;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... strings) {
        //获取请求结果
        String data = HttpUtil.postForm(strings[0], params, context);
        JSONObject json;
        try {
            // Only non-empty, non-HTML bodies are parsed; a body without a result key throws and
            // ends with null.
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                String message = json.getString("result");
                result = message;
                if ("0".equals(data)){
                    String errMsg = json.getString("errMsg");
                    return errMsg;
                }
                return data;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null return (empty, HTML or unparsable body) skips the callback entirely.
        if (result != null) {
            callback.onOpen(this.result);
        }
    }

}
