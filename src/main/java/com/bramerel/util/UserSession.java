/*
 * A static facade over one "Http" SharedPreferences file. It offers generic put/get by full key,
 * per-site user fields through siteKey, and a per-site string set. Every write uses commit, so it
 * blocks until the value is on disk and can be read back at once. Many getters and setters are
 * aliases for a single key. The context comes from refresh, or from the application's static
 * context before that.
 */
package com.bramerel.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.wj.app.AppApplication;
import com.wj.bean.LoginBean;

import java.util.HashSet;
import java.util.Set;

import app.net.ApiUrls;

/**
 * The logged-in user and the app's small settings, kept in the "Http" preferences (the same file
 * the screens read directly). The user's values are stored per site, under ApiUrls.baseUrl + name:
 * "uid", "name", "auth" (non-empty while logged in), "formhash", "headerurl", "pwd", "groupid",
 * "loginOut". The plain put/get methods take the whole key.
 */
public class UserSession {

	private static final String PREFS_NAME = "Http";

	/**
	 * Only an application context is stored here, so the static field keeps no screen alive. It is
	 * null until refresh is called.
	 */
	private static Context context;

	private UserSession() {
	}

	private static SharedPreferences prefs() {
		// Falls back to the application's static context, so calls work before refresh.
		Context c = context != null ? context : AppApplication.appContext;
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String siteKey(String name) {
		// baseUrl is read on every call, so switching site switches which user is seen: with
		// baseUrl B, "uid" becomes "Buid".
		return ApiUrls.baseUrl + name;
	}

	/**
	 * Reads the session through this context's application from now on.
	 */
	public static void refresh(Context ctx) {
		// A null ctx throws NullPointerException.
		context = ctx.getApplicationContext();
	}

	// ---- plain values

	public static void putString(String key, String value) {
		// commit writes synchronously, and each call saves the file separately.
		prefs().edit().putString(key, value).commit();
	}

	public static void saveString(String key, String value) {
		putString(key, value);
	}

	/**
	 * The value under key, "" when there is none.
	 */
	public static String getString(String key) {
		// The "" default means callers test for emptiness rather than null; getUid, for example,
		// gives "" when nobody is stored.
		return prefs().getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static String getStringOrDefault(String key, String defValue) {
		return getString(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void saveInt(String key, int value) {
		putInt(key, value);
	}

	/**
	 * The value under key, 0 when there is none.
	 */
	public static int getInt(String key) {
		// The 0 default cannot be told apart from a stored 0.
		return prefs().getInt(key, 0);
	}

	/**
	 * True when value was added before (per site).
	 */
	public static boolean contains(String value) {
		// The set is stored under site + "subjects" and is only read here, never changed.
		return prefs().getStringSet(siteKey("subjects"), new HashSet<String>()).contains(value);
	}

	public static void add(String value) {
		// Copied before adding, because the set returned by getStringSet must not be modified, and
		// putting back that same instance may not be saved.
		Set<String> values = new HashSet<String>(prefs().getStringSet(siteKey("subjects"), new HashSet<String>()));
		values.add(value);
		prefs().edit().putStringSet(siteKey("subjects"), values).commit();
	}

	// ---- the logged-in user

	/**
	 * Stores the user of a successful login (uid, name, login mark, form hash, avatar, group) and
	 * the password it was made with.
	 */
	public static void saveLogin(LoginBean bean, String password) {
		// All fields go out in one commit. headerUrlBig and loginOut are left as they were.
		prefs().edit()
				.putString(siteKey("uid"), bean.getMemeber_uid())
				.putString(siteKey("name"), bean.getMemeber_username())
				.putString(siteKey("auth"), bean.getAuth())
				.putString(siteKey("formhash"), bean.getFormhash())
				.putString(siteKey("headerurl"), bean.getAvatarSmall())
				.putString(siteKey("groupid"), bean.getGroupid())
				.putString(siteKey("pwd"), password)
				.commit();
	}

	public static void saveLoginBean(LoginBean bean, String password) {
		saveLogin(bean, password);
	}

	public static String getUid() {
		return getString(siteKey("uid"));
	}

	public static String getUserId() {
		return getUid();
	}

	public static String getOpenId() {
		return getUid();
	}

	public static String getAccountId() {
		return getUid();
	}

	public static String getUserTag() {
		return getUid();
	}

	public static void setUid(String uid) {
		putString(siteKey("uid"), uid);
	}

	/**
	 * The login mark: non-empty while a user is logged in.
	 */
	public static String getAuth() {
		// "" when no login is stored for the current site.
		return getString(siteKey("auth"));
	}

	public static String getToken() {
		return getAuth();
	}

	public static String getLoginToken() {
		return getAuth();
	}

	public static String getLoginKey() {
		return getAuth();
	}

	public static void setAuth(String auth) {
		putString(siteKey("auth"), auth);
	}

	public static void setLoginInfo(String auth) {
		setAuth(auth);
	}

	/**
	 * Marks that the user has logged out (or the login was cleared).
	 */
	public static void setLoginOut(boolean loginOut) {
		// A boolean under site + "loginOut", separate from auth, which this method does not clear.
		putBoolean(siteKey("loginOut"), loginOut);
	}

	public static void setLoginCleared(boolean cleared) {
		setLoginOut(cleared);
	}

	public static String getFormHash() {
		return getString(siteKey("formhash"));
	}

	public static String getFormhash() {
		return getFormHash();
	}

	public static void setFormHash(String formhash) {
		putString(siteKey("formhash"), formhash);
	}

	public static String getUsername() {
		return getString(siteKey("name"));
	}

	public static String getName() {
		return getUsername();
	}

	public static String getPassword() {
		return getString(siteKey("pwd"));
	}

	public static String getUserHeaderUrl() {
		return getString(siteKey("headerurl"));
	}

	public static String getAvatarUrl() {
		return getUserHeaderUrl();
	}

	/**
	 * The user's credit balance as last read from the server (AppPaths.accountBalance), "0"
	 * before that.
	 */
	public static String getAccountBalance() {
		// Read from a static field in memory, not from the preferences file.
		return AppPaths.accountBalance == null ? "0" : AppPaths.accountBalance;
	}

	public static String getCredits() {
		return getAccountBalance();
	}

	/**
	 * Start of the keys this user's drafts are kept under: site and uid.
	 */
	public static String getKeyPrefix() {
		// Site and uid are joined without a separator: baseUrl B and uid 42 give "B42". When no
		// uid is stored, it is just baseUrl.
		return ApiUrls.baseUrl + getUid();
	}
}
