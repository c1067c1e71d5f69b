/*
 * Fetches one page of a user's profile and threads with the session cookie. doInBackground builds
 * a USpace from Variables.space and one TaPostsBean per entry of Variables.threadlist, keeping
 * both in fields. onPostExecute then reports the profile only if one was built, and always reports
 * the thread list, each tagged with the mode fixed at construction. Because the results live in
 * fields, an instance serves one execution.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.HttpUtil;
import com.wj.bean.TaPostsBean;
import com.wj.bean.USpace;
import com.wj.interfac.TaSpaceListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtil;

/**
 * Loads one page of another user's threads (taThreadsUrl + uid + threadPageParam + page). The reply
 * carries the user's profile in Variables.space and the threads in Variables.threadlist; both go to
 * the listener with the load mode the caller passed (0 first load, 1 refresh, 2 next page).
 */
public class TaPostsTask extends BaseLoadTask<String, Void, String> {
    private TaSpaceListener spaceListener;
    /**
     * This class never reads mode itself; it only hands it back unchanged with each callback.
     */
    private int mode;
    /**
     * Stays null when the reply has no space object or parsing failed before it, and a null space
     * suppresses onUSpaceLoaded.
     */
    private USpace space;
    private List<TaPostsBean> posts;

    public TaPostsTask(Context context, TaSpaceListener listener, int mode) {
        super(context);
        this.spaceListener = listener;
        this.mode = mode;
        posts = new ArrayList<TaPostsBean>();
    }

    @Override
    protected String doInBackground(String... params) {
        String data = HttpUtil.getWithCookie(params[0], context);
        // An empty or HTML reply skips parsing, so space stays null and posts stays empty.
        if (TextUtils.isEmpty(data) || data.startsWith("<!DOCTYPE")) {
            return data;
        }
        try {
            JSONObject variables = new JSONObject(data).getJSONObject("Variables");
            // The profile is parsed before the thread list, so a JSONException here also leaves
            // posts empty.
            if (variables.has("space")) {
                JSONObject obj = variables.getJSONObject("space");
                space = new USpace();
                // formhash is read from the Variables object, one level above space, not from obj.
                space.setFormHash(JsonUtil.getString("formhash", variables));
                space.setUsername(JsonUtil.getString("username", obj));
                space.setGroupname(JsonUtil.getString("groupname", obj));
                space.setRegdate(JsonUtil.getString("regdate", obj));
                space.setAvatarSmall(JsonUtil.getString("avatar_small", obj));
                space.setAvatarBig(JsonUtil.getString("avatar_big", obj));
                space.setGuanzhu(JsonUtil.getString("guanzhu", obj));
                space.setFan_num(JsonUtil.getString("fan_num", obj));
                space.setFollow_num(JsonUtil.getString("follow_num", obj));
                space.setThreads(JsonUtil.getString("threads", obj));
                space.setPosts(JsonUtil.getString("posts", obj));
                space.setWealth(JsonUtil.getString("wealth", obj));
            }
            // A missing or JSON-null threadlist leaves posts empty, since isNull covers both.
            if (!variables.isNull("threadlist")) {
                JSONArray list = variables.getJSONArray("threadlist");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject obj = list.getJSONObject(i);
                    TaPostsBean bean = new TaPostsBean();
                    bean.setTid(JsonUtil.getString("tid", obj));
                    bean.setSubject(JsonUtil.getString("subject", obj));
                    bean.setViews(JsonUtil.getString("views", obj));
                    bean.setDateLine(JsonUtil.getString("dateline", obj));
                    bean.setThumb(JsonUtil.getString("thumb", obj));
                    posts.add(bean);
                }
            }
        } catch (JSONException e) {
            // On a parse error the fields keep what was built before the bad element, and
            // onPostExecute still runs with them.
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Without a parsed profile this run sends no onUSpaceLoaded at all, only the posts
        // callback below.
        if (space != null) {
            spaceListener.onUSpaceLoaded(space, mode);
        }
        // The posts callback also ends the refresh and the wait dialog, so it runs after a failed
        // request too, with an empty list.
        spaceListener.onTaPostsLoaded(posts, mode);
    }
}
