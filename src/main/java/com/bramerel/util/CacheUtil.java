/*
 * Logs the user out on this device by dropping the site's stored cookies and blanking the uid,
 * login mark and form hash in UserSession. clearCache only forwards to clear.
 */
package com.bramerel.util;

/**
 * Clears what a site keeps for its logged-in user.
 */
public class CacheUtil {

	private CacheUtil() {
	}

	/**
	 * Logs the user of site out locally: its session cookies and the stored uid, login mark and
	 * form hash go. Only the current site (ApiUrls.baseUrl) is kept in UserSession.
	 */
	public static void clear(String site) {
		CookieUtils.clearCookies(site);
		UserSession.setUid("");
		UserSession.setAuth("");
		UserSession.setFormHash("");
	}

	public static void clearCache(String site) {
		clear(site);
	}
}
