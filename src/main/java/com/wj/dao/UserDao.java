/*
 * Maintains one saved row per account and site. syncPassword takes the current login from
 * UserSession and writes it under the active site, and queryUsers lists a site's rows for the
 * account switcher. Rows are keyed by site, so accounts of different sites never mix.
 */
package com.wj.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bramerel.util.UserSession;
import com.wj.bean.UserInfo;
import com.wj.db.CommDBUtil;

import java.util.ArrayList;
import java.util.List;

import app.net.ApiUrls;

/**
 * The accounts saved on this device for switching between them (table "user": userId, userName,
 * pwd, site).
 */
public class UserDao {

    private final CommDBUtil db;

    public UserDao(Context context) {
        db = new CommDBUtil(context);
    }

    /**
     * The accounts saved for a site, most recently saved first.
     */
    public List<UserInfo> queryUsers(String site) {
        List<UserInfo> users = new ArrayList<UserInfo>();
        Cursor cursor = db.getReadableDatabase().query(CommDBUtil.TABLE_USER,
                new String[]{"userId", "userName", "pwd"}, "site=?", new String[]{site == null ? "" : site},
                null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                UserInfo user = new UserInfo();
                user.setUserId(cursor.getString(0));
                user.setUserName(cursor.getString(1));
                user.setPwd(cursor.getString(2));
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    /**
     * Copies the signed-in account and the password it was signed in with from the session into
     * the saved accounts of the current site, replacing an earlier copy. Nothing is stored while
     * no one is signed in or no password is known.
     */
    public void syncPassword() {
        String uid = UserSession.getUid();
        String password = UserSession.getPassword();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(password)) {
            return;
        }
        // The site key is whatever ApiUrls.baseUrl holds at the moment of the call.
        String site = ApiUrls.baseUrl;
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            // Deleting first leaves at most one row per userId and site. Within the transaction,
            // an exception rolls the delete back together with the insert.
            database.delete(CommDBUtil.TABLE_USER, "userId=? AND site=?", new String[]{uid, site});
            ContentValues values = new ContentValues();
            values.put("userId", uid);
            values.put("userName", UserSession.getUsername());
            values.put("pwd", password);
            values.put("site", site);
            database.insert(CommDBUtil.TABLE_USER, null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
