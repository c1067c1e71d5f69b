/*
 * Appends a "sign" query parameter computed by TextUtil.md5 over the address followed by the key.
 */
package com.bramerel.util;

/**
 * 视频地址签名
 */
public class UrlSignUtil {

	private UrlSignUtil() {
	}

	/**
	 * The address with its signature appended as "sign": MD5 (lower-case hex) of the address
	 * followed by the key. An empty address stays empty.
	 */
	public static String sign(String url, String key) {
		if (url == null || url.isEmpty()) {
			return "";
		}
		// The separator keeps any existing query: "a?x=1" gets "&sign=", while "a" gets "?sign=".
		// The hash covers the address before sign is added.
		return url + (url.contains("?") ? "&" : "?") + "sign=" + TextUtil.md5(url + key);
	}
}
