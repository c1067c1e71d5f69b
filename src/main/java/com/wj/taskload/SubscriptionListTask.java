/*
 * Fetches a page of users with the stored cookie and parses Variables.userlist into
 * SubscriptionBean objects. It hands that list, with the caller-given position, to the listener.
 * Parsing fills the subscriptions field on the worker thread, and onPostExecute reads it after the
 * task completes. The position plays no part in the request and is only passed back.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.HttpUtil;
import com.wj.activity.common.PeopleInfoActivity;
import com.wj.bean.SubscriptionBean;
import com.wj.interfac.SubscriptionPageListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionListTask extends BaseLoadTask<String, Void, String> {
    private SubscriptionPageListener listener3;
    private List<SubscriptionBean> subscriptions;
    /**
     * Holds the bean being built and is used only inside doInBackground; after the loop it refers
     * to the last entry.
     */
    private SubscriptionBean subscription;

    private int position;

    public SubscriptionListTask(PeopleInfoActivity listener, Context context, int position) {
        super(context);
        this.listener3 = listener;
        this.position = position;
        subscriptions = new ArrayList<SubscriptionBean>();
    }

    @Override
    protected String doInBackground(String... params) {
        String data = HttpUtil.getWithCookie(params[0], context);
        JSONObject json;
        try {
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                JSONObject variables = json.getJSONObject("Variables");
                // A null or missing userlist leaves the list empty without an error.
                if (!variables.isNull("userlist")) {
                    JSONArray list = variables.getJSONArray("userlist");
                    for (int i = 0; i < list.length(); i++) {
                        subscription = new SubscriptionBean();
                        JSONObject jsonSubscription = list.getJSONObject(i);
                        // uid, username and mutual are required; a missing one throws and ends
                        // parsing with the entries gathered so far. Only avatar falls back to an
                        // empty string.
                        String watchUid = jsonSubscription.getString("uid");
                        String watchName = jsonSubscription.getString("username");
                        String mutual = jsonSubscription.getString("mutual");
                        String avatar = jsonSubscription.isNull("avatar") ? "" : jsonSubscription.getString("avatar");

                        subscription.setUid(watchUid);
                        subscription.setUsername(watchName);
                        subscription.setMutual(mutual);
                        subscription.setAvatar(avatar);
                        subscriptions.add(subscription);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only a null body skips the callback. A non-null body that failed to parse still delivers
        // an empty or partial list.
        if (null != result) {
            listener3.onSubscriptionsPage(this.subscriptions, this.position);
        }
    }

}
