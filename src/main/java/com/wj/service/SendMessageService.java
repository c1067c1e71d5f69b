/*
 * Sends a private message described by an intent: each intent carries a "paramMap" of strings that
 * is first stored through ChatDao, then sent according to its "msgType". Text is posted directly.
 * An image is uploaded synchronously and a sound asynchronously; each then sends a text message
 * whose body is a bracketed tag describing the uploaded file. The outcome is written back to the
 * stored row: sent with its pmid, failed, or send-failed with the server message.
 */
package com.wj.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import app.net.ApiUrls;
import json.JsonUtil;

import com.wj.dao.ChatDao;
import com.bramerel.util.HttpUtil;
import com.bramerel.util.UserSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageService extends IntentService {

	/**
	 * Package-private so UploadCallback can update rows.
	 */
	ChatDao chatDao;

	private Context context;

	public SendMessageService() {
		super("发送私信服务");

	}

	/**
	 * 发送文字消息
	 * 
	 * @param msgId
	 *            消息数据库id
	 */
	boolean sendTextMessage(HashMap<String, String> paramMap, long msgId) {
		// Only message and toUid are sent, under the keys "message" and "touid", plus the session
		// formhash.
		HashMap<String, String> paramMap2 = new HashMap<String, String>();
		paramMap2.put("message", paramMap.get("message"));
		paramMap2.put("touid", paramMap.get("toUid"));
		paramMap2.put("formhash", UserSession.getFormhash());
		String result = HttpUtil.postForm(ApiUrls.pmSubmitPrefix + ApiUrls.pmSubmitParam,paramMap2,context);

		JSONObject jsonObject = JsonUtil.parseMessage(result);
		String messageval = JsonUtil.getString("messageval", jsonObject);
		if ("do_success".equals(messageval)) {
			// 成功
			String pmid = JsonUtil.getString("pmid", JsonUtil.parseData(result));
			chatDao.markSent(msgId, pmid);
		} else {
			// 失败
			boolean isCanResend = !"message_can_not_send_2".equals(messageval);
			String message = JsonUtil.getString("messagestr", jsonObject);
			chatDao.markSendFailed(msgId, message, isCanResend);
		}
		// Callers ignore the return value; the result is recorded in the row.
		return false;
	}

	  /**
  	 * 发送声音消息
  	 */
  	private boolean sendSoundMessage(final HashMap<String, String> paramMap,long msgId) {
  		String filepath = paramMap.get("filePath");
  		filepath = filepath.replaceAll("file://", "");
  		// Returns before the upload ends; UploadCallback finishes the send or marks the row
  		// failed.
  		HttpUtil.uploadWithCallback(paramMap,filepath,ApiUrls.uploadUrl,new UploadCallback(this, paramMap, msgId),context);
  		return false;
	}


	/**
	 * 发送图片
	 */
	private boolean sendImageMessage(final HashMap<String, String> paramMap,final long msgId) throws JSONException {
		String filepath = paramMap.get("filePath");
		filepath = filepath.replaceAll("file://", "");
		// Blocks the worker thread; a response that isn't JSON throws out to onHandleIntent, which
		// marks the row failed.
		String result = HttpUtil.uploadFileWithCase(true,ApiUrls.uploadUrl,context,filepath);
		JSONObject jsonObject = new JSONObject(result);
		int result2 = JsonUtil.getInt("result", jsonObject);
		if (result2 != 1) {
			// 上传出错
			chatDao.markFailed(msgId, null);
			return false;
		}
		// Example: filename "a.jpg", width "640", height "480" and size 1024 give "[image
		// src=a.jpg width=640 height=480 size=1024]".
		String imgStr = "[image" + " " + "src=" + JsonUtil.getString("filename", jsonObject)
				+ " " + "width=" + JsonUtil.getString("width", jsonObject) + " " +
				"height=" + JsonUtil.getString("height", jsonObject) + " " +
				"size=" + JsonUtil.getInt("size", jsonObject) + "]";
		paramMap.put("message", imgStr);
		
		// 开启子线程发送图片消息
		Thread thread = new Thread() {

			@Override
			public void run() {
				sendTextMessage(paramMap, msgId);
			}
		};
		// The text send runs on its own thread, so onHandleIntent can return before it finishes.
		thread.start();
		
		return false;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		chatDao = new ChatDao(this.context);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The row is inserted before any network call, so a message with an unknown msgType stays
		// stored but is never sent.
		HashMap<String, String> paramMap = (HashMap<String, String>) intent.getSerializableExtra("paramMap");
		// 插入数据库
		long msgId = chatDao.insert(paramMap);

		String msgType = paramMap.get("msgType");
		if ("text".equals(msgType)) {
			sendTextMessage(paramMap, msgId);
		} else if ("image".equals(msgType)) {
			try {
				sendImageMessage(paramMap, msgId);
			} catch (JSONException e) {
				e.printStackTrace();
				chatDao.markFailed(msgId, null);
			}
		} else if ("sound".equals(msgType)) {
			sendSoundMessage(paramMap, msgId);
		}

	}


}
