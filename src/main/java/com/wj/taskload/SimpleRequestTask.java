/*
 * Fetches a URL with the session cookie and passes the raw body to the listener's onLocal; a null
 * response produces no callback.
 */
package com.wj.taskload;

import android.content.Context;

import com.wj.interfac.FileActionListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

public class SimpleRequestTask extends BaseLoadTask<String,Void,String> {

    private String content;
    private FileActionListener listener18;


    public SimpleRequestTask(FileActionListener listener, Context context) {
        super(context);
        this.listener18=listener;
    }


    @Override
    protected String doInBackground(String... params) {
        return HttpUtil.getWithCookie(params[0],context);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if(s!=null){
            listener18.onLocal(s);
        }
    }
}
