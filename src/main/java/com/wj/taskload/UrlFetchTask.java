/*
 * Performs a cookie-bearing GET on the URL given to execute and returns the body; with no
 * onPostExecute of its own, what happens to the body is up to BaseLoadTask.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

public class UrlFetchTask extends BaseLoadTask<String, Void, String> {

    private Context appContext;

    public UrlFetchTask(Context appContext,BeginSuccessListener l){

        super(appContext,l);

        this.appContext = appContext;

    }


    /**
     * Also forwards showProgress and progressType to the base task.
     */
    public UrlFetchTask(Context appContext,BeginSuccessListener l,boolean showProgress,int progressType){
        super(appContext,l,showProgress,progressType);

        this.appContext = appContext;

    }

    @Override
    protected String doInBackground(String... params) {
        String urlPath=params[0];
        // Logs each requested URL before the request is made.
        XLog.d(urlPath);
        return HttpUtil.getWithCookie(urlPath,appContext);
    }
}
