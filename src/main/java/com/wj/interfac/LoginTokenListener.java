/*
 * Receives openid and access token separately; TencentLoginListener sends the openid first.
 */
package com.wj.interfac;

/**
 * 接收QQ登录返回的openid与access_token
 */
public interface LoginTokenListener {
	void onOpenId(String openId);
	void onAccessToken(String accessToken);
}
