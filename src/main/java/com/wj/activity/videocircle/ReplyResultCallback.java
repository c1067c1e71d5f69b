/*
 * Handles the server response to a reply post made by UserDynamicReplayActivity. It first clears
 * the activity's submitting flag, then maps the response text to a toast. On success it closes the
 * activity with the reply details as the result. The static sendResult lets ConfirmClickListener
 * trigger the same closing path.
 */
package com.wj.activity.videocircle;

import android.content.Intent;
import android.text.TextUtils;

import com.wj.interfac.DynamicCallback;
import com.wj.taskload.PostReplyTask;
import com.bramerel.util.DateUtil2;

class ReplyResultCallback implements DynamicCallback {
    final UserDynamicReplayActivity activity;

    ReplyResultCallback(UserDynamicReplayActivity activity) {
        this.activity = activity;
    }

    static void sendResult(ReplyResultCallback callback, String message) {
        callback.finishWithResult(message);
    }

    /**
     * Hides the keyboard and returns uid, name, content, isReplay, tid and pid read from the
     * activity; -1 is Activity.RESULT_OK.
     */
    private void finishWithResult(String message) {
        DateUtil2.hideSoftInput(this.activity);
        Intent intent = new Intent();
        intent.putExtra("uid", UserDynamicReplayActivity.getUserId(this.activity));
        intent.putExtra("name", UserDynamicReplayActivity.getUserName(this.activity));
        intent.putExtra("content", UserDynamicReplayActivity.getReplyContent(this.activity));
        intent.putExtra("isReplay", UserDynamicReplayActivity.isReply(this.activity));

        intent.putExtra("tid", UserDynamicReplayActivity.getThreadId(this.activity));
        intent.putExtra("pid", UserDynamicReplayActivity.getPostId(this.activity));
        this.activity.setResult(-1, intent);
        this.activity.finish();
    }

    @Override
    public void onResult(String result) {
        // The request has ended, so the next send may go out.
        UserDynamicReplayActivity.setSubmitting(this.activity, false);
        // Nothing is shown unless contentReady is true.
        if (this.activity.contentReady) {
            // Substring checks run in order. "post_flood_ctrl" is contained in
            // "post_flood_ctrl_posts_per_hour", so the hourly-limit check must come first, or that
            // response would get the 5-second message.
            if (TextUtils.isEmpty(result)) {
                this.activity.showToast("回复失败，请稍后重试!");
            } else if (result.contains("succeed")) {
                // Appends PostReplyTask's static credit text to the success toast, then closes
                // with the result.
                this.activity.showToast("回复成功!" + PostReplyTask.credit);
                finishWithResult(result);
            } else if (result.contains("post_flood_ctrl_posts_per_hour")) {
                this.activity.showToast("每小时限制发回帖 20 个，请稍候再发表");
            } else if (result.contains("post_message_tooshort")) {
                this.activity.showToast("回复的字符数过少");
            } else if (result.contains("post_flood_ctrl")) {
                this.activity.showToast("抱歉，您两次发表间隔少于 5 秒，请稍候再发表");
            } else if (result.contains("replyperm_login_nopermission")) {
                this.activity.showToast("抱歉，您尚未登录，没有权限在该版块回帖");
            } else {
                this.activity.showToast("回复失败");
            }
        }
    }
}
