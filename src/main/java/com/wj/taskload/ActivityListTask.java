/*
 * Fetches an activity thread list with the stored cookie and offers a static parser that turns the
 * JSON reply into ActivityBean objects. doInBackground returns only the raw response body.
 * Converting that text is a separate step: callers pass it to parseActivityList.
 */
package com.wj.taskload;

import android.content.Context;

import com.bramerel.util.HttpUtil;
import com.wj.bean.ActivityBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityListTask extends BaseLoadTask<String, Void, String> {

    public ActivityListTask(Context contexts, BeginSuccessListener listener) {
        super(contexts, listener);
    }

    /**
     * Reads Variables.threadlist and builds one bean per entry, in array order. A missing or null
     * threadlist gives an empty list. A JSONException, such as one entry lacking a required key
     * like tid or forum, stops the loop and returns the beans built so far, so the list can be
     * partial.
     */
    public static List<ActivityBean> parseActivityList(String json) {
        List<ActivityBean> messages = new ArrayList<ActivityBean>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject variables = jsonObject.getJSONObject("Variables");
            if (!variables.isNull("threadlist")) {
                JSONArray list = variables.getJSONArray("threadlist");
                for (int i = 0; i < list.length(); i++) {
                    ActivityBean message = new ActivityBean();
                    JSONObject jsonMessage = list.getJSONObject(i);
                    message.setTid(jsonMessage.getString("tid"));
                    message.setAid(jsonMessage.getString("aid"));
                    message.setSubject(jsonMessage.getString("subject"));
                    message.setAuthor(jsonMessage.getString("author"));
                    message.setAuthorid(jsonMessage.getString("authorid"));
                    message.setViews(jsonMessage.getString("views"));
                    message.setReplies(jsonMessage.getString("replies"));
                    message.setForum(jsonMessage.getString("forum"));
                    // Entries without a thumb key get the literal text "null", so consumers see
                    // that string rather than a Java null.
                    if (jsonMessage.has("thumb")) {
                        message.setThumb(jsonMessage.getString("thumb"));
                    } else {
                        message.setThumb("null");
                    }
                    messages.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return messages;
    }


    @Override
    protected String doInBackground(String... params) {
        // params[0] is the request URL; any further parameters are ignored.
        return HttpUtil.getWithCookie(params[0], context);
    }

}
