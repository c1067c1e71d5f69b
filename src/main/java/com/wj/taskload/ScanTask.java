/*
 * Requests the server's reading of a scanned code and records its type, plus the parameter that
 * type points to, in a ScanBean for the listener.
 */
package com.wj.taskload;

import android.content.Context;
import android.util.Log;

import com.wj.bean.ScanBean;
import com.wj.interfac.ScanListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanTask extends BaseLoadTask<String,Void,String> {

    private ScanListener listener17;
    private ScanBean scanBean;

    public ScanTask(ScanListener listener, Context context) {
        super(context);
        this.listener17=listener;
        scanBean=new ScanBean();
    }

    @Override
    protected String doInBackground(String... params) {
        String result= HttpUtil.getWithCookie(params[0],context);
        if(result==null){
            return null;
        }
        try {
            JSONObject object=new JSONObject(result);
            // The type picks which param key holds the value: url→url, str→str, thread→tid,
            // act→str, forum→fid. Any other type leaves the parameter null.
            String type=object.getString("type");
            JSONObject paramObj=object.getJSONObject("param");
            String getWho=null;
            if("url".equals(type)){
                getWho=paramObj.getString("url");
            }else if("str".equals(type)){
                getWho=paramObj.getString("str");
            }else if("thread".equals(type)){
                getWho=paramObj.getString("tid");
            }else if("act".equals(type)){
                getWho=paramObj.getString("str");
            }else if("forum".equals(type)){
                getWho=paramObj.getString("fid");
            }
            Log.i("dd","typeGet->"+getWho);
            scanBean.setType(type);
            scanBean.setParam(getWho);
        } catch (JSONException e) {
            // A missing type or param leaves the bean's fields unset, and the listener is still
            // called because the response was not null.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The listener is called only when a response arrived; a failed request (null) produces no
        // callback.
        if(s!=null){
            listener17.onScan(scanBean);
        }
    }
}
