/*
 * Records each search as its own row through insertHistory, so repeats pile up. The reads collapse
 * the repeats into a list of unique keys, newest first. The clear and delete methods remove rows
 * by the same type and fid conditions.
 */
package com.wj.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.wj.db.CommDBUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search history (table "search_history": searchkey, searchtype, fid, time). A missing fid is
 * stored and matched as "".
 */
public class SearchDao {

    private final CommDBUtil db;

    public SearchDao(Context context) {
        db = new CommDBUtil(context);
    }

    /**
     * Normalising null to "" on both write and query lets searches made without a board match each
     * other, since SQL "fid=?" could never match NULL.
     */
    private static String fid(String fid) {
        return fid == null ? "" : fid;
    }

    private ArrayList<String> queryKeys(String where, String[] args) {
        ArrayList<String> keys = new ArrayList<String>();
        Cursor cursor = db.getReadableDatabase().query(CommDBUtil.TABLE_SEARCH, new String[]{"searchkey"},
                where, args, null, null, "time DESC, _id DESC");
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                // Keeps only the first and therefore newest occurrence of each key. Searches "a",
                // "b", "a" in that order give ["a", "b"].
                if (!keys.contains(key)) {
                    keys.add(key);
                }
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    /** The keys searched with this type in any board, newest first, each once. */
    public ArrayList<String> getHistoryByType(String type) {
        // No fid condition, so rows from every board count.
        return queryKeys("searchtype=?", new String[]{type});
    }

    /** The keys searched with this type in the board fid, newest first, each once. */
    public ArrayList<String> getHistoryByTypeAndFid(String type, String fid) {
        return queryKeys("searchtype=? AND fid=?", new String[]{type, fid(fid)});
    }

    public void clearHistoryByType(String type) {
        db.delete("searchtype=?", new String[]{type}, CommDBUtil.TABLE_SEARCH);
    }

    public void clearHistoryByTypeAndFid(String type, String fid) {
        db.delete("searchtype=? AND fid=?", new String[]{type, fid(fid)}, CommDBUtil.TABLE_SEARCH);
    }

    public void deleteHistory(String key, String type, String fid) {
        // Removes every stored copy of this key for the given type and board, not only the newest
        // one.
        db.delete("searchkey=? AND searchtype=? AND fid=?", new String[]{key, type, fid(fid)}, CommDBUtil.TABLE_SEARCH);
    }

    /**
     * Stores one search from the map's "searchkey", "searchtype" and "fid", stamped with the
     * current time.
     */
    public void insertHistory(HashMap<String, String> map) {
        ContentValues values = new ContentValues();
        values.put("searchkey", map.get("searchkey"));
        values.put("searchtype", map.get("searchtype"));
        values.put("fid", fid(map.get("fid")));
        // Stored in milliseconds, which is the order queryKeys sorts by.
        values.put("time", System.currentTimeMillis());
        db.getWritableDatabase().insert(CommDBUtil.TABLE_SEARCH, null, values);
    }
}
