// Stand-in for Tencent QQ SDK's QQToken (com.tencent.connect.auth): the app id and (absent) sign-in token.
package com.tencent.connect.auth;

public class QQToken {

    private final String appId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
