/*
 * Posts form fields to the URL given as the first argument, keeps Variables.result from the JSON
 * reply in a field, and picks the toast text from that field in onPostExecute; no listener is
 * involved.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交请求，并根据返回的 result 提示是否发送成功
 */
public class SendMessageTask2 extends BaseLoadTask<String,Void,String> {

    /**
     * Set from Variables.result in the background; the local variable of the same name in
     * doInBackground holds the raw body instead.
     */
    private String result;
    private HashMap<String,String> params=new HashMap<>();

    public SendMessageTask2(HashMap<String,String> params, Context context) {
        super(context);
        this.params=params;
    }

    @Override
    protected String doInBackground(String... params) {
        String result= HttpUtil.postForm(params[0],this.params,context);
        try {
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                JSONObject variables=root.getJSONObject("Variables");
                this.result= variables.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Only "1" counts as success. A null from an empty, HTML or unparsable reply shows the
        // failure toast.
        if ("1".equals(result)) {
            Toast.makeText(context, "发送成功", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "发送失败", Toast.LENGTH_LONG).show();
        }
    }
}
