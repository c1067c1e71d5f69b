/*
 * Posts fuid and formhash to ApiUrls.delFollowUrl and shows the outcome. On result "1" the given
 * button is reset to the "关注" text and background; every other code maps to a toast.
 * doInBackground stores the server's result string in a field that starts at "-1", and
 * onPostExecute switches on the returned value.
 */
package com.wj.taskload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import com.wj.adapter.MyFansAdapter;
import com.wj.adapter.SubListAdapter;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.HashMap;

import app.net.ApiUrls;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserTask extends BaseLoadTask<String, Void, String> {

    private Context appContext;
    private String fuid;
    private String formhash;
    private Button button;
    /**
     * Stays "-1" when the response is empty, is an HTML page, or has no readable result, so such
     * failures show the "未登录" toast.
     */
    private String result="-1";

    public FollowUserTask(Context appContext,String fuid,String formhash,Button button){
        // No listener is passed to the base task; the outcome is shown only through the button and
        // toasts.
        super(appContext,null);
        this.appContext=appContext;

        this.fuid=fuid;
        this.formhash=formhash;

        this.button=button;
    }

    @Override
    protected String doInBackground(String... params) {
        String urlPath = ApiUrls.delFollowUrl;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fuid", fuid);
        map.put("formhash", formhash);

        String jsonData = HttpUtil.postForm(urlPath, map, appContext);

        try {
            if (!TextUtils.isEmpty(jsonData)&&!jsonData.startsWith("<!DOCTYPE")) {

                JSONObject jsonObject = new JSONObject(jsonData);

            result = jsonObject.getString("result");
        }
        } catch (JSONException e) {
                    e.printStackTrace();
                }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if ("1".equals(s)) {
            button.setText("关注");
            //修改当前文本关注按钮状态
            Drawable d = MyFansAdapter.draAttenationed;
            // Falls back to SubListAdapter's drawable when MyFansAdapter's static one has not been
            // set.
            if(d==null) {
                button.setBackgroundDrawable(SubListAdapter.draAttenationed);
            }else{
                button.setBackgroundDrawable(d);
            }
            Toast.makeText(appContext, "" + "已取消关注", Toast.LENGTH_SHORT).show();


        } else if ("-1".equals(s)) {
            Toast.makeText(appContext, "" + "未登录", Toast.LENGTH_SHORT).show();
        } else if ("-2".equals(s)) {
            Toast.makeText(appContext, "" + "uid错误", Toast.LENGTH_SHORT).show();
        } else if ("-3".equals(s)) {
            Toast.makeText(appContext, "" + "不能关注自己", Toast.LENGTH_SHORT).show();
        } else if ("-4".equals(s)) {
            Toast.makeText(appContext, "" + "不能关注该用户", Toast.LENGTH_SHORT).show();
        } else {
            // Any code outside "1" to "-4" ends here.
            Toast.makeText(appContext, "" + "操作失败", Toast.LENGTH_SHORT).show();
        }
    }
}
