/*
 * Loads the reply-reminder list with a cookie-bearing GET. The thread list is parsed into
 * HuiFuRemindBean objects on the background thread and handed to a RemindListener on the main
 * thread. The list is filled only in doInBackground and read only in onPostExecute.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wj.bean.HuiFuRemindBean;
import com.wj.interfac.RemindListener;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtil;

public class RemindListTask extends AsyncTask<String, Void, String> {
    /**
     * Created in the constructor and never reassigned, so onPostExecute always has a list to
     * deliver.
     */
    private List<HuiFuRemindBean> reminders;
    private RemindListener listener;
    private Context context;

    public RemindListTask(RemindListener listener, Context context) {
        this.context = context;
        this.listener = listener;
        reminders = new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {

        String response = HttpUtil.getWithCookie(params[0],context);
        try {
            // Empty replies and HTML pages are skipped without parsing, leaving the list empty.
            if (!TextUtils.isEmpty(response) && !response.startsWith("<!DOCTYPE")) {
                JSONObject rootObject = new JSONObject(response);
                JSONObject variable = rootObject.getJSONObject("Variables");
                JSONArray jsonArray = variable.getJSONArray("threadlist");
                for (int i = 0; i < jsonArray.length(); i++) {
                    HuiFuRemindBean bean = new HuiFuRemindBean();
                    JSONObject remind = jsonArray.getJSONObject(i);
                    // tid, author, authorid, dateline, subject and type are required. A missing
                    // one throws and stops the loop, but the beans already added stay in the list.
                    // ico is optional and becomes "".
                    bean.setTid(remind.getString("tid"));
                    bean.setPid(JsonUtil.getString("pid",remind));
                    bean.setAuthor(remind.getString("author"));
                    bean.setAuthorid(remind.getString("authorid"));
                    bean.setDateline(remind.getString("dateline"));
                    bean.setSubject(remind.getString("subject"));
                    bean.setAvatar(remind.isNull("ico") ? "" : remind.getString("ico"));
                    bean.setType(remind.getString("type"));
                    reminders.add(bean);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // This check always passes, so the listener is called every time, with an empty list when
        // nothing could be parsed.
        if(reminders!=null){
            listener.onRemindsLoaded(reminders);
        }
    }


}
