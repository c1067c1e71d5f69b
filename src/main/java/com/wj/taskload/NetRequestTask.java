/*
 * Posts form fields to a URL on a plain AsyncTask, without the BaseLoadTask base, and reports the
 * outcome to a BeginSuccessListener.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;

import com.wj.interfac.BeginSuccessListener;
import com.bramerel.util.HttpUtil;

import java.util.HashMap;

public class NetRequestTask extends AsyncTask<String,Void,String> {

    private Context context;
    private HashMap<String,String> params=new HashMap<>();
    private BeginSuccessListener listener;

    public NetRequestTask(Context context, HashMap<String,String> params, BeginSuccessListener listener) {
        this.context=context;
        this.params=params;
        this.listener=listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // The URL is the first execute argument; the form fields come from the field, not from the
        // varargs.
        return HttpUtil.postForm(params[0],this.params,context);
    }

    @Override
    protected void onPostExecute(String s) {
        if(listener!=null){
            // A null response goes to onBegin rather than onSuccess, and a null listener skips
            // both.
            if(s==null){
                listener.onBegin();
            }else{
                listener.onSuccess(s);
            }
        }
    }
}
