/*
 * Holds helpers that web screens call with their own Context: iOS-style AlertDialog prompts, two
 * POST requests that join or cancel an activity signup, and launchers for the share sheet and an
 * out-link web screen. buildShareModel turns the WebView's current page into a ShareModel, and
 * startShareActivity passes it as the serializable "share" extra that WebShareActivity reads back.
 * The network helpers hand the caller's DynamicCallback to the posting task, so results go to the
 * caller, and the class keeps no state between calls.
 */
package com.wj.activity.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import app.net.ApiUrls;
import cn.dorvalio.app.util.HttpUrlChecker;
import com.elvishew.xlog.XLog;
import com.wj.activity.user.BindPhoneActivity;
import com.wj.bean.ShareModel;
import com.wj.interfac.DynamicCallback;
import com.wj.taskload.MessagePostTask;
import com.wj.taskload.PostResultTask;
import com.bramerel.util.DeviceInfo;
import com.bramerel.util.NetworkUtil;
import com.zf.iosdialog.widget.AlertDialog;
import res.R;

import java.util.ArrayList;
import java.util.HashMap;

public class WebActivityHelper {
    private void putNeedFormHashExtras(Intent intent) {
        intent.putExtra("isNeedFormHash", "NeedFormHash");
        intent.putExtra("fromHomeDetail", true);
    }

    public void showBindPhoneDialog(final Context context) {
        // builder() must run before the chained setters, which end in show(); the negative handler
        // does nothing itself, and the positive one starts BindPhoneActivity from the given
        // context.
        AlertDialog alertDialog = new AlertDialog(context).builder();
        alertDialog.setMsg(context.getResources().getText(R.string.bind_phone_tip).toString())
                .setNegativeButton(context.getResources().getText(R.string.cancel).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        })
                .setPositiveButton(context.getResources().getText(R.string.go_bind).toString(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BindPhoneActivity.class);
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * Title and text both take the page title, the link prefers shareLink over the page URL, and
     * the image is the first picture or a fixed icon.
     */
    public ShareModel buildShareModel(WebView webView, ArrayList<String> picList, String shareLink) {
        // picList must not be null, since toString() and size() are called on it without a check.
        XLog.d("picList=" + picList.toString() + ",shareLink=" + shareLink + ",title=" + webView.getTitle());
        ShareModel shareModel = new ShareModel();
        shareModel.setText(webView.getTitle());
        shareModel.setTitle(webView.getTitle());

        // An empty or null shareLink falls back to the WebView's current URL.
        if (!TextUtils.isEmpty(shareLink)) {
            shareModel.setUrl(shareLink);
        } else {
            shareModel.setUrl(webView.getUrl());
        }
        if (picList.size() > 0) {
            // Entries HttpUrlChecker accepts pass through; others are joined to baseUrl, e.g.
            // "data/a.jpg" becomes baseUrl + "/data/a.jpg".
            if (HttpUrlChecker.isHttpUrl(picList.get(0))) {
                shareModel.setImageUrl(picList.get(0));
            } else {
                shareModel.setImageUrl(ApiUrls.baseUrl + "/" + picList.get(0));
            }
        } else {
            // With no pictures the icon under baseUrl is used, so every branch sets an image URL.
            shareModel.setImageUrl(ApiUrls.baseUrl + "/app/ic.png");
        }
        return shareModel;
    }

    /**
     * Confirm posts formhash with activitycancel=true; cancel only makes view clickable again, and
     * confirm leaves view as it is.
     */
    public void showCancelDialog(final Context context, final String formhash, final DynamicCallback callback, final String tid, final View view) {
        AlertDialog alertDialog = new AlertDialog(context).builder();
        alertDialog.setTitle(context.getResources().getText(R.string.cancel_signup_title).toString())
                .setMsg(context.getResources().getText(R.string.cancel_signup_message).toString())
                .setPositiveButton(context.getResources().getText(R.string.confirm).toString(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("formhash", formhash);
                        params.put("activitycancel", "true");
                        // Offline, confirm sends no request and so the callback gets nothing from
                        // here.
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            new MessagePostTask(params, context, callback)
                                    .execute(ApiUrls.baseUrl + ApiUrls.activityJoinPath + tid + ApiUrls.activityApplyQuery);
                        }
                    }
                }).setNegativeButton(context.getResources().getText(R.string.cancel).toString(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                view.setClickable(true);
            }
        }).show();
    }

    /**
     * Posts a signup for tid with ext_friendnum 1, the localized signup message, formhash and the
     * device id; unlike the cancel path it does not check the network first.
     */
    public void submitActivityJoin(Context context, String formhash, String tid, DynamicCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("ext_friendnum", "1");
        params.put("message", context.getResources().getText(R.string.signup_message).toString());
        params.put("activitysubmit", "YES");
        params.put("formhash", formhash);
        params.put("deviceid", DeviceInfo.getDeviceId(context));
        new PostResultTask(null, callback, context, params).execute(ApiUrls.baseUrl + ApiUrls.activityApplyUrl + tid + ApiUrls.activityApplyParam);
    }

    public void startShareActivity(WebView webView, ArrayList<String> picList, String shareLink,
                                   Context context) {
        ShareModel shareModel = buildShareModel(webView, picList, shareLink);
        // The model goes as a Serializable extra under "share", the key
        // WebShareActivity.loadShareModel reads.
        Intent shareIntent = new Intent(context, WebShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", shareModel);
        shareIntent.putExtras(bundle);
        context.startActivity(shareIntent);
    }

    public void startOutLinkActivity(Context context, String linkUrl) {
        // An empty or null link starts nothing; otherwise WebOutLinkActivity gets the url and two
        // boolean flags.
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(context, WebOutLinkActivity.class);
            intent.putExtra("myerweima", true);
            intent.putExtra("url", linkUrl);
            intent.putExtra("fromWebProcess", true);
            context.startActivity(intent);
        }
    }
}
