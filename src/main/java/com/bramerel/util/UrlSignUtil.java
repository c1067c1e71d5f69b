package com.bramerel.util;

/**
 * 视频地址签名
 */
public class UrlSignUtil {

	private UrlSignUtil() {
	}

	/**
	 * MD5 (lower-case hex) of the address followed by the key.
	 */
	public static String sign(String url, String key) {
		return TextUtil.md5(url + key);
	}
}
