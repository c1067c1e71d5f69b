/*
 * Uploads the files named by ids together with form fields and passes the raw response to a
 * DynamicCallback. parseResultMessage is a separate static step. It turns such a response into one
 * string: the tid, "v_v", then a status text.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.HttpUtil;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostResultTask extends BaseLoadTask<String, Void, String> {

    private HashMap<String, String> params = new HashMap<String, String>();

    private DynamicCallback callback;

    private ArrayList<String> ids;

    public PostResultTask(ArrayList<String> ids, DynamicCallback callBack, Context context, HashMap<String, String> params) {
        super(context, true);
        this.callback = callBack;
        this.ids = ids;
        this.params = params;

    }

    /**
     * Example: Variables {tid: "12", credit: "+2"} with messageval post_newthread_succeed gives
     * "12v_v发布成功！+2". For an empty or HTML body both parts are still null, and string
     * concatenation yields "nullv_vnull".
     */
    public static String parseResultMessage(String json) {
        JSONObject jsonObject;
        String news = null;
        String tid = null;
        try {
            if (TextUtils.isEmpty(json) || json.startsWith("<!DOCTYPE")) {
                return tid + "v_v" + news;
            }
            jsonObject = new JSONObject(json);
            //获取业务数据
            JSONObject variables = jsonObject.isNull("Variables") ? null : jsonObject
                    .getJSONObject("Variables");
            // Without Variables, tid and credit stay null and show as "null" in the returned
            // string.
            if (variables != null) {
                news = variables.isNull("credit") ? "" : variables.getString("credit");
                tid = variables.isNull("tid") ? "" : variables.getString("tid");
            }
            JSONObject loginStateInfo = jsonObject.getJSONObject("Message");
            String msg = loginStateInfo.getString("messageval");
            String state;
            if (msg.equals("post_newthread_succeed")) {
                state = "发布成功！" + news;
            } else if (msg.equals("post_edtthread_succeed")) {
                state = "修改成功!";
            } else {
                // Any other messageval uses the server's own messagestr text.
                state = loginStateInfo.getString("messagestr");
            }
            return tid + "v_v" + state;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, for example a missing Message object. Returns
        // whatever tid and credit were read before the failure.
        return tid + "v_v" + news;
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the upload URL; the form fields come from this.params, not from the
        // varargs.
        return HttpUtil.uploadFilesWithFields(context, params[0], this.params, ids);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        callback.onResult(result);
    }
}
