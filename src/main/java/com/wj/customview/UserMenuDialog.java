/*
 * Builds and shows an AlertDialog in the constructor, with items chosen by whether uid differs
 * from myUid. The follow items run changeFollow on a new background thread. It posts fuid and
 * formhash, reads "result" from the JSON reply, and switches back to the UI thread to notify the
 * listener and show a toast. The report item starts JuBaoActivity with the member's uid and the
 * form hash.
 */
package com.wj.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.bramerel.util.HttpUtil;
import com.bramerel.util.UserSession;
import com.wj.activity.web.JuBaoActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.net.ApiUrls;

/**
 * Menu of a user's profile page, titled with the user's name: "关注TA" and "取消关注" (not on one's
 * own page) post the follow change and tell the OnFollowChangedListener the new state ("1"
 * following, "0" not); "举报" opens the member report. The menu shows as soon as it is built.
 */
public class UserMenuDialog {

    public interface OnFollowChangedListener {
        void onFollowChanged(String state);
    }

    private final OnFollowChangedListener listener;
    private final Activity activity;
    private final String uid;

    public UserMenuDialog(OnFollowChangedListener listener, Activity activity, String uid, String myUid, String name) {
        this.listener = listener;
        this.activity = activity;
        this.uid = uid;
        // Final because the click callback maps the tapped index back to its label.
        final List<String> items = new ArrayList<>();
        // A null uid, or the viewer's own uid, leaves only 举报, so index 0 then means report.
        if (uid != null && !uid.equals(myUid)) {
            items.add("关注TA");
            items.add("取消关注");
        }
        items.add("举报");
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Items are dispatched by label, not index, because the indices shift when
                        // the follow items are left out.
                        String item = items.get(which);
                        if ("关注TA".equals(item)) {
                            changeFollow(ApiUrls.addFollowUrl, "1", "已关注");
                        } else if ("取消关注".equals(item)) {
                            changeFollow(ApiUrls.delFollowUrl, "0", "已取消关注");
                        } else {
                            report();
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void changeFollow(final String url, final String newState, final String successText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("fuid", uid);
                params.put("formhash", UserSession.getFormHash());
                // The network call runs on this worker thread, off the UI thread.
                String response = HttpUtil.postForm(url, params, activity);
                String result = "";
                // A reply that cannot be parsed or has no "result" leaves result empty, which
                // counts as a failure.
                try {
                    result = new JSONObject(response).getString("result");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                // Only a result of exactly "1" counts as success.
                final boolean ok = "1".equals(result);
                // The listener and the toast run on the UI thread. The listener hears only
                // successes, while the toast reports either outcome.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onFollowChanged(newState);
                        }
                        Toast.makeText(activity, ok ? successText : "操作失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    private void report() {
        Intent intent = new Intent(activity, JuBaoActivity.class);
        intent.putExtra("type", "member");
        intent.putExtra("uid", uid);
        // The report screen gets type "member", the reported uid and the current form hash as
        // extras.
        intent.putExtra("formhash", UserSession.getFormHash());
        activity.startActivity(intent);
    }
}
