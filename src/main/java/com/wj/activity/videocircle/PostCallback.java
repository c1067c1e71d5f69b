/*
 * Handles the server's reply to a post sent by PostTopicalActivity.submitPost. On success it
 * compares how many images the user picked with how many attachment ids were sent. With none
 * missing it closes the composer at once; otherwise it first shows a dialog naming the missing
 * count. Either way it closes the publish dialog and may show a reward toast. The failure path
 * only reports the error and closes the dialog.
 */
package com.wj.activity.videocircle;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.wj.app.AppApplication;
import com.wj.bean.RewardBean;
import com.wj.customview.RewardTipsToast;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.NewThreadTask;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;

class PostCallback implements BeginSuccessListener {

    final PostTopicalActivity activity;
    final ArrayList images;

    PostCallback(PostTopicalActivity activity, ArrayList images) {
        this.activity = activity;
        this.images = images;
    }

    /**
     * Broadcasts refreshVodList, limited to this app's own package so other apps cannot receive
     * it, then closes the composer.
     */
    void finishWithRefresh(String[] arr) {
        activity.sendBroadcast(new Intent("refreshVodList").setPackage(activity.getPackageName()));
        activity.finish();
    }

    /**
     * Serves as the failure path here. The composer stays open, so the user can publish again.
     */
    @Override
    public void onBegin() {
        activity.showToast("网络不给力，请稍后重试!");
        PostTopicalActivity.getLoadingDialog(activity).dismiss();
    }

    @Override
    public void onSuccess(String txt) {
        // The result is split on "v_v", and its second piece, when there is one, is the toast
        // shown on full success.
        String result = NewThreadTask.buildPostResult(txt);
        RewardBean rewardBean = NewThreadTask.parseRewardInfo(txt);
        String[] chunks = result.split("v_v");
        // The count is the number picked minus the ids actually sent: 5 picked and 3 ids gives 2.
        // Text and video posts have no selected list, so their count stays 0.
        int failCount = 0;
        if (PostTopicalActivity.getSelectedImages(activity) != null && PostTopicalActivity.getSelectedImages(activity).size() > 0) {
            failCount = PostTopicalActivity.getSelectedImages(activity).size() - images.size();
        }
        if (failCount == 0) {
            if (chunks.length > 1) activity.showToast(chunks[1]);
            finishWithRefresh(chunks);
        } else {
            String sb = "发布成功，您有" + failCount + "张图片上传失败";
            SpannableString ss = new SpannableString(sb);
            // Colors only character 7, the one right after the 7-character prefix, which is the
            // first digit of the count: the 2 in a count of 2.
            ss.setSpan(new ForegroundColorSpan(Color.RED), 7, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            new AlertDialog(activity.activityContext).builder()
                    .setMsg(ss)
                    .setPositiveButton("确定", new FinishClickListener(this, chunks))
                    .setCancelable(false)
                    .show();
        }
        // Runs in both branches. In the dialog branch the activity stays open until the user
        // confirms.
        PostTopicalActivity.getLoadingDialog(activity).dismiss();
        // The reward toast needs both a title and a credit. It is built on the application context
        // rather than the activity.
        if (rewardBean != null && !TextUtils.isEmpty(rewardBean.getTitle()) && !TextUtils.isEmpty(rewardBean.getCredit())) {
            new RewardTipsToast(AppApplication.appContext).show(rewardBean.getTitle(), rewardBean.getCredit());
        }
    }
}
