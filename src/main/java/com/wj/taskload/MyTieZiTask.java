/*
 * Fetches the user's threads with the session cookie, maps each element of Variables.data to a
 * MyTieZiBean, and returns the list with the caller's position to the listener after the task
 * finishes. Empty, HTML or unparsable responses leave the list empty, and the listener is called
 * anyway.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.MyTieZiBean;
import com.wj.interfac.MyTieZiListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTieZiTask extends BaseLoadTask<String,Void,String> {

    private List<MyTieZiBean> tieZiList;
    private MyTieZiListener listener15;
    /**
     * Index from the caller, passed back unchanged with the list.
     */
    private int position;

    public MyTieZiTask(MyTieZiListener listener, Context context,int position) {
        super(context);
        this.listener15=listener;
        this.position=position;
        tieZiList=new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String result= HttpUtil.getWithCookie(params[0],context);
        try {
            if(!TextUtils.isEmpty(result)&&!result.startsWith("<!DOCTYPE")){
                JSONObject root=new JSONObject(result);
                // A missing Variables object throws, the exception is caught below, and the list
                // stays empty.
                JSONObject variables=root.getJSONObject("Variables");
                // An absent or null data entry means no threads rather than an error.
                if(!variables.isNull("data")){
                    JSONArray array=variables.getJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        MyTieZiBean tieZiBean=new MyTieZiBean();
                        JSONObject object=array.getJSONObject(i);
                        tieZiBean.setTitle(object.getString("subject"));
                        // The time comes from lastpost, and setComment receives the views value.
                        tieZiBean.setTime(object.getString("lastpost"));
                        tieZiBean.setComment(object.getString("views"));
                        tieZiBean.setTid(object.getString("tid"));
                        tieZiList.add(tieZiBean);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing field stops parsing; threads added before it are kept.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        listener15.onMyTieZi(tieZiList,position);
    }
}
