/*
 * Uploads an avatar in the background together with the user id, then reports the avatar URL taken
 * from the JSON reply to a DynamicCallback.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarUploadTask extends BaseLoadTask<String, Void, String> {

    private String avatarUrl;
    private DynamicCallback listener9;
    private String userId;

    public AvatarUploadTask(Context context, String userId, DynamicCallback listener) {
        super(context);
        this.listener9 = listener;
        this.userId=userId;
    }

    @Override
    protected String doInBackground(String... params) {
        String result  = HttpUtil.uploadFile(params[0], context,userId);

        XLog.d(result);

        try {
            // avatarUrl is set only when UrlUtil.isValid accepts the reply and
            // Variables.uploadavatar exists; otherwise it stays null and the callback receives
            // null.
            if(UrlUtil.isValid(result)){
                JSONObject json = new JSONObject(result);
                JSONObject variable = json.getJSONObject("Variables");
                avatarUrl = variable.getString("uploadavatar");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // The base class handling runs first, then the listener gets avatarUrl rather than the raw
        // reply.
        super.onPostExecute(result);

        listener9.onResult(avatarUrl);
    }
}
