/*
 * Fetches a follower list with the session cookie in the background, turns each entry of
 * Variables.userlist into a MyFansBean, and hands the list with the caller's position to the
 * listener after the task finishes. The list is filled in doInBackground and read in
 * onPostExecute, and the constructor creates it once, so each instance is run once.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.MyFansBean;
import com.wj.interfac.MyFansListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansListTask extends BaseLoadTask<String,Void,String> {

    private MyFansListener listener13;
    private List<MyFansBean> fansList;
    /**
     * Caller-supplied index, passed back unchanged with the list so the receiver knows which
     * request finished.
     */
    private int position;

    public FansListTask(MyFansListener listener, Context context,int position) {
        super(context);
        this.listener13=listener;
        this.position=position;
        fansList=new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String result= HttpUtil.getWithCookie(params[0],context);
        try {
            // Empty responses and HTML pages (starting with "<!DOCTYPE") are skipped, and the
            // listener then gets an empty list.
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                if(!root.isNull("Variables")){
                    JSONObject variables=root.getJSONObject("Variables");
                    String formhash=variables.getString("formhash");
                    JSONArray array=variables.getJSONArray("userlist");
                    for(int i=0;i<array.length();i++){
                        JSONObject item=array.getJSONObject(i);
                        MyFansBean bean=new MyFansBean();
                        bean.setUid(item.getString("uid"));
                        bean.setUsername(item.getString("username"));
                        bean.setMutual(item.getString("mutual"));
                        bean.setAvatar(item.isNull("avatar")?"":item.getString("avatar"));
                        // The page-level formhash is copied into every bean.
                        bean.setFormHash(formhash);
                        fansList.add(bean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener13.onFansLoaded(fansList,position);
    }
}
