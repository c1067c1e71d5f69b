/*
 * Fetches a followed-user list with the session cookie, maps Variables.userlist into
 * SubscriptionBean objects, and returns the list with the caller's position to the listener. Every
 * bean carries the page formhash. The task result is the raw body, or null when the body is empty,
 * HTML or malformed.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.SubscriptionBean;
import com.wj.interfac.SubscriptionListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionListTask2 extends BaseLoadTask<String,Void,String> {

    private SubscriptionListener listener19;
    private int position;
    private List<SubscriptionBean> subscriptions;
    private SubscriptionBean subscription;


    public SubscriptionListTask2(SubscriptionListener listener, Context context,int position) {
        super(context);
        this.listener19=listener;
        this.position=position;
    }

    @Override
    protected String doInBackground(String... params) {
        String result= HttpUtil.getWithCookie(params[0],context);
        try {
            // Created before the checks, so the listener gets an empty list, not null, when
            // nothing parses.
            subscriptions=new ArrayList<>();
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                JSONObject variables=root.getJSONObject("Variables");
                // formhash is required; if it is missing, an exception is thrown before any user
                // is read.
                String formhash=variables.getString("formhash");
                if(!variables.isNull("userlist")){
                    JSONArray array=variables.getJSONArray("userlist");
                    for(int i=0;i<array.length();i++){
                        subscription=new SubscriptionBean();
                        JSONObject obj=array.getJSONObject(i);
                        subscription.setUid(obj.getString("uid"));
                        subscription.setUsername(obj.getString("username"));
                        subscription.setMutual(obj.getString("mutual"));
                        subscription.setFormHash(formhash);
                        subscription.setAvatar(obj.isNull("avatar")?"":obj.getString("avatar"));
                        subscriptions.add(subscription);
                    }
                }
                // Returned even when userlist is absent, giving an empty list with a non-null
                // result.
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a JSON error or for an empty or HTML body.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener19.onSubscriptionsLoaded(subscriptions,position);
    }
}
