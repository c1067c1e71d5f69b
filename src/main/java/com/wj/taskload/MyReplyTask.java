/*
 * Loads the user's replies with the session cookie, turns each element of the top-level data array
 * into a MyReplyBean, and passes the list with the caller's tag to the listener after the task
 * finishes. Parsing goes through JsonUtil helpers and runs only when TextUtil.isValidResponse
 * accepts the body; otherwise the listener gets an empty list.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.bean.MyReplyBean;
import com.wj.interfac.MyReplyListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import json.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyTask extends BaseLoadTask<String,Void,String> {

    private MyReplyListener listener14;
    /**
     * Opaque caller value, passed back unchanged with the list and written to the log.
     */
    private int tag2;
    private List<MyReplyBean> replyList;

    public MyReplyTask(MyReplyListener listener, Context context,int tag) {
        super(context);
        this.listener14=listener;
        this.tag2=tag;
        replyList=new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpUtil.getWithCookie(params[0], context);
        // The whole response body is logged at debug level.
        XLog.d(result);
        try {
            if(TextUtil.isValidResponse(result)){
                JSONObject root=JsonUtil.parseObject(result);
                // Unlike the sibling tasks, this reads the array from the root object, not from
                // Variables.
                JSONArray dataArray=JsonUtil.getArray("data",root);
                for(int i=0;i<dataArray.length();i++){
                    MyReplyBean bean=new MyReplyBean();
                    JSONObject item=dataArray.getJSONObject(i);
                    bean.setTid(JsonUtil.getString("tid",item));
                    bean.setPid(JsonUtil.getString("pid",item));
                    bean.setSubject(JsonUtil.getString("subject",item));
                    bean.setAuthor(JsonUtil.getString("author",item));
                    bean.setDateline(JsonUtil.getString("dateline", item));
                    bean.setAuthorid(JsonUtil.getString("authorid", item));
                    bean.setAvatar(JsonUtil.getString("avatar", item));

                    // Only the first element of posts supplies the message text; with no posts the
                    // message is left unset.
                    JSONArray ppArray=JsonUtil.getArray("posts",item);
                    if(ppArray.length()>0){
                        bean.setMessage(JsonUtil.getString("message",ppArray.getJSONObject(0)));
                    }

                    replyList.add(bean);
                }
            }
        } catch (JSONException e) {
            // A parse error ends the loop; replies already added are still delivered.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Logs how many replies were parsed, together with the tag, before handing them over.
        XLog.d("新条目个数:"+replyList.size()+",a="+tag2);
        listener14.onMyReplies(replyList,tag2);
    }
}
