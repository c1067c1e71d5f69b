/*
 * Loads the user's saved collection entries with the session cookie. Each list element is parsed
 * into a MyCollectBean in the background. onPostExecute passes the list, together with the
 * position from the constructor, to the callback. Because the list is created empty in the
 * constructor, a failed or rejected response gives the callback an empty list rather than null.
 */
package com.wj.taskload;

import android.content.Context;

import com.wj.bean.MyCollectBean;
import com.wj.interfac.MyCollectListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.TextUtil;

import json.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏.
 */
public class MyCollectionTask extends BaseLoadTask<String, Void, String> {
    private MyCollectListener callback;
    private int position;
    private List<MyCollectBean> collections;

    public MyCollectionTask(Context context, MyCollectListener callback, int position) {
        super(context);
        this.callback = callback;
        this.position = position;

        collections = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        String s1 = HttpUtil.getWithCookie(strings[0], context);
        try {
            // TextUtil.isValid decides whether the response is parsed at all. Anything it rejects
            // leaves the list empty.
            if (TextUtil.isValid(s1)) {
                JSONObject obj2 = JsonUtil.parseObject(s1);
                JSONArray list = JsonUtil.getArray("list", obj2);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject tempObj = list.getJSONObject(i);
                    MyCollectBean bean = new MyCollectBean();
                    bean.setAuthor(JsonUtil.getString("author", tempObj));
                    bean.setDateline(JsonUtil.getString("dateline", tempObj));
                    // The id is read with JsonUtil.getId, unlike the string fields around it.
                    bean.setId(JsonUtil.getId("id", tempObj));
                    bean.setReplies(JsonUtil.getString("replies", tempObj));
                    bean.setTitle(JsonUtil.getString("title", tempObj));
                    bean.setFavid(JsonUtil.getString("favid", tempObj));
                    bean.setFid(JsonUtil.getString("fid", tempObj));
                    collections.add(bean);
                }
            }
        } catch (JSONException e) {
            // An error on one element ends the loop. Beans added before it are kept and delivered.
            e.printStackTrace();
        }
        return s1;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.onMyCollects(collections, position);
    }
}
