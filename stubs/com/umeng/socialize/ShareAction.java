// Stand-in for Umeng share's ShareAction: no platform app is reachable here, so a share is recorded in
// getShares() (what was asked to be shared, to which platform, or the board's platforms for open()),
// then the callback hears onStart and onResult.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShareAction {

    private static final List<ShareAction> SHARES = Collections.synchronizedList(new ArrayList<ShareAction>());

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private List<SHARE_MEDIA> displayList = Collections.emptyList();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private boolean board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = Arrays.asList(platforms);
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public void share() {
        SHARES.add(this);
        // The callback always hears success, never onError or onCancel, even with no platform app
        // or with no platform set.
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }

    /**
     * No board is shown, and neither the callback nor the board listener is ever called. In Umeng,
     * picking a platform on the board starts the share.
     */
    public void open() {
        board = true;
        SHARES.add(this);
    }

    /**
     * Stand-in only: the shares asked for so far, oldest first.
     */
    public static List<ShareAction> getShares() {
        synchronized (SHARES) {
            return new ArrayList<>(SHARES);
        }
    }

    /** Stand-in only: the activity the share was started from. */
    public Activity getActivity() {
        return activity;
    }

    /** Stand-in only: the web page to share. */
    public UMWeb getWeb() {
        return web;
    }

    /** Stand-in only: the platform of share(); null for open(). */
    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /** Stand-in only: the platforms offered by open()'s share board. */
    public List<SHARE_MEDIA> getDisplayList() {
        return displayList;
    }

    /** Stand-in only: true when the share board was opened (open()) rather than share() called. */
    public boolean isBoard() {
        return board;
    }
}
