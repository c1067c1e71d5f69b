/*
 * Fetches a message list with the session cookie and parses it on the background thread. It then
 * passes the messages, together with the tab index given at construction, to the callback. An
 * exception from parsing is printed and the initial empty list is kept, so the callback still
 * runs.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.bean.InfosBean;
import com.wj.interfac.InfosListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.JsonParser2;

import java.util.ArrayList;
import java.util.List;

public class MessageListTask extends BaseLoadTask<String, Void, String> {

    private InfosListener callback;
    private int tabIndex;
    /**
     * Starts as an empty list and is replaced by the parser's result only when parsing returns
     * normally.
     */
    private List<InfosBean> messages = new ArrayList<>();
    private Context context7;


    public MessageListTask(InfosListener callback, int tabIndex, Context context) {
        super(context);
        this.callback = callback;
        this.tabIndex = tabIndex;
        this.context7 = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String response = HttpUtil.getWithCookie(strings[0], context7);
        XLog.d("消息列表: " + response);

        try {

            messages = JsonParser2.parseMessages(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.onInfosLoaded(messages, tabIndex);
    }
}
