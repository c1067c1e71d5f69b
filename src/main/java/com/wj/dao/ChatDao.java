/*
 * Keeps the local copy of private messages and drives the send flow. insert stores an outgoing
 * row. markSent, markSendFailed or markFailed then settle that row by its local _id. resendMessage
 * rebuilds the send parameters from a failed row, drops the row and restarts SendMessageService.
 * saveMessages merges server lists into the table, skipping duplicates by server id. getMessages
 * turns the rows back into ChatBeans for display. Every query and insert is scoped by owner, the
 * uid from UserSession, so accounts on one device never see each other's rows.
 */
package com.wj.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bramerel.util.ActionNames;
import com.bramerel.util.UserSession;
import com.wj.bean.ChatBean;
import com.wj.db.CommDBUtil;
import com.wj.service.SendMessageService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.JsonUtil;

/**
 * Private messages of the signed-in user (table "chat"), kept per conversation partner
 * (chatuid). A message's state is 0 sent or received, 1 sending, 2 failed. Changes made by the
 * send flow are announced with the chat broadcasts (ActionNames.actionChat*), so an open chat
 * screen refreshes.
 */
public class ChatDao {

    /**
     * Matches only a whole message in bracket markup. Group 1 is the kind and group 2 is the
     * attribute text. For example, "[image src=a.jpg width=10]" gives "image" and "src=a.jpg
     * width=10".
     */
    private static final Pattern MEDIA = Pattern.compile("^\\[(image|sound)\\s+([^\\]]*)\\]$");
    /**
     * Each value runs up to the next whitespace. "width=10 height=20" yields the pairs (width, 10)
     * and (height, 20).
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)=(\\S+)");

    private final Context context;
    private final CommDBUtil db;

    public ChatDao(Context context) {
        // Holding the application context keeps this DAO from pinning a short-lived context such
        // as an Activity. The given context is used only when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.db = new CommDBUtil(this.context);
    }

    /**
     * Never returns null, so the result can be bound as a selection argument and put into
     * ContentValues without a check.
     */
    private static String me() {
        String uid = UserSession.getUid();
        return uid == null ? "" : uid;
    }

