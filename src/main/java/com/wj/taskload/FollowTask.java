/*
 * Follows a user: posts fuid and formhash to the follow endpoint, parses the result code and an
 * optional reward, then updates the caller's button and shows feedback. doInBackground writes
 * result and reward on the worker thread, and onPostExecute reads them after completion. result
 * starts at "-1", so an empty, HTML or unparsable response shows the same message as code -1.
 */
package com.wj.taskload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;
import com.wj.adapter.MyFansAdapter;
import com.wj.adapter.SubListAdapter;
import com.wj.app.AppApplication;
import com.wj.bean.RewardBean;
import com.wj.customview.RewardTipsToast;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;

import app.net.ApiUrls;
import json.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 *关注
 *
 */
public class FollowTask extends BaseLoadTask<String, Void, String> {

    private Context callerContext;
    private String uid;
    private RewardBean reward;
    private String formhash;
    /**
     * Returned when no result is parsed; leads to the -1 branch in onPostExecute.
     */
    private String result = "-1";
    /**
     * Its text and background are changed in onPostExecute on success.
     */
    private Button followButton;

    public FollowTask(Context context, String uid, String formhash, Button followButton, BeginSuccessListener listener) {
        super(context, listener);
        this.callerContext = context;
        this.uid = uid;
        this.formhash = formhash;
        this.followButton = followButton;
    }

    @Override
    protected String doInBackground(String... params) {
        HashMap<String, String> par = new HashMap<String, String>();
        par.put("fuid", uid);
        par.put("formhash", formhash);
        String data = HttpUtil.postForm(ApiUrls.addFollowUrl, par, callerContext);
        JSONObject json;
        try {
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                result = json.getString("result"); // 1成功关注
                // result is assigned first, so a JSONException in the reward step still leaves the
                // parsed code in place.
                reward = JsonParser2.parseReward(JsonUtil.getJsonObject("rewardInfo", json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if ("1".equals(result)) {
            followButton.setText("已关注");
            // The reward toast needs both a title and a credit; otherwise a plain success toast
            // appears.
            if (reward != null && !TextUtils.isEmpty(reward.getTitle()) && !TextUtils.isEmpty(reward.getCredit())) {
                // Shown on the application context rather than on callerContext.
                new RewardTipsToast(AppApplication.appContext).show(reward.getTitle(), reward.getCredit());
            } else { //如果没有奖励的时候，提示内容改为关注成功
                Toast.makeText(callerContext, "关注成功", Toast.LENGTH_SHORT).show();
            }
            // 更换按钮背景
            Drawable draAttenationCancel = MyFansAdapter.draAttenationCancel;
            // Uses the drawable held by MyFansAdapter and falls back to the one in SubListAdapter
            // when it is null.
            if (draAttenationCancel == null) {
                followButton.setBackgroundDrawable(SubListAdapter.draAttenationCancel);
            } else {
                followButton.setBackgroundDrawable(draAttenationCancel);
            }
        } else if ("-1".equals(result)) {
            Toast.makeText(callerContext, "" + "未登录", Toast.LENGTH_SHORT).show();
        } else if ("-2".equals(result)) {
            Toast.makeText(callerContext, "" + "uid错误", Toast.LENGTH_SHORT).show();
        } else if ("-3".equals(result)) {
            Toast.makeText(callerContext, "" + "不能关注自己", Toast.LENGTH_SHORT).show();
        } else if ("-4".equals(result)) {
            Toast.makeText(callerContext, "" + "不能关注该用户", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(callerContext, "" + "操作失败", Toast.LENGTH_SHORT).show();
        }
    }
}
