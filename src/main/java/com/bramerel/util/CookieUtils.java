/*
 * Keeps each site's login cookies as one Cookie-header string in private preferences, keyed by the
 * site address, and mirrors them into the WebView's CookieManager. saveCookies captures an HTTP
 * client's cookies after a reply, and getCookie reads the string back for later requests. sync
 * replays the stored string for ApiUrls.baseUrl into the WebView and flushes it. clearCookies
 * drops both copies.
 */
package com.bramerel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.wj.app.AppApplication;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * The login session's cookies, kept per site address as one "name=value; name2=value2" string
 * (the Cookie header HttpUtil sends). They are also handed to the WebView's CookieManager, which
 * the upload requests and the web pages read.
 */
public class CookieUtils {

	private static final String PREFS_NAME = "Cookies";

	private CookieUtils() {
	}

	private static SharedPreferences prefs() {
		return AppApplication.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored cookie string for url, "" when there is none.
	 */
	public static String getCookie(String url) {
		return prefs().getString(url, "");
	}

	/**
	 * Keeps the cookies the client received (the Set-Cookie headers of its last reply) as the
	 * session of url, replacing the earlier ones. A client without cookies changes nothing.
	 */
	public static void saveCookies(String url, HttpClient client) {
		// The cast requires an AbstractHttpClient. Its cookie store holds every cookie it has
		// collected, so the whole set replaces the stored string, not just the newest cookies.
		List<Cookie> cookies = ((AbstractHttpClient) client).getCookieStore().getCookies();
		// An empty store keeps the earlier session instead of wiping it.
		if (cookies.isEmpty()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Cookie cookie : cookies) {
			// The separator goes only between entries, so a=1 and b=2 become "a=1; b=2".
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(cookie.getName()).append("=").append(cookie.getValue());
		}
		saveCookie(url, sb.toString());
	}

	/**
	 * Stores a whole cookie string for url and copies each pair into the WebView cookies.
	 */
	static void saveCookie(String url, String cookie) {
		// commit writes synchronously, so the string is stored before the WebView copy is made.
		prefs().edit().putString(url, cookie).commit();
		toWebView(url, cookie);
	}

	// Sets each "name=value" pair of cookie for url in the WebView cookies.
	private static void toWebView(String url, String cookie) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Splitting on ";" and trimming undoes the "; " join. Empty pieces, such as those after a
		// trailing separator, are skipped.
		for (String pair : cookie.split(";")) {
			if (!TextUtils.isEmpty(pair.trim())) {
				cookieManager.setCookie(url, pair.trim());
			}
		}
	}

	/**
	 * Forgets the session of url, in the store and in the WebView.
	 */
	public static void clearCookies(String url) {
		prefs().edit().remove(url).commit();
		// removeAllCookie drops every WebView cookie, whatever its site, not only the cookies of
		// url.
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Writes the stored session of baseUrl into the WebView cookies and flushes them, so the web
	 * pages and uploads go out logged in.
	 */
	public static void sync(Context context) {
		// The sync manager has to be created before getInstance below can return it.
		CookieSyncManager.createInstance(context);
		String url = app.net.ApiUrls.baseUrl;
		toWebView(url, getCookie(url));
		CookieSyncManager.getInstance().sync();
	}
}
