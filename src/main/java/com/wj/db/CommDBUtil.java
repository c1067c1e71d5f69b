/*
 * Wraps a SQLiteOpenHelper that every DAO creates through its own instance. The database file is
 * opened, and its four tables created, on the first getWritableDatabase or getReadableDatabase
 * call. The table name constants are what the DAOs use to address those tables.
 */
package com.wj.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database ("app_local.db"): saved accounts (user), search history
 * (search_history), emotion list (emotion) and private messages (chat). Each instance holds its
 * own connection; close() releases it.
 */
public class CommDBUtil {

    private static final String DB_NAME = "app_local.db";
    /**
     * SQLiteOpenHelper runs onCreate only when no database file exists yet, so the CREATE
     * statements below take effect only for a new file.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE_USER = "user";
    public static final String TABLE_SEARCH = "search_history";
    public static final String TABLE_EMOTION = "emotion";
    public static final String TABLE_CHAT = "chat";

    private final Helper helper;

    public CommDBUtil(Context context) {
        // The application context is preferred so the helper does not hold a short-lived context.
        helper = new Helper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public SQLiteDatabase getWritableDatabase() {
        // SQLiteOpenHelper opens and caches the connection on the first call, and later calls
        // return the same connection until close().
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Deletes the rows of table matching where, with its "?" filled from args. Returns how many
     * rows went.
     */
    public int delete(String where, String[] args, String table) {
        // The arguments come in the order where, args, table, unlike SQLiteDatabase.delete. A null
        // where clause deletes every row.
        return helper.getWritableDatabase().delete(table, where, args);
    }

    public void close() {
        helper.close();
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_USER + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " userId TEXT, userName TEXT, pwd TEXT, site TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_SEARCH + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " searchkey TEXT, searchtype TEXT, fid TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_EMOTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " code TEXT UNIQUE, url TEXT, state INTEGER DEFAULT 0)");
            // The 0 defaults for pmid and the media sizes are what ChatDao reads as "not set".
            db.execSQL("CREATE TABLE " + TABLE_CHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " owner TEXT, chatuid TEXT, pmid INTEGER DEFAULT 0, msgfromid TEXT, msgtoid TEXT,"
                    + " msgtype TEXT, message TEXT, filepath TEXT, width INTEGER DEFAULT 0,"
                    + " height INTEGER DEFAULT 0, size INTEGER DEFAULT 0, duration INTEGER DEFAULT 0,"
                    + " dateline INTEGER, state INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
