/*
 * Reads and maintains the emotion list for download and display. insertAll fills the table.
 * getUndownloadedEmotions yields the urls still to fetch, and updateState marks each one after its
 * download. The getters build a code-to-url map in row order from one shared query.
 */
package com.wj.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.wj.bean.Emotion;
import com.wj.db.CommDBUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The emotion list (table "emotion": code, url, state). state is 1 once the emotion's image has
 * been downloaded, 0 before. Emotions keep the order they were inserted in.
 */
public class EmotionDao {

    private final CommDBUtil db;

    public EmotionDao(Context context) {
        db = new CommDBUtil(context);
    }

    /**
     * A LinkedHashMap keeps the cursor's _id order. The code column is UNIQUE, so no stored code
     * overwrites another entry in the map.
     */
    private LinkedHashMap<String, String> codeToUrl() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        Cursor cursor = db.getReadableDatabase().query(CommDBUtil.TABLE_EMOTION, new String[]{"code", "url"},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /** Every emotion's code with its image url, in order. */
    public LinkedHashMap<String, String> getEmotions() {
        return codeToUrl();
    }

    /**
     * Returns a new map identical to getEmotions.
     */
    public LinkedHashMap<String, String> getEmotionMap() {
        return codeToUrl();
    }

    /**
     * Returns a new map identical to getEmotions.
     */
    public LinkedHashMap<String, String> getEmotionUrlMap() {
        return codeToUrl();
    }

    /** The image urls of every emotion, in order. */
    public ArrayList<String> getEmotionUrls() {
        // A copy of the map's urls, in the same order as the codes.
        return new ArrayList<String>(codeToUrl().values());
    }

    /** The image urls of the emotions not downloaded yet. */
    public ArrayList<String> getUndownloadedEmotions() {
        ArrayList<String> urls = new ArrayList<String>();
        // Selects only rows whose state is still 0, in insertion order.
        Cursor cursor = db.getReadableDatabase().query(CommDBUtil.TABLE_EMOTION, new String[]{"url"},
                "state=?", new String[]{"0"}, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return urls;
    }

    /** Sets the download state of the emotions with that image url. */
    public void updateState(String url, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // Rows are matched by url, not by code, so every emotion that shares this url changes
        // state together.
        db.getWritableDatabase().update(CommDBUtil.TABLE_EMOTION, values, "url=?", new String[]{url});
    }

    public void deleteAll() {
        // A null where clause removes every row in the table.
        db.delete(null, null, CommDBUtil.TABLE_EMOTION);
    }

    /**
     * Stores the emotions (code and url; not yet downloaded) in one transaction; an emotion whose
     * code is already stored replaces it. Entries without a code or url are skipped. False when
     * the write fails, in which case nothing is stored.
     */
    public boolean insertAll(List<Emotion> emotions) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            for (Emotion emotion : emotions) {
                if (TextUtils.isEmpty(emotion.getCode()) || TextUtils.isEmpty(emotion.getUrl())) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("code", emotion.getCode());
                values.put("url", emotion.getUrl());
                values.put("state", 0);
                // On a clash with the UNIQUE code, REPLACE deletes the old row and inserts a new
                // one with a fresh _id. The emotion therefore moves to the end of the order and
                // its state goes back to 0.
                if (database.insertWithOnConflict(CommDBUtil.TABLE_EMOTION, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    // Returning before setTransactionSuccessful makes endTransaction roll back
                    // everything this call inserted. An empty list stores nothing and returns
                    // true.
                    return false;
                }
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }
}
