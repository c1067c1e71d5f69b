/*
 * Writes the account into the "Http" preferences after a password login, a registration, a profile
 * load, a password change or a third-party login. Keys carry the current ApiUrls.baseUrl as
 * prefix. After each write that includes a password, UserDao.syncPassword is called so the
 * saved-account list agrees. Reads go through UserSession, which uses the same file and keys.
 */
package com.bramerel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wj.app.AppApplication;
import com.wj.bean.LoginBean;
import com.wj.bean.UserCenterBean;
import com.wj.dao.UserDao;

import app.net.ApiUrls;

/**
 * Keeps the logged-in account in the "Http" preferences, under ApiUrls.baseUrl + name: "uid",
 * "name", "pwd", "headerurl", "headerUrlBig", "phone", and the avatar under baseUrl + uid (the
 * account list shows it); accounts saved with their password also go to the saved accounts
 * (UserDao) that the account switch lists.
 */
public class UserCacheUtil {

	private UserCacheUtil() {
	}

	private static SharedPreferences prefs() {
		// The same file name UserSession uses, so both classes see one store.
		return AppApplication.appContext.getSharedPreferences("Http", Context.MODE_PRIVATE);
	}

	/**
	 * Stores the account of a password login with its password.
	 */
	public static void saveUser(LoginBean bean, String password, SharedPreferences preferences) {
		// Keys are built from baseUrl at call time, so the same user on different sites is stored
		// apart.
		String site = ApiUrls.baseUrl;
		// Written to the preferences passed in, not to prefs(). Callers must pass the "Http" file
		// for UserSession to see the values. Unlike editSave, no auth, formhash or groupid is
		// stored. commit finishes before syncPassword is called.
		preferences.edit()
				.putString(site + "uid", bean.getMemeber_uid())
				.putString(site + "name", bean.getMemeber_username())
				.putString(site + "pwd", password)
				.putString(site + "headerurl", bean.getAvatarSmall())
				.putString(site + "headerUrlBig", bean.getAvatarBig())
				.putString(site + bean.getMemeber_uid(), bean.getAvatarSmall())
				.commit();
		new UserDao(AppApplication.appContext).syncPassword();
	}

	public static void saveLoginInfo(LoginBean bean, String password, SharedPreferences preferences) {
		saveUser(bean, password, preferences);
	}

	/**
	 * Stores the profile's avatars and phone through editor and commits it.
	 */
	public static void saveUser(String avatar, SharedPreferences.Editor editor, UserCenterBean userCenter,
			String avatarBig, String phone) {
		String site = ApiUrls.baseUrl;
		editor.putString(site + "headerurl", avatar);
		editor.putString(site + "headerUrlBig", avatarBig);
		editor.putString(site + "phone", phone);
		editor.putString(site + userCenter.getUid(), avatar);
		// Commits whatever else the caller has already put into this editor as well.
		editor.commit();
	}

	/**
	 * Stores a newly registered (and logged-in) account.
	 */
	public static void saveUserCache(String uid, String username, String password) {
		String site = ApiUrls.baseUrl;
		// Leaves the stored avatar and auth values as they were.
		prefs().edit()
				.putString(site + "uid", uid)
				.putString(site + "name", username)
				.putString(site + "pwd", password)
				.commit();
		new UserDao(AppApplication.appContext).syncPassword();
	}

	/**
	 * Replaces the stored password of the account username on site.
	 */
	public static void saveAccount(String password, String username, String site) {
		SharedPreferences preferences = prefs();
		// The password is written only when username equals the stored name for that site;
		// otherwise nothing changes and UserDao is not touched. TextUtils.equals treats two nulls
		// as equal.
		if (TextUtils.equals(username, preferences.getString(site + "name", ""))) {
			preferences.edit().putString(site + "pwd", password).commit();
			new UserDao(AppApplication.appContext).syncPassword();
		}
	}

	public static void updateSavedPassword(String password, String username, String site) {
		saveAccount(password, username, site);
	}

	/**
	 * Puts the account of a third-party login into editor (the caller commits it) and keeps its
	 * session cookie, built from the reply's cookie prefix, saltkey and auth.
	 */
	public static void editSave(SharedPreferences.Editor editor, LoginBean bean) {
		// No commit happens here: the values reach disk only when the caller commits or applies
		// the editor. No password is stored.
		String site = ApiUrls.baseUrl;
		editor.putString(site + "uid", bean.getMemeber_uid());
		editor.putString(site + "name", bean.getMemeber_username());
		editor.putString(site + "auth", bean.getAuth());
		editor.putString(site + "formhash", bean.getFormhash());
		editor.putString(site + "groupid", bean.getGroupid());
		editor.putString(site + "headerurl", bean.getAvatarSmall());
		editor.putString(site + "headerUrlBig", bean.getAvatarBig());
		editor.putString(site + bean.getMemeber_uid(), bean.getAvatarSmall());
		String pre = bean.getCookiepre();
		// The cookie is built with the prefix before each name, e.g. prefix "p_" gives
		// "p_saltkey=S; p_auth=A".
		CookieUtils.saveCookie(site, pre + "saltkey=" + bean.getSaltkey() + "; " + pre + "auth=" + bean.getAuth());
	}

	public static String getUid() {
		// Read through UserSession under the same site + "uid" key that the save methods write.
		return UserSession.getUid();
	}

	public static String getUserId() {
		return getUid();
	}
}
