/*
 * Uploads files together with form fields to the URL given as the first execute argument, with a
 * dialog that can't be cancelled. The raw response is returned as the task result, and the
 * BeginSuccessListener callback is passed on to the superclass.
 */
package com.wj.taskload;

import android.content.Context;

import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.Map;

public class FormPostTask extends BaseLoadTask<String,Void,String> {

    private Map<String,String> params;
    private ArrayList<String> files;
    private Context context10;

    public FormPostTask(Context context, Map<String,String> params, ArrayList<String> files, BeginSuccessListener callback) {
        super(context, callback, true);
        setDialogNotCancelable();
        this.params=params;
        this.files=files;
        this.context10=context;
        this.listener=callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // this.params holds the form fields; the params argument carries only the URL.
        return HttpUtil.uploadFilesWithFields(context10,params[0],this.params,this.files);
    }
}
