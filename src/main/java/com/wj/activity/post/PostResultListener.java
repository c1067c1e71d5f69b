/*
 * Turns the server's response to a reply post into feedback on a ReplyActivity. onResult first
 * compares the activity's selected images with the attachment ids that were sent. It then matches
 * marker substrings in the response. A success either finishes at once or first shows a dialog
 * naming the images that failed, and that dialog's confirm button reaches returnResult through
 * triggerReturnResult. Each recognised error shows its own toast and reopens the input.
 */
package com.wj.activity.post;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.wj.interfac.DynamicCallback;
import com.wj.taskload.PostReplyTask;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.DateUtil2;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;

/**
 * Handles the result of PostReplyTask.
 */
class PostResultListener implements DynamicCallback {

    private final ReplyActivity activity;
    /**
     * Attachment ids sent with this reply; its size is subtracted from the activity's
     * selected-image count.
     */
    private final ArrayList list;

    PostResultListener(ReplyActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onResult(String result) {
        // When contentReady is false the response is dropped with no change to the views.
        if (activity.contentReady) {
            // Counts selected images that got no attachment id: 5 selected and 3 ids sent gives 2,
            // and a text-only reply gives 0.
            int size = activity.checkedList2.size() - list.size();
            if (!TextUtils.isEmpty(result)) {
                if (result.contains("succeed")) {
                    ActionLogger.record(activity.activityContext,
                            ReplyActivity.getSessionStore(activity).getRecord());
                    if (size == 0) {
                        activity.showToast("回复成功!"
                                + PostReplyTask.credit);
                        returnResult(result);
                    } else {
                        String message = "回复成功，您有" + size + "张图片上传失败";
                        SpannableString spannableString = new SpannableString(message);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                        // Characters 0 to 6 are the fixed prefix, so the red span starting at 7
                        // covers the count, e.g. the '2' for two failed images.
                        spannableString.setSpan(foregroundColorSpan, 7, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        new AlertDialog(activity.activityContext)
                                .builder()
                                .setMsg(spannableString)
                                .setPositiveButton("确定",
                                        new ConfirmClickListener(this, result))
                                .setCancelable(false)
                                .show();
                    }
                } else if (result.contains("post_flood_ctrl_posts_per_hour")) {
                    // This branch is tested before the shorter post_flood_ctrl marker, which this
                    // marker contains; it resets only the submit button and the progress bar.
                    ReplyActivity.getSubmitButton(activity).setVisibility(View.VISIBLE);
                    ReplyActivity.getProgressBar(activity).setVisibility(View.GONE);
                    activity.showToast("每小时限制发回帖 20 个，请稍候再发表");
                } else if (result.contains("post_message_tooshort")) {
                    ReplyActivity.restoreAfterError(activity);
                    activity.showToast("回复的字符数过少");
                } else if (result.contains("post_flood_ctrl")) {
                    ReplyActivity.restoreAfterError(activity);
                    activity.showToast("抱歉，您两次发表间隔少于 5 秒，请稍候再发表");
                } else if (result.contains("replyperm_login_nopermission")) {
                    ReplyActivity.restoreAfterError(activity);
                    activity.showToast("抱歉，您尚未登录，没有权限在该版块回帖");
                } else {
                    activity.showToast("回复失败");
                    ReplyActivity.restoreAfterError(activity);
                }
            } else {
                activity.showToast("回复失败，请稍后重试!");
                ReplyActivity.restoreAfterError(activity);
            }
        }
    }

    private void returnResult(String result) {
        DateUtil2.beforeLeave(activity);
        Intent intent = new Intent();
        // The response must contain the v_v separator; the text after the first one becomes
        // gotoUrl, and with no separator index 1 throws.
        intent.putExtra("gotoUrl", result.split("v_v")[1]);
        intent.putExtra("replayPid", ReplyActivity.getReplyPid(activity));
        intent.putExtra("successPid", PostReplyTask.pid);
        // The caller receives result code 1003 with the target URL, the replied-to pid and the pid
        // stored by PostReplyTask.
        activity.setResult(1003, intent);
        activity.finish();
    }

    /**
     * Static entry used by ConfirmClickListener so the dialog's confirm button can reach the
     * private returnResult.
     */
    static void triggerReturnResult(PostResultListener listener, String text) {
        listener.returnResult(text);
    }
}
