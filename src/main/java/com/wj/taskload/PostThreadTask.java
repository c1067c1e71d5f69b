/*
 * Posts a thread form together with attachment files in the background and gives the raw server
 * reply to a DynamicCallback. The static parsePostResult turns such a reply into one string: the
 * thread id and a message, joined by "v_v".
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.interfac.DynamicCallback;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PostThreadTask extends BaseLoadTask<String, Void, String> {

    private ArrayList<String> attachments;
    private HashMap<String, String> params;
    private DynamicCallback listener12;


    /**
     * flag is forwarded unchanged to BaseLoadTask's two-argument constructor, which decides its
     * effect.
     */
    public PostThreadTask(Context context, HashMap<String, String> params, ArrayList<String> attachments, boolean flag, DynamicCallback listener) {
        super(context,flag);
        listener12 = listener;
        this.attachments = attachments;
        this.params = params;
    }

    @Override
    protected String doInBackground(String... urls) {
        // Passes urls[0], the form map and the attachment list to HttpUtil.uploadFilesWithFields;
        // its reply text is returned as is.
        return HttpUtil.uploadFilesWithFields(context, urls[0], params, attachments);
    }

    // Returns "<tid>v_v<message>".
    public static String parsePostResult(String data) {
        JSONObject rootObj, varObj;
        String resultContent = null, tidString = null, credits = null;

        try {
            // Empty replies and HTML pages return early with both parts null, which string
            // concatenation renders as "nullv_vnull".
            if (TextUtils.isEmpty(data) || data.startsWith("<!DOCTYPE")) {
                return tidString + "v_v" + resultContent;
            }
            rootObj =new JSONObject(data);

            varObj =(rootObj.isNull("Variables") ? null : rootObj.getJSONObject("Variables"));
            if (varObj != null) {

                // Without a Variables object, credits and tidString stay null, so a successful new
                // post reads "发布成功！null" and the id part is "null".
                credits = (varObj.isNull("credit") ? "" : varObj.getString("credit"));
                tidString = (varObj.isNull("tid") ? "" : varObj.getString("tid"));
            }

            JSONObject Message =rootObj.getJSONObject("Message");

            String resultStr = Message.getString("messageval");
            // Example: tid "123" with messageval "post_edtthread_succeed" gives "123v_v修改成功!". Any
            // other messageval uses the server's messagestr as the message.
            if (resultStr.equals("post_newthread_succeed")) {
                resultContent = "发布成功！" + credits;
            } else if (resultStr.equals("post_edtthread_succeed")) {
                resultContent = "修改成功!";
            } else {
                resultContent = Message.getString("messagestr");
            }
        } catch (JSONException localException) {
             localException.printStackTrace();
             // on a parse failure the credit text read so far stands as the message
             resultContent = credits;
        }
        return tidString + "v_v" + resultContent;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The listener receives the raw reply; parsePostResult is not applied here.
        listener12.onResult(result);
    }
}
