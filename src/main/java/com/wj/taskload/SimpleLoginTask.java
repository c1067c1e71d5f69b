/*
 * Posts name and password to the URL given to execute and delivers the parsed LoginBean list to
 * LoginListListener. doInBackground returns a one-element list on success and null otherwise. It
 * also sets memberUid, which onPostExecute checks for "0" to show a wrong-credentials toast. The
 * dialog is dismissed before the listener is called.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.wj.bean.LoginBean;
import com.wj.interfac.LoginListListener;
import com.bramerel.util.DialogUtil2;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import json.JsonUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleLoginTask extends AsyncTask<String, Void, List<LoginBean>>{

    private LoginListListener callback;
    private Context appContext;
    private HashMap<String, String> params;
    /**
     * Null until a response is parsed; "0" after a JSONException, or when the server's uid reads
     * as "0".
     */
    private String memberUid;

    public SimpleLoginTask(LoginListListener callback,String username,String password,Context appContext) {
        this.callback=callback;
        this.appContext=appContext;

        params=new HashMap<>();
        params.put("name",username);
        params.put("password",password);
    }

    @Override
    protected List<LoginBean> doInBackground(String... stringss) {
        String urlPath= stringss[0];

        List<LoginBean> datas = new ArrayList<>();
        String jsonData = HttpUtil.postMapForm(urlPath,params,appContext);

        try {
            if (!TextUtils.isEmpty(jsonData)&&!jsonData.startsWith("<!DOCTYPE")) {
                LoginBean data = new LoginBean();
                JSONObject jsonObject = new JSONObject(jsonData);

                // getString throws when result is missing, which lands in the JSONException
                // branch.
                data.setLoginResult(jsonObject.getString("result"));

                memberUid = JsonUtil.getStringValue("uid", jsonObject);

                data.setMemeber_uid(memberUid);
                data.setMemeber_username(JsonUtil.getStringValue("username", jsonObject));

                data.setAvatarSmall(JsonUtil.getString("avatar_small", jsonObject));
                data.setAvatarBig(JsonUtil.getString("avatar_big", jsonObject));
                datas.add(data);
                // Returning here skips the final return null; every other path yields null.
                return datas;
            }
        } catch (JSONException e) {
                // Parsing errors are treated as bad credentials; other exceptions leave memberUid
                // null and show no toast.
                memberUid = "0";
                e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<LoginBean> list1) {
        super.onPostExecute(list1);
        if("0".equals(memberUid)){
            Toast.makeText(appContext,"用户名或密码错误",Toast.LENGTH_SHORT).show();
        }

        DialogUtil2.dismissLoadingDialog();
        // The listener receives null, not an empty list, whenever parsing did not finish.
        callback.onLoginsLoaded(list1);
    }
}
