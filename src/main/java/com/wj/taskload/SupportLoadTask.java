/*
 * Fetches a URL with the session cookie in doInBackground, turns each entry of the reply's
 * Variables.list into a Support, and hands the collected list to the listener in onPostExecute.
 * The supports list is a field that doInBackground fills and onPostExecute reads, so one instance
 * serves one execution. An empty body or a page starting with <!DOCTYPE skips parsing. A malformed
 * reply stops parsing at the bad element and keeps whatever was added before it.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.HttpUtil;
import com.wj.bean.Support;
import com.wj.interfac.SupportLoadListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtil;

/**
 * Loads the "liked your post" notices (supportUrl) from Variables.list and hands them to the
 * listener, empty when the request or the parsing failed.
 */
public class SupportLoadTask extends BaseLoadTask<String, Void, String> {
    private SupportLoadListener supportListener;
    /**
     * Created empty in the constructor and filled only by doInBackground, so the listener always
     * gets a list, never null.
     */
    private List<Support> supports;

    public SupportLoadTask(Context context, SupportLoadListener listener) {
        super(context);
        this.supportListener = listener;
        supports = new ArrayList<Support>();
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the full request URL; context comes from BaseLoadTask.
        String data = HttpUtil.getWithCookie(params[0], context);
        // An empty reply or an HTML page is returned unparsed, which leaves supports empty for the
        // listener.
        if (TextUtils.isEmpty(data) || data.startsWith("<!DOCTYPE")) {
            return data;
        }
        try {
            JSONObject variables = new JSONObject(data).getJSONObject("Variables");
            // isNull is true both for a missing key and for a JSON null, so a reply without
            // notices leaves the list empty instead of throwing.
            if (!variables.isNull("list")) {
                JSONArray list = variables.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    Support support = new Support();
                    support.setTitle(JsonUtil.getString("title", obj));
                    support.setSubject(JsonUtil.getString("subject", obj));
                    support.setSusername(JsonUtil.getString("susername", obj));
                    support.setIco(JsonUtil.getString("ico", obj));
                    support.setDateline(JsonUtil.getString("dateline", obj));
                    support.setIsThread(JsonUtil.getString("isThread", obj));
                    supports.add(support);
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the loop where it happened; the entries added before it stay in
            // the list and onPostExecute still reports them.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Called on every run, including a failed request, with whatever was parsed, possibly
        // nothing.
        supportListener.onSupportsLoaded(supports);
    }
}
