/*
 * Posts a delete request form in the background, reads the result flag from the reply's Variables
 * object and shows a success or failure toast.
 */
package com.wj.taskload;

import android.content.Context;
import android.widget.Toast;

import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtil;

public class DeleteTask extends BaseLoadTask<String, Void, String> {
    private String result;
    private HashMap<String, String> params;

    public DeleteTask(HashMap<String, String> params, Context context) {
        super(context);
        this.params = params;
    }

    @Override
    protected String doInBackground(String... urls) {

        String json = HttpUtil.postForm(urls[0], params, context);
        try {
            JSONObject rootObject = new JSONObject(json);
            JSONObject variables = rootObject.getJSONObject("Variables");
            // result is left null when the reply is not JSON or lacks Variables, and onPostExecute
            // treats that as a failure.
            result = JsonUtil.getString("result",variables);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Only the exact string "1" counts as success; any other value, including null, shows the
        // failure toast.
        if ("1".equals(result)) {
            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
        }

    }
}
