/*
 * Downloads an image through HttpUtil.downloadImage and reports the Boolean result to
 * ToggleListener.onToggle on the UI thread.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;

import com.wj.interfac.ToggleListener;
import com.bramerel.util.HttpUtil;

import app.net.ApiUrls;
import cn.dorvalio.app.util.HttpUrlChecker;

public class RemoteFileTask extends AsyncTask<String, Void, Boolean> {

    private ToggleListener callback;
    private Context appContext;

    public RemoteFileTask(ToggleListener callback, Context appContext) {
        this.callback = callback;
        this.appContext = appContext;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String fileName = params[0];

        Boolean isCached=false;

        // Full URLs are used as given; other names are joined to ApiUrls.baseUrl with a slash, so
        // "img/a.png" becomes baseUrl + "/img/a.png".
        if(HttpUrlChecker.isHttpUrl(fileName)) {

            isCached = HttpUtil.downloadImage(appContext, fileName);

        } else{
            // The built URL is written back into the varargs array.
            params[0]=ApiUrls.baseUrl+"/"+fileName;
            isCached=HttpUtil.downloadImage(appContext,params[0]);
        }

        return isCached;
    }

    @Override
    protected void onPostExecute(Boolean b) {
        super.onPostExecute(b);
        callback.onToggle(b);
    }
}
