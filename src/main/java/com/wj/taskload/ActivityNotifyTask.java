/*
 * Loads notifications for a notification list fragment and hands them back with a caller-given
 * type. doInBackground fetches the URL with the stored cookie and parses Variables.datas into
 * ActivityNotifyBean objects kept in notifies. onPostExecute then passes that list to the listener
 * on the UI thread. AsyncTask runs onPostExecute after doInBackground, so the list is complete
 * when it is read. The type plays no part in the request and is only passed back with the result.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.exam.fragment.NotificationListFragment;
import com.bramerel.util.HttpUtil;
import com.wj.bean.ActivityNotifyBean;
import com.wj.interfac.ActivityNotifyListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNotifyTask extends BaseLoadTask<String, Void, String> {
    private ActivityNotifyListener notifyListener;
    /**
     * Filled on the worker thread and delivered as-is, so it may be empty or partial.
     */
    private List<ActivityNotifyBean> notifies;
    private int type;

    /**
     * The fragment is stored through the ActivityNotifyListener field; a null listener silences
     * the callback.
     */
    public ActivityNotifyTask(NotificationListFragment listener, int type,
                              Context context) {
        super(context);
        this.notifyListener = listener;
        this.type = type;
        notifies = new ArrayList<ActivityNotifyBean>();
    }

    @Override
    protected String doInBackground(String... params) {
        String data = HttpUtil.getWithCookie(params[0], context);
        JSONObject json;
        try {
            // An empty body, or one starting with <!DOCTYPE (an HTML page rather than JSON), is
            // not parsed and leaves notifies empty.
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                JSONObject variables = json.getJSONObject("Variables");
                JSONArray datas = variables.getJSONArray("datas");
                for (int i = 0; i < datas.length(); i++) {
                    ActivityNotifyBean activityNotifyBean = new ActivityNotifyBean();
                    JSONObject obj = datas.getJSONObject(i);
                    // Each field falls back to an empty string when absent or JSON null, so a
                    // sparse entry still yields a bean. Only a missing datas array or a non-object
                    // element throws and ends the loop.
                    String dateLine = obj.isNull("dateline") ? "" : obj
                            .getString("dateline");
                    String newStr = obj.isNull("new") ? "" : obj
                            .getString("new");
                    String note = obj.isNull("note") ? "" : obj
                            .getString("note");
                    String tid = obj.isNull("tid") ? ""
                            : obj.getString("tid");

                    activityNotifyBean.setDateLine(dateLine);
                    activityNotifyBean.setFresh(newStr);
                    activityNotifyBean.setNote(note);
                    activityNotifyBean.setTid(tid);
                    notifies.add(activityNotifyBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the raw body whatever the parse outcome; onPostExecute does not use it.
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Fires even after a failed request, then with an empty list.
        if (notifyListener != null) {
            notifyListener.onActivityNotifies(notifies, type);
        }
    }

}
