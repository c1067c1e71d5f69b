/*
 * Turns a link or list item into a screen. route chooses between a thread and a link, open hands
 * links to DeepLinkRouter, openLink goes straight to the in-app browser, and openThreadDetail goes
 * to BaseActivity's thread page. Each method returns quietly on a null context or an empty target.
 */
package com.bramerel.util;

import android.content.Context;
import android.text.TextUtils;

import com.wj.activity.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import cn.dorvalio.app.util.DeepLinkRouter;

/**
 * Opens the screen behind a link, a banner or a list item: a thread id opens the thread page, an
 * in-app link goes through DeepLinkRouter, and a web link opens in the in-app browser.
 */
public class ActionRouter {

    /**
     * Opens the thread page of tid. fid and pid may be null; params are added to the intent's
     * extras.
     */
    public static void openThreadDetail(Context context, String fid, String tid, String pid, Map<String, Object> params) {
        if (context == null || TextUtils.isEmpty(tid)) {
            return;
        }
        // openWebDetailFull takes tid before fid, the reverse of this method's parameter order.
        BaseActivity.openWebDetailFull(context, tid, fid, pid, true, params);
    }

    /**
     * Opens a web page in the in-app browser. A non-empty title travels as the "title" extra.
     */
    public static void openLink(Context context, String url, String title, Map<String, Object> params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> extras = params;
        if (!TextUtils.isEmpty(title)) {
            // params is copied rather than written into, so the caller's map never gains a "title"
            // key. With no title, the caller's map is passed on as is, possibly null.
            extras = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
            extras.put("title", title);
        }
        BaseActivity.openUrlWithParams(context, url, extras);
    }

    /**
     * Opens any link the app knows: app:// links open their screen, http(s) links open in the
     * in-app browser.
     */
    public static void open(Context context, String link, String title, Map<String, Object> params) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            params = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
            params.put("title", title);
        }
        DeepLinkRouter.handleUrl(context, link, params, true);
    }

    /**
     * For banner and list items carrying a url and a thread id: the thread wins when tid is set,
     * otherwise the url is opened.
     */
    public static void route(Context context, String url, String tid, String fid) {
        // A tid of "0" counts as none, so an item with tid "0" and a url opens the url. With
        // neither set, nothing happens.
        if (!TextUtils.isEmpty(tid) && !"0".equals(tid)) {
            openThreadDetail(context, fid, tid, null, null);
        } else if (!TextUtils.isEmpty(url)) {
            open(context, url, null, null);
        }
    }
}
