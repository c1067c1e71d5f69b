/*
 * Fetches system messages with the stored cookie and parses Variables.messages into
 * SystemMessageBean objects kept in the messages field. onPostExecute passes them to the listener
 * only when at least one was parsed.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.bramerel.util.HttpUtil;
import com.wj.activity.message.SystemMessageActivity;
import com.wj.bean.SystemMessageBean;
import com.wj.interfac.SystemMessageListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageTask extends BaseLoadTask<String, Void, String> {
    private SystemMessageListener listener2;
    private List<SystemMessageBean> messages;

    public SystemMessageTask(SystemMessageActivity listener, Context context) {
        super(context);
        this.listener2 = listener;
        messages = new ArrayList<SystemMessageBean>();
    }

    private void checkCancelled() {
        isCancelled();
    }

    @Override
    protected String doInBackground(String... params) {
        String data = HttpUtil.getWithCookie(params[0], context);
        checkCancelled();
        JSONObject json;
        try {
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                JSONObject variables = json.getJSONObject("Variables");
                // messages is required; a missing or null array throws and leaves the list empty.
                JSONArray list = variables.getJSONArray("messages");
                for (int i = 0; i < list.length(); i++) {
                    checkCancelled();
                    SystemMessageBean message = new SystemMessageBean();
                    JSONObject jsonSystemMessage = list.getJSONObject(i);
                    // message and dateline are required per entry, while tid uses optString and
                    // becomes an empty string when absent.
                    String _message = jsonSystemMessage.getString("message");
                    String dateLine = jsonSystemMessage.getString("dateline");
                    String tid = jsonSystemMessage.optString("tid");
                    message.setMessage(_message);
                    message.setDateline(dateLine);
                    message.setTid(tid);
                    messages.add(message);
                }
                checkCancelled();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Empty results make no call at all, so the listener hears nothing after a failed request
        // or an empty page.
        if (null != result && messages.size() > 0) {
            listener2.onSystemMessages(messages);
        }
    }

}
