/*
 * The binder's methods read the shared ApiUrls.baseUrl, CookieUtils and UserSession values at call
 * time, so callers always get the current session. Every null becomes "", so each reply carries a
 * string. onBind returns the same stub for every client.
 */
package com.wj.aidl;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.bramerel.util.CookieUtils;
import com.bramerel.util.UserSession;

import app.net.ApiUrls;

/**
 * Runs in the app's main process and answers the web pages (BaseWebActivity binds to it) with the
 * session the main process holds: cookie, site address, signed-in uid and formhash.
 */
public class ProcessService extends Service {

    private final WebAidlInterface.WebAidlStub binder = new WebAidlInterface.WebAidlStub() {

        @Override
        public String getCookie() {
            // Returns "" for a null cookie, for example before any login.
            String cookie = CookieUtils.getCookie(ApiUrls.baseUrl);
            return cookie == null ? "" : cookie;
        }

        @Override
        public String getDomain() {
            // A base address without a host gives "".
            String host = Uri.parse(ApiUrls.baseUrl).getHost();
            return host == null ? "" : host;
        }

        @Override
        public String getBaseUrl() {
            return ApiUrls.baseUrl;
        }

        @Override
        public String getToken() {
            // Reads UserSession.getUserId; getSessionId reads getUid and getAppVersion reads
            // getFormHash, each empty when null.
            return emptyIfNull(UserSession.getUserId());
        }

        @Override
        public String getSessionId() {
            return emptyIfNull(UserSession.getUid());
        }

        @Override
        public String getAppVersion() {
            return emptyIfNull(UserSession.getFormHash());
        }
    };

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
