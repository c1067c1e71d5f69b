/*
 * Posts a form of string parameters to the URL passed to execute and returns the raw response,
 * with the callback handed to the base task. One constructor lets the caller choose whether the
 * progress dialog can be cancelled, and the other passes true for that flag. Both constructors log
 * the whole parameter map first.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.HashMap;

/**
 * 发送表单task.
 */
public class PostFormTask extends BaseLoadTask<String, Void, String> {
    private HashMap<String, String> params;


    public PostFormTask(Context context, HashMap<String, String> paramMap,
                        BeginSuccessListener callback, boolean isDialogCancelable) {
        super(context, callback, isDialogCancelable);
        XLog.d(paramMap.toString());
        this.params = paramMap;
    }

    public PostFormTask(Context context, HashMap<String, String> paramMap,
                        BeginSuccessListener callback) {
        super(context, callback, true);
        XLog.d(paramMap.toString());
        this.params = paramMap;
    }

    @Override
    protected String doInBackground(String... strings) {
        String s1 = HttpUtil.postForm(strings[0], params, context);
        return s1;
    }
}
