/*
 * Submits a new thread as a form post, and provides static helpers that read the server's reply.
 * The task posts formParams to a submit URL built from the topic parameter and returns the raw
 * response. A caller can pass that string to buildPostResult to get the thread id and a result
 * text, and to parseRewardInfo to get the reward details. The progress dialog cannot be dismissed
 * while posting.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import app.net.ApiUrls;
import json.JsonUtil;
import com.wj.bean.RewardBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 发帖Task
 */
public class NewThreadTask extends BaseLoadTask<String, Void, String> {
    private String topicParam;
    private HashMap<String, String> formParams;

    public NewThreadTask(String topicParam, LinkedHashMap<String, String> paramMap,
                         BeginSuccessListener callback, Context mContext) {
        super(mContext, callback, false);
        setDialogNotCancelable();
        this.topicParam = topicParam;
        this.formParams = paramMap;
    }

    @Override
    protected String doInBackground(String... strings) {
        // The URL is the base submit address, then topicParam, then &topicsubmit=yes, joined with
        // no separator added.
        String s1 = HttpUtil.postForm(ApiUrls.newThreadSubmitUrl + topicParam + "&topicsubmit=yes",
                formParams, context);
        return s1;
    }

    /**
     * Returns the tid and a message joined by "v_v". For an empty or HTML response both parts stay
     * null, giving "nullv_vnull". Example: tid 123, credit "+2" and messageval
     * post_newthread_succeed give "123v_v发帖成功！+2".
     */
    public static String buildPostResult(String json) {
        String credit = null;
        String tid = null;
        String obtainIntegral = null;
        if (!TextUtils.isEmpty(json) && !json.startsWith("<!DOCTYPE")) {
            JSONObject obj = JsonUtil.parseObject(json);
            credit = JsonUtil.getString("credit", obj);
            tid = JsonUtil.getString("tid", obj);
            JSONObject messageObj = JsonUtil.parseRoot(json);
            String type = JsonUtil.getString("messageval", messageObj);
            if (type.equals("post_newthread_succeed")) {
                obtainIntegral = "发帖成功！" + credit;
            } else {
                // For any other messageval, the server's messagestr becomes the second part.
                obtainIntegral = JsonUtil.getString("messagestr", messageObj);
            }
        }
        return tid + "v_v" + obtainIntegral;
    }

    /**
     * 解析返回值中的奖励信息。
     *
     * @param json 服务器返回的json.
     */
    public static RewardBean parseRewardInfo(String json) {
        // Null for an empty or HTML response. Otherwise it is whatever the parser builds from the
        // rewardInfo object.
        RewardBean rewardBean = null;
        if (!TextUtils.isEmpty(json) && !json.startsWith("<!DOCTYPE")) {
            JSONObject rewardInfoobj = JsonUtil.getObject("rewardInfo", JsonUtil.parseObject(json));
            rewardBean = JsonParser2.parseReward(rewardInfoobj);
        }
        return rewardBean;
    }


}
