/*
 * Fetches the replies of one chat conversation with the session cookie and turns each element of
 * the response's list into a reply bean. doInBackground fills the task's replies list on the
 * background thread. onPostExecute then passes that list, together with the position given at
 * construction, to the callback on the UI thread.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.activity.message.ChatActivity;
import com.wj.bean.ZhanNeiMessageReplyBean;
import com.wj.interfac.ZhanNeiReplyListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载聊天回复列表.
 */
public class ChatReplyListTask extends BaseLoadTask<String, Void, String> {

    private ZhanNeiReplyListener callback;
    private int position;
    /**
     * Created empty in the constructor and filled during doInBackground. When the request or
     * parsing fails, the callback still receives a list, which may be empty.
     */
    private List<ZhanNeiMessageReplyBean> replies;

    public ChatReplyListTask(ChatActivity callback, Context context, int position) {
        super(context);
        this.callback = callback;
        this.position = position;
        replies = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... strings) {
        String s1 = HttpUtil.getWithCookie(strings[0], context);
        try {
            // Empty responses and HTML pages (text starting with a doctype) are skipped instead of
            // being parsed as JSON, which leaves the list empty.
            if ( !TextUtils.isEmpty(s1) && !s1.startsWith("<!DOCTYPE")) {
                JSONObject temp_obj_single = new JSONObject(s1);
                JSONObject varibles = temp_obj_single.getJSONObject("Variables");
                JSONArray list = varibles.getJSONArray("list");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject tempObj = list.getJSONObject(i);
                    ZhanNeiMessageReplyBean bean = new ZhanNeiMessageReplyBean();
                    // The form hash, the message id and the paging values are read from the shared
                    // Variables object, so every bean in one response carries the same values.
                    bean.setFormhash(varibles.getString("formhash"));
                    bean.setAuthorid(tempObj.getString("authorid"));
                    bean.setDateline(tempObj.getString("dateline"));
                    bean.setPmid(varibles.getString("pmid"));

                    bean.setPage(String.valueOf(varibles.getString("page")));
                    bean.setCount(String.valueOf(varibles.getString("count")));
                    bean.setPerpage(String.valueOf(varibles.getString("perpage")));

                    if (!tempObj.isNull("author")) {
                        bean.setAuthor(tempObj.getString("author"));
                    }
                    bean.setTouid(tempObj.getString("touid"));
                    // A missing or null avatar is stored as "0". Author and message are simply
                    // left unset when they are null.
                    bean.setAvatar(tempObj.isNull("avatar") ? "0" : tempObj.getString("avatar"));

                    if (!tempObj.isNull("message")) {
                        bean.setMessage(tempObj.getString("message"));
                    }
                    replies.add(bean);
                }
            }
        } catch (JSONException e) {
            // An error part way through the list ends the loop, but the beans added before it stay
            // in replies and are still delivered.
            e.printStackTrace();
        }
        return s1;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The list is handed on even when it is empty.
        if (replies != null) {
            callback.onReplysLoaded(replies, position);
        }
    }
}
