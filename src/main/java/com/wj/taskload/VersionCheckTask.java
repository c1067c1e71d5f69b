/*
 * Fetches version information with a cookie-bearing GET and reports it to an
 * UpdateVersionListener. The result is a list holding at most one UpdateVersion, built from the
 * reply's top-level "android" object.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.bean.UpdateVersion;
import com.wj.interfac.UpdateVersionListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonUtil;

public class VersionCheckTask extends BaseLoadTask<String, Void, String> {

    private List<UpdateVersion> versions;
    UpdateVersionListener listener11;

    public VersionCheckTask(UpdateVersionListener listener, Context context) {
        super(context, false);
        listener11 = listener;
        versions= new ArrayList<>();
    }

    @Override
    protected String doInBackground(String... params) {

        String response = HttpUtil.getWithCookie(params[0], context);

        try {
            // An empty reply, or one that is not JSON, leaves the list empty; the listener still
            // receives it.
            if (!TextUtils.isEmpty(response)) {
                JSONObject root = new JSONObject(response);

                JSONObject object=root;
                UpdateVersion updateVersion = new UpdateVersion();

                // last is read as a number and level and msg as strings, all through JsonUtil,
                // whose handling of missing keys decides what a partial object contains.
                JSONObject version = JsonUtil.getJSONObject("android",object);
                updateVersion.setLastVersion(JsonUtil.getNumber("last",version));
                updateVersion.setLevel(JsonUtil.getString("level",version));
                updateVersion.setMsg(JsonUtil.getString("msg",version));
                versions.add(updateVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread and delivers the list even when it is empty because parsing was
        // skipped or failed.
        listener11.onUpdateVersions(versions);
    }
}
