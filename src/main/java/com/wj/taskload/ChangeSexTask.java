/*
 * Sends a GET request with the stored cookie and reports the outcome as a long toast.
 * doInBackground keeps the JSON result field in message. onPostExecute shows the success text only
 * when that field equals "1".
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramerel.util.HttpUtil;
import com.wj.taskload.base.BaseLoadTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeSexTask extends BaseLoadTask<String, Void, String> {
    private Context callerContext;
    private String message;

    public ChangeSexTask(Context context) {
        super(context);
        this.callerContext = context;

    }

    @Override
    protected String doInBackground(String... params) {
        String data = HttpUtil.getWithCookie(params[0], callerContext);
        JSONObject json;
        try {
            // Empty or HTML bodies leave message null, which leads to the failure toast.
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                String result = json.getString("result");
                message = result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Checks the stored field, not the result parameter; any other value, null included, shows
        // the failure text.
        if ("1".equals(message)){
            Toast.makeText(callerContext, "修改成功", Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(callerContext,"修改失败！",Toast.LENGTH_LONG).show();
        }
    }
}
