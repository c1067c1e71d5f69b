/*
 * Uploads a file together with form fields in the background, behind a progress dialog the user
 * cannot dismiss. The first execute argument is the upload URL. An optional second argument names
 * the file's form field. The callback is kept in the inherited listener field, and the context is
 * kept separately for the upload call.
 */
package com.wj.taskload;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.Map;

/**
 * 文件上传.
 */
public class FileUploadTask extends BaseLoadTask<String, Void, String> {
    private Map<String, String> params;
    private String fieldName;
    private Context context8;

    public FileUploadTask(Context context, Map<String, String> paramMap, String fieldName,
                          BeginSuccessListener callback) {
        super(context, callback, true);
        setDialogNotCancelable();
        // Logs the whole parameter map, including every value the caller put in it.
        XLog.d(paramMap.toString());
        this.params = paramMap;
        this.fieldName = fieldName;
        this.context8 = context;
        this.listener = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        // 未指定表单域时使用"filedata"
        String key = strings.length == 2 ? strings[1] : "filedata";
        return HttpUtil.uploadFileWithFields(context8, strings[0], params, key, fieldName);
    }
}
