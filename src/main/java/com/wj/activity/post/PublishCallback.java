/*
 * Handles the reply to the thread-creation request. onBegin serves as the failure path and unlocks
 * the form. onSuccess splits the built result on "v_v" into a thread id and a message, and
 * compares checked images with uploaded URLs. It then opens the new thread, either at once or
 * after a warning dialog whose button does the same through RetryClickListener.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.wj.activity.user.FuWuFabuActivity;
import com.wj.activity.web.WebDetailActivity;
import com.wj.bean.RewardBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.NewThreadTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.ActivityStack;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;

class PublishCallback implements BeginSuccessListener {
    private final PostForumActivity activityRef;
    /**
     * URLs that were uploaded for this publish; empty on the direct, video and over-limit paths.
     */
    private final ArrayList urlAttachs;

    PublishCallback(final PostForumActivity activityRef, final ArrayList urlAttachs) {
        this.activityRef = activityRef;
        this.urlAttachs = urlAttachs;
    }

    @Override
    public void onBegin() {
        activityRef.showToast("网络不给力，请稍后重试!");
        PostForumActivity.getSubmitButton(activityRef).setVisibility(View.VISIBLE);
        PostForumActivity.getProgressBar(activityRef).setVisibility(View.GONE);
        PostForumActivity.getLoadingDialog(activityRef).dismiss();
    }

    @Override
    public void onSuccess(String s) {
        String result = NewThreadTask.buildPostResult(s);
        RewardBean reward = NewThreadTask.parseRewardInfo(s);
        String[] split2 = result.split("v_v");
        // Checked images minus uploaded URLs: 5 checked and 3 uploaded gives 2 reported as failed.
        int diff = (PostForumActivity.getAttachUrls(activityRef).size() - urlAttachs.size());
        if (diff == 0) {
            if (split2.length > 1) {
                activityRef.showToast(split2[1]);
            }
            openPostDetail(split2, reward);
        } else {
            String errMsg = "发布成功，您有" + diff + "张图片上传失败";
            SpannableString hightlightErr = new SpannableString(errMsg);
            // The text before the count is 7 characters long, so the span from 7 to 8 colours the
            // first digit of diff.
            hightlightErr.setSpan(new ForegroundColorSpan(Color.RED), 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 高亮
            AlertDialog builder = new AlertDialog(activityRef.activityContext).builder();
            builder.setMsg(hightlightErr).setPositiveButton("确定", new RetryClickListener(this, split2, reward)).setCancelable(false).show();
        }
        // Dismissed in both branches; the warning dialog, if shown, stays until its button is
        // pressed.
        PostForumActivity.getLoadingDialog(activityRef).dismiss();
    }

    void openPostDetail(String[] split, RewardBean reward) {
        // An empty, blank or literal "null" thread id counts as failure: the message is shown and
        // the form is unlocked without leaving the screen.
        if (split.length == 0 || TextUtils.isEmpty(split[0]) || "null".equals(split[0])) {
            activityRef.initPage();
            if (split.length > 1) {
                activityRef.showToast(split[1]);
            }
            PostForumActivity.getSubmitButton(activityRef).setVisibility(View.VISIBLE);
            PostForumActivity.getProgressBar(activityRef).setVisibility(View.GONE);
        } else {
            ActionLogger.onEvent(activityRef.activityContext, ActionLogger.getInstance().getPostSuccessEventId());
            // Opens the new thread's detail page with board and thread ids, adding reward extras
            // only when a reward was parsed, then closes FuWuFabuActivity from the stack and this
            // screen.
            Intent intent = new Intent(activityRef.activityContext, WebDetailActivity.class);
            intent.putExtra("fid", PostForumActivity.getPostBean(activityRef).getFid());
            intent.putExtra("tid", split[0]);
            intent.putExtra("postsInput", 34);
            if (reward != null) {
                intent.putExtra("reward_title", reward.getTitle());
                intent.putExtra("reward_credit", reward.getCredit());
            }
            activityRef.startActivity(intent);
            ActivityStack.finishActivity(FuWuFabuActivity.class.getName());
            activityRef.finish();
        }
    }
}
