/*
 * Fetches private messages with one user, saves them through ChatDao and tells a PmLoadListener
 * the outcome. A fetch returns either messages newer than the newest stored one or older than the
 * oldest. The stored boundary id decides the query string. The count returned by saveMessages
 * decides which listener method runs.
 */
package com.wj.taskload;

import android.content.Context;
import android.text.TextUtils;

import com.wj.dao.ChatDao;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.HttpUtil;

import app.net.ApiUrls;

public class PmLoadTask extends BaseLoadTask<String, Void, String> {

    private boolean isNew;
    private String uid;
    private ChatDao chatDao;
    private PmLoadListener pmLoadListener;
    private int count;

    public PmLoadTask(Context appContext, boolean isNew, String uid, PmLoadListener pmLoadListener) {
        super(appContext);

        this.isNew = isNew;
        chatDao = new ChatDao(appContext);
        this.uid = uid;
        this.pmLoadListener = pmLoadListener;
    }

    /**
     * isNew picks the newest stored id for a forward fetch, otherwise the oldest for paging back.
     */
    private long getLastPmId() {
        if (isNew) {
            return chatDao.getNewestPmId(uid);
        } else {
            return chatDao.getOldestPmId(uid);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String jsonData = "";
        long lastPmId = getLastPmId();

        // When ChatDao returns Integer.MIN_VALUE, the request carries only the uid, with no
        // lastpmid or new parameter.
        if (lastPmId == Integer.MIN_VALUE) {
            jsonData= HttpUtil.getWithCookie(ApiUrls.privateMsgUrl + uid, context);
        } else {
            String num;

            if (isNew) {
                num = "0";
            } else {
                num = "1";
            }

            // For isNew false and a stored id of 120, the query ends in "&lastpmid=120&new=1".
            jsonData = HttpUtil.getWithCookie(ApiUrls.privateMsgUrl + uid + "&lastpmid=" + lastPmId + "&new=" + num, context);
        }

        // Saved even when the body is empty; count is read later on the UI thread.
        count = chatDao.saveMessages(jsonData);
        return jsonData;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (pmLoadListener == null) {
            return;
        }

        // An empty body counts as failure whatever count is; otherwise a zero count means nothing
        // was saved.
        if (TextUtils.isEmpty(s)) {
            pmLoadListener.onLoadFailed(isNew);
        } else {
            if (count == 0) {
                pmLoadListener.onNoNewMessages(isNew);
            } else {
                pmLoadListener.onMessagesLoaded(isNew, count);
            }
        }
    }

    public interface PmLoadListener {
        void onMessagesLoaded(boolean isNew, int count);
        void onLoadFailed(boolean isNew);
        void onNoNewMessages(boolean isNew);
    }
}