    private void broadcast(Intent intent) {
        // setPackage restricts delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Null, empty or unparsable input gives 0, and surrounding spaces are trimmed first. So " 12 "
     * gives 12, "1.5" gives 0, and "99999999999" overflows int, throws, and also gives 0.
     */
    private static int toInt(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Same rules as toInt with a long range.
     */
    private static long toLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Stores a message the user is sending, in state "sending", from the send parameters
     * ("toUid", "msgType", "message", "filePath", "width", "height", "size", "duration").
     * Returns the new row's id.
     */
    public long insert(HashMap<String, String> paramMap) {
        String toUid = paramMap.get("toUid");
        ContentValues values = new ContentValues();
        values.put("owner", me());
        values.put("chatuid", toUid);
        values.put("msgfromid", me());
        values.put("msgtoid", toUid);
        values.put("msgtype", paramMap.get("msgType"));
        values.put("message", paramMap.get("message"));
        values.put("filepath", paramMap.get("filePath"));
        // A missing or bad size is stored as 0. getMessages treats 0 as unset and may fill it from
        // the message markup instead.
        values.put("width", toInt(paramMap.get("width")));
        values.put("height", toInt(paramMap.get("height")));
        values.put("size", toInt(paramMap.get("size")));
        values.put("duration", toInt(paramMap.get("duration")));
        // The current time in seconds (milliseconds divided by 1000). getMessages orders by this
        // value.
        values.put("dateline", System.currentTimeMillis() / 1000);
        // The row gets no pmid yet, so it keeps the column default 0. Because of that, pmIdBound's
        // pmid>0 filter ignores it until markSent.
        values.put("state", 1);
        // SQLiteDatabase.insert returns -1 when the row could not be written, and that value is
        // passed back as the id.
        long id = db.getWritableDatabase().insert(CommDBUtil.TABLE_CHAT, null, values);
        broadcast(new Intent(ActionNames.actionChatInsertComplete));
        return id;
    }

    /**
     * A null pmid leaves the pmid column untouched. A pmid that does not parse is stored as 0.
     */
    private void setState(long msgId, int state, String pmid) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        if (pmid != null) {
            values.put("pmid", toLong(pmid));
        }
        // Selecting by the local _id touches only this one row.
        db.getWritableDatabase().update(CommDBUtil.TABLE_CHAT, values, "_id=?", new String[]{String.valueOf(msgId)});
    }

    /** The server took the message and gave it the id pmid. */
    public void markSent(long msgId, String pmid) {
        // Once the row carries the server's pmid, saveMessages finds it by owner and pmid when the
        // server list returns the same message, and does not insert it twice.
        setState(msgId, 0, pmid);
        broadcast(new Intent(ActionNames.actionChatSuccess));
    }

    /**
     * The server refused the message with the reason message. A refusal that resending cannot
     * change is shown as a dialog, otherwise as a toast.
     */
    public void markSendFailed(long msgId, String message, boolean isCanResend) {
        // pmid is passed as null so the failed row keeps no server id.
        setState(msgId, 2, null);
        broadcast(new Intent(ActionNames.actionChatFailed)
                .putExtra("reason", message)
                .putExtra("showAlert", !isCanResend));
    }

    /** The message could not be sent (e.g. the upload failed); reason may be null. */
    public void markFailed(long msgId, String reason) {
        setState(msgId, 2, null);
        // Unlike markSendFailed, no showAlert extra is added.
        broadcast(new Intent(ActionNames.actionChatFailed).putExtra("reason", reason));
    }

    /** Deletes a message (a failed one the user gave up on). */
    public void deleteMessage(long msgId) {
        // CommDBUtil.delete takes the where clause first and the table last.
        db.delete("_id=?", new String[]{String.valueOf(msgId)}, CommDBUtil.TABLE_CHAT);
        broadcast(new Intent(ActionNames.actionChatDeleteFailed));
    }

    /**
     * Sends a failed message again: it is taken out of the list and handed to
     * SendMessageService with its original parameters, which stores it anew as "sending".
     */
    public void resendMessage(long msgId) {
        // params stays null when no row has this id; the early return then leaves the table and
        // the service untouched.
        HashMap<String, String> params = null;
        Cursor cursor = db.getReadableDatabase().query(CommDBUtil.TABLE_CHAT,
                new String[]{"msgtoid", "msgtype", "message", "filepath", "width", "height", "size", "duration"},
                "_id=?", new String[]{String.valueOf(msgId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                params = new HashMap<String, String>();
                params.put("toUid", cursor.getString(0));
                params.put("msgType", cursor.getString(1));
                params.put("message", cursor.getString(2));
                params.put("filePath", cursor.getString(3));
                // The numbers go back as strings because insert parses them again with toInt.
                // filepath carries the local file, so the service can upload it once more.
                params.put("width", String.valueOf(cursor.getInt(4)));
                params.put("height", String.valueOf(cursor.getInt(5)));
                params.put("size", String.valueOf(cursor.getInt(6)));
                params.put("duration", String.valueOf(cursor.getInt(7)));
            }
        } finally {
            cursor.close();
        }
        if (params == null) {
            return;
        }
        // The old row is removed before the service runs, because the service stores the message
        // again as a new row with a new _id. Otherwise the failed copy would still be listed
        // beside the new one.
        db.delete("_id=?", new String[]{String.valueOf(msgId)}, CommDBUtil.TABLE_CHAT);
        Intent intent = new Intent(context, SendMessageService.class);
        intent.putExtra("paramMap", params);
        context.startService(intent);
    }

    /**
     * function is spliced into the SQL text; the callers pass only MAX or MIN. The pmid>0 filter
     * leaves out unsent rows, whose pmid is 0.
     */
    private long pmIdBound(String uid, String function) {
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT " + function + "(pmid) FROM " + CommDBUtil.TABLE_CHAT
                + " WHERE owner=? AND chatuid=? AND pmid>0", new String[]{me(), uid == null ? "" : uid});
        try {
            // An aggregate over no matching rows still returns one row, holding NULL, so the NULL
            // check is what detects an empty conversation.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
            // Integer.MIN_VALUE, widened to long, is the marker for "no server id stored".
            return Integer.MIN_VALUE;
        } finally {
            cursor.close();
        }
    }

    /** The newest server id stored for the conversation with uid; Integer.MIN_VALUE for none. */
    public long getNewestPmId(String uid) {
        return pmIdBound(uid, "MAX");
    }

    /** The oldest server id stored for the conversation with uid; Integer.MIN_VALUE for none. */
    public long getOldestPmId(String uid) {
        return pmIdBound(uid, "MIN");
    }

    /**
     * Stores the messages of a private-message reply,
     * {"Variables":{"list":[{"pmid","msgfromid","msgtoid","message","dateline"}]}}, skipping those
     * already stored. Returns how many were new.
     */
    public int saveMessages(String json) {
        if (TextUtils.isEmpty(json)) {
            return 0;
        }
        // The "list" array is read from the parsed reply through JsonUtil.
        JSONArray list = JsonUtil.getArray("list", JsonUtil.parseObject(json));
        String me = me();
        int count = 0;
        SQLiteDatabase database = db.getWritableDatabase();
        // A single transaction keeps the whole batch together. The existence query below runs
        // inside it, so a pmid repeated within the same reply is also inserted only once.
        database.beginTransaction();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                long pmid = toLong(JsonUtil.getString("pmid", item));
                // Items without a positive pmid are dropped, because both the duplicate check and
                // pmIdBound depend on it.
                if (pmid <= 0) {
                    continue;
                }
                // Duplicates are keyed by owner and pmid, ignoring chatuid, so a row already
                // settled by markSent counts as stored.
                Cursor cursor = database.query(CommDBUtil.TABLE_CHAT, new String[]{"_id"}, "owner=? AND pmid=?",
                        new String[]{me, String.valueOf(pmid)}, null, null, null);
                boolean exists;
                try {
                    exists = cursor.moveToFirst();
                } finally {
                    cursor.close();
                }
                if (exists) {
                    continue;
                }
                String from = JsonUtil.getString("msgfromid", item);
                String to = JsonUtil.getString("msgtoid", item);
                String message = JsonUtil.getString("message", item);
                ContentValues values = new ContentValues();
                values.put("owner", me);
                // The conversation partner is whichever side is not the user. With me "5", a
                // message from "5" to "9" files under "9", and one from "9" to "5" also files
                // under "9".
                values.put("chatuid", me.equals(from) ? to : from);
                values.put("pmid", pmid);
                values.put("msgfromid", from);
                values.put("msgtoid", to);
                values.put("message", message);
                Matcher media = MEDIA.matcher(message.trim());
                // The kind comes from the markup, so "[sound src=x]" gives "sound" and anything
                // else gives "text". filepath, width, height and duration keep their 0 or null
                // defaults, and getMessages reads them from the markup instead.
                values.put("msgtype", media.matches() ? media.group(1) : "text");
                values.put("dateline", toLong(JsonUtil.getString("dateline", item)));
                // Messages from the server list are stored as done (state 0), never as sending or
                // failed.
                values.put("state", 0);
                database.insert(CommDBUtil.TABLE_CHAT, null, values);
                count++;
            }
            // This line is reached only when the loop finishes. An exception skips it, so
            // endTransaction rolls back every insert made in this call.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    /**
     * The conversation with uid, oldest first, as the chat list shows it: text messages carry their
     * text as value; image and sound messages their file (the local one while sending, else the
     * server's) as src, with width, height and duration.
     */
    public ArrayList<ChatBean> getMessages(String uid) {
        ArrayList<ChatBean> beans = new ArrayList<ChatBean>();
        Cursor cursor = db.getReadableDatabase().query(CommDBUtil.TABLE_CHAT,
                new String[]{"_id", "pmid", "msgtoid", "dateline", "state", "message", "filepath", "width", "height", "duration"},
                "owner=? AND chatuid=?", new String[]{me(), uid == null ? "" : uid}, null, null, "dateline ASC, _id ASC");
        try {
            while (cursor.moveToNext()) {
                ChatBean bean = new ChatBean();
                bean.set_id(cursor.getLong(0));
                bean.setPmId(cursor.getLong(1));
                bean.setMsgtoid(cursor.getString(2));
                bean.setDateLine(cursor.getLong(3));
                bean.setMsgState(cursor.getInt(4));
                // A null message becomes "", which matches no markup and so yields a text bean
                // with an empty value.
                String message = cursor.getString(5) == null ? "" : cursor.getString(5);
                String filePath = cursor.getString(6);
                int width = cursor.getInt(7);
                int height = cursor.getInt(8);
                int duration = cursor.getInt(9);
                Matcher media = MEDIA.matcher(message.trim());
                if (media.matches()) {
                    // Markup attributes only fill what the row lacks. With a stored width of 0 and
                    // "width=200" in the markup, the width becomes 200; a stored width of 320
                    // stays 320.
                    Matcher attr = ATTR.matcher(media.group(2));
                    while (attr.find()) {
                        String key = attr.group(1);
                        String value = attr.group(2);
                        // The markup's src is used only when there is no local file.
                        if ("src".equals(key) && TextUtils.isEmpty(filePath)) {
                            bean.setSrc(value);
                        } else if ("width".equals(key) && width == 0) {
                            width = toInt(value);
                        } else if ("height".equals(key) && height == 0) {
                            height = toInt(value);
                        } else if ("duration".equals(key) && duration == 0) {
                            duration = toInt(value);
                        }
                    }
                } else {
                    bean.setValue(message);
                }
                // A local file always overrides the markup src, so a message still sending shows
                // the file the user picked.
                if (!TextUtils.isEmpty(filePath)) {
                    bean.setSrc(filePath);
                }
                bean.setWidth(width);
                bean.setHeight(height);
                bean.setDuration(duration);
                beans.add(bean);
            }
        } finally {
            cursor.close();
        }
        return beans;
    }
}
