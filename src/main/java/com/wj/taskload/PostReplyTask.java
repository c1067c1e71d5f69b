/*
 * Posts a reply form and reads the JSON answer: fields from Variables go into instance and static
 * fields, and the Message part builds a result text. onPostExecute passes that text to the
 * callback and shows a reward toast when the reply carried a reward with both title and credit.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wj.bean.RewardBean;
import com.wj.customview.RewardTipsToast;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;

import java.util.HashMap;
import java.util.LinkedHashMap;

import json.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回帖
 */
public class PostReplyTask extends BaseLoadTask<String, Void, String> {

    private DynamicCallback rewardListener;
    private String messageValue;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * favId, pid and credit are static, so all instances share them and each reply that carries
     * Variables overwrites them; a missing favid gives "0" and a missing credit gives "".
     */
    public static String favId;
    public static long pid;
    public String gotoUrl;
    public static String credit;
    private RewardBean rewardBean;

    public PostReplyTask(Context context, HashMap<String, String> params, DynamicCallback callback) {
        super(context);
        this.params = params;
        this.rewardListener = callback;
    }

    @Override
    protected String doInBackground(String... url) {
        com.elvishew.xlog.XLog.d(params.toString());
        String message = HttpUtil.postForm(url[0], params, context);
        com.elvishew.xlog.XLog.d("回帖返回数据: " + message);
        JSONObject obj;
        try{
            if(!TextUtils.isEmpty(message) && !message.startsWith("<!DOCTYPE")){
                obj = new JSONObject(message);
                JSONObject variables;
                // Variables is read only when it is present and not empty as text; otherwise the
                // fields keep their previous values, and gotoUrl stays null for a new task.
                if(!TextUtils.isEmpty(obj.isNull("Variables") ? "" : obj.getString("Variables"))) {
                    variables = obj.getJSONObject("Variables");
                    favId = variables.isNull("favid") ? "0" : variables.getString("favid");
                    pid = JsonParser2.getLongValue("pid", variables);
                    gotoUrl = variables.isNull("gotourl") ? "0" : variables.getString("gotourl");
                    credit = variables.isNull("credit") ? "" : variables.getString("credit");
                    rewardBean = JsonParser2.parseReward(JsonUtil.getJSONObject("rewardInfo", variables));
            }
                JSONObject messObj = obj.getJSONObject("Message");
                // Joined with the "v_v" separator: messageval "ok" and gotourl "0" give "okv_v0",
                // and a null gotoUrl is appended as "null". A JSON error here or earlier is
                // caught, leaving messageValue null, and the callback then receives null.
                messageValue = messObj.getString("messageval") + "v_v" + gotoUrl;
            }
        }catch (JSONException e1) {
            e1.printStackTrace();
        }
        return message;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Log.i("dd", "回帖->" +s);
        // The callback runs on every completion, even when the reply was empty or HTML and
        // messageValue is null.
        rewardListener.onResult(messageValue);

        if(rewardBean != null && !TextUtils.isEmpty(rewardBean.getTitle()) && !TextUtils.isEmpty(rewardBean.getCredit()) ){
            new RewardTipsToast(context).show(rewardBean.getTitle(),rewardBean.getCredit());
        }
    }

    /**
     * 支持进度
     */
    public PostReplyTask(Context context, LinkedHashMap<String, String> params, DynamicCallback callback2, boolean showProgress) {
        // The progress dialog is made non-cancelable after the base class sets it up; a
        // LinkedHashMap keeps form fields in insertion order.
        super(context, showProgress);
        setDialogNotCancelable();
        this.params = params;
        this.rewardListener = callback2;
    }



}
