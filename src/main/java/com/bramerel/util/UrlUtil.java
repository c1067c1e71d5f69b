/*
 * String helpers for server addresses: checking replies, plain concatenation, and completing
 * server paths against ApiUrls.baseUrl through HttpUrlChecker. Most public methods are aliases of
 * join or fullUrl, so callers differ only in the name they use.
 */
package com.bramerel.util;

import android.text.TextUtils;

import app.net.ApiUrls;
import cn.dorvalio.app.util.HttpUrlChecker;

/**
 * 地址工具类
 */
public class UrlUtil {

	private UrlUtil() {
	}

	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return !TextUtils.isEmpty(s);
	}

	/**
	 * A usable server reply: not empty and not an HTML error page.
	 */
	public static boolean isValid(String response) {
		// Only a leading, case-exact "<!DOCTYPE" marks a page. A lower-case doctype or a reply
		// starting with "<html>" counts as valid.
		return !TextUtils.isEmpty(response) && !response.startsWith("<!DOCTYPE");
	}

	/**
	 * The parts joined as they are, e.g. join(url, uid, param, "1") = url + uid + param + "1".
	 */
	public static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			// A null part appends "null", and no separator is ever added.
			sb.append(part);
		}
		return sb.toString();
	}

	public static String buildUrl(String... parts) {
		return join(parts);
	}

	public static String build(String... parts) {
		return join(parts);
	}

	/**
	 * An http(s) address is returned as it is; a path on the server gets baseUrl in front:
	 * "/a.png" and "a.png" both become baseUrl + "/a.png". Empty stays empty.
	 */
	public static String fullUrl(String url) {
		// Absolute http(s) addresses and empty ones come back unchanged; null stays null.
		if (TextUtils.isEmpty(url) || HttpUrlChecker.isHttpUrl(url)) {
			return url;
		}
		// baseUrl is read at call time, so a change of site applies to the next call.
		return HttpUrlChecker.toFullUrl(ApiUrls.baseUrl, url);
	}

	public static String toFullUrl(String url) {
		return fullUrl(url);
	}

	public static String getFullUrl(String url) {
		return fullUrl(url);
	}

	public static String completeUrl(String url) {
		return fullUrl(url);
	}

	public static String resolve(String url) {
		return fullUrl(url);
	}

	public static String normalizeUrl(String url) {
		return fullUrl(url);
	}

	public static String toImageUrl(String url) {
		return fullUrl(url);
	}

	/**
	 * The address to copy for a share link, or "" when there is no link.
	 */
	public static String buildShareUrl(String link) {
		// Differs from fullUrl only in turning a null link into "".
		if (TextUtils.isEmpty(link)) {
			return "";
		}
		return fullUrl(link);
	}
}
