/*
 * Handles the QQ authorization result. On success it passes the openid and then the access_token
 * to the LoginTokenListener, then requests the user's profile and posts that response to the
 * handler as a message with what 0. A cancelled authorization posts an empty message with what -1.
 * Errors and warnings, both for authorization and for the profile request, are ignored.
 */
package com.wj.interfac;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.wj.activity.common.LoginActivity;
import com.wj.activity.user.BindThirdAccountActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentLoginListener implements IUiListener {

	private Context context;
	private Tencent tencent;
	private String openId;
	private String accessToken;
	private Handler handler;
	private LoginTokenListener listener;

	/**
	 * The listener parameter is stored as a LoginTokenListener, so LoginActivity must implement
	 * that interface.
	 */
	public TencentLoginListener(Context context, Tencent tencent,
			Handler handler, LoginActivity listener) {
		this.context = context;
		this.tencent = tencent;
		this.handler = handler;
		this.listener = listener;
	}

	/**
	 * 授权取消回调
	 */
	@Override
	public void onCancel() {
		handler.sendEmptyMessage(-1);
	}

	/**
	 * 授权成功回调
	 */
	@Override
	public void onComplete(Object response) {
		// If openid is missing, the JSONException is printed and no token is delivered, but the
		// profile request below still runs.
		try {
			openId = ((JSONObject) response).getString("openid");
			listener.onOpenId(openId);
			Log.e("TencentLogin", "-------------" + openId);
			accessToken = ((JSONObject) response).getString("access_token");
			listener.onAccessToken(accessToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {
	
			@Override
			public void onCancel() {
	
			}
	
			@Override
			public void onComplete(Object o) {
				// what 0 marks the profile response; what -1 in onCancel marks a cancelled
				// authorization.
				Message msg = new Message();
				msg.obj = o;
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			public void onError(UiError error) {
			}

			@Override
			public void onWarning(int code) {
				
			}
		});
	}

	/**
	 * 授权出错回调
	 */
	@Override
	public void onError(UiError error) {
	}

	@Override
	public void onWarning(int code) {
		
	}

	/**
	 * Same behaviour for the binding screen, which must also implement LoginTokenListener.
	 */
	public TencentLoginListener(BindThirdAccountActivity context,
			Tencent tencent, Handler handler, BindThirdAccountActivity listener) {
		this.context = context;
		this.tencent = tencent;
		this.handler = handler;
		this.listener = listener;
	}

}
