/*
 * Posts a form map to a given URL and hands the raw response body to a FileActionListener. When
 * the body is empty or null, it shows a network error toast instead.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.bramerel.util.HttpUtil;
import com.wj.interfac.FileActionListener;
import com.wj.taskload.base.BaseLoadTask;

import java.util.HashMap;

/**
 * 执行一般的post类型请求
 * <p>Post map collection.</p>
 */
public class GeneralRequestTask extends BaseLoadTask<String, Void, String> {
    private FileActionListener callback;

    private HashMap<String, String> params;
    private String errMsg;
    private Context callerContext;

    public GeneralRequestTask(FileActionListener callback, HashMap<String, String> params, Context context) {
        super(context, true);
        this.callback = callback;
        this.params = params;
        this.callerContext = context;
    }

    @Override
    protected String doInBackground(String... strings) {

        // Returns the body unparsed; strings[0] is the URL.
        String data = HttpUtil.postForm(strings[0], params, callerContext);

        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Nothing is parsed, so any non-empty body, even an HTML error page, reaches
        // callback.onOpen.
        if (!TextUtils.isEmpty(result)) {
            callback.onOpen(result);
        } else {
            Toast.makeText(callerContext, "网络不给力，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

}
