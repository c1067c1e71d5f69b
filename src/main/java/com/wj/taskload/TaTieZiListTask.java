/*
 * Fetches a page of thread entries with the stored cookie and parses Variables.threadlist into
 * TaTieZiBean objects. It returns them with the page number to the listener. A null response shows
 * a "no more data" toast instead. The items list is filled on the worker thread and read in
 * onPostExecute after completion.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramerel.util.HttpUtil;
import com.wj.bean.TaTieZiBean;
import com.wj.interfac.TaTieZiListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaTieZiListTask extends BaseLoadTask<String, Void, String> {
    private TaTieZiListener listener4;
    private List<TaTieZiBean> items;
    /**
     * The caller's page number, passed back unchanged with the results.
     */
    private int page;

    public TaTieZiListTask(Context context, TaTieZiListener listener, int p) {
        super(context);
        this.listener4 = listener;
        this.page = p;
        items = new ArrayList<TaTieZiBean>();
    }

    @Override
    protected String doInBackground(String... params) {
        String data = HttpUtil.getWithCookie(params[0], context);
        JSONObject json;
        try {
            if (!TextUtils.isEmpty(data) && !data.startsWith("<!DOCTYPE")) {
                json = new JSONObject(data);
                JSONObject variables = json.getJSONObject("Variables");
                // A missing or null threadlist yields an empty list, which is still delivered.
                if (!variables.isNull("threadlist")) {
                    JSONArray ja = variables.getJSONArray("threadlist");
                    for (int i = 0; i < ja.length(); i++) {
                        TaTieZiBean item = new TaTieZiBean();
                        JSONObject obj = ja.getJSONObject(i);
                        // All five fields are required; a missing one throws and ends parsing,
                        // keeping the items already added.
                        String tid = obj.getString("tid");
                        String subject = obj.getString("subject");
                        String dateline = obj.getString("dateline");// 回复时间
                        String authorid = obj.getString("authorid");
                        String message = obj.getString("message");
                        item.setTid(tid);
                        item.setSubject(subject);
                        item.setDateline(dateline);
                        item.setAuthorid(authorid);
                        item.setMessage(message);
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Only a null body counts as no more data. An empty, HTML or unparsable body still calls
        // onTaTieZi, possibly with an empty list.
        if (null != result) {
            listener4.onTaTieZi(this.items, this.page);
        } else if (result == null) {
            Toast.makeText(context, "已经没有更多数据了。。。", Toast.LENGTH_LONG).show();
        }
    }

}
