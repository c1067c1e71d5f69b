/*
 * Fetches the personal-center page with the session cookie, logs it and returns the raw text. It
 * passes the callback to the base task and leaves all parsing to its caller.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

public class PersonalCenterTask extends BaseLoadTask<String, Void, String> {

    public PersonalCenterTask(BeginSuccessListener callback, Context context) {
        super(context, callback);
    }

    @Override
    protected String doInBackground(String... strings) {
        String response = HttpUtil.getWithCookie(strings[0], context);
        XLog.d("个人中心: " + response);
        return response;
    }
}
