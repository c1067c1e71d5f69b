/*
 * Fetches a thread list with the session cookie, maps each element of Variables.threadlist into a
 * SubPostsBean, and hands the list with the caller's position to the listener. The task result is
 * the raw body on success, and null when the body is empty, HTML or not parsable.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.SubPostsBean;
import com.wj.interfac.SubPostsListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubPostsListTask extends BaseLoadTask<String,Void,String> {

    private SubPostsListener listener20;
    private List<SubPostsBean> subPostsList;
    private SubPostsBean subPost;
    private int position;

    public SubPostsListTask(SubPostsListener listener,int position, Context context) {
        super(context);
        this.listener20=listener;
        this.position=position;
    }

    @Override
    protected String doInBackground(String... params) {
        String result= HttpUtil.getWithCookie(params[0],context);
        // Created before any check, so the listener never receives null, only a possibly empty
        // list.
        subPostsList=new ArrayList<>();
        try {
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                JSONObject variables=root.getJSONObject("Variables");
                // An absent threadlist yields an empty list with a non-null result.
                if(!variables.isNull("threadlist")){
                    JSONArray array=variables.getJSONArray("threadlist");
                    for(int i=0;i<array.length();i++){
                        subPost=new SubPostsBean();
                        JSONObject obj=array.getJSONObject(i);
                        subPost.setTid(obj.getString("tid"));
                        subPost.setSubject(obj.getString("subject"));
                        subPost.setUid(obj.getString("uid"));
                        subPost.setUsername(obj.getString("username"));
                        subPost.setViews(obj.getString("views"));
                        subPost.setDateline(obj.getString("dateline"));
                        subPost.setIsNew(obj.getString("isnew"));
                        // A missing avatar becomes ""; the other fields are required, and a
                        // missing one throws.
                        subPost.setAvatar(obj.isNull("avatar")?"":obj.getString("avatar"));
                        subPostsList.add(subPost);
                    }
                }
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for empty or HTML bodies and after a JSON error; beans parsed before the error
        // stay in the list.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener20.onSubPostsLoaded(subPostsList,position);
    }
}
