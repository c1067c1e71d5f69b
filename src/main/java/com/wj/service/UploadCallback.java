/*
 * Finishes a sound message once the asynchronous upload returns. A result of 1 turns the response
 * into a sound tag, stores it as the message body and hands it to SendThread, which calls
 * SendMessageService.sendTextMessage. Any other result, a JSON error or an upload error marks the
 * row failed through the service's ChatDao.
 */
package com.wj.service;

import android.text.TextUtils;

import json.JsonUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Finishes a sound send after the async upload. onSuccess and onError act; cancel leaves the
 * row unchanged.
 */
class UploadCallback implements Callback.CommonCallback<String> {
    final HashMap paramMap;
    final long msgId;
    final SendMessageService service;

    UploadCallback(final SendMessageService sendmessageservice, final HashMap hashmap, final long l) {
        service = sendmessageservice;
        paramMap = hashmap;
        msgId = l;
    }

    @Override
    public void onCancelled(final Callback.CancelledException cancelledException) {
    }

    @Override
    public void onError(final Throwable throwable, final boolean b) {
        this.service.chatDao.markFailed(this.msgId, null);
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onSuccess(final String s) {
        // An empty response marks nothing, so the row keeps its inserted state.
        if (!TextUtils.isEmpty(s)) {
            try {
                final JSONObject jsonObject = new JSONObject(s);
                if (JsonUtil.getInt("result", jsonObject) != 1) {
                    this.service.chatDao.markFailed(this.msgId, null);
                }
                else {
                    // Example: filename "v.amr", size 300 and duration "4" give "[sound src=v.amr
                    // size=300 duration=4]".
                    final String s2 = "[sound src=" + JsonUtil.getString("filename", jsonObject) + " size=" + JsonUtil.getInt("size", jsonObject) + " duration=" + (String)this.paramMap.get("duration") + "]";
                    // Written into the same map that SendThread passes on, where sendTextMessage
                    // reads the "message" key.
                    this.paramMap.put("message", s2);
                    new SendThread(this).start();
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                this.service.chatDao.markFailed(this.msgId, null);
            }
        }
    }
}
