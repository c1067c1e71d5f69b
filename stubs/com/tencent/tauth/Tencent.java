// Stand-in for Tencent QQ SDK's Tencent (com.tencent.tauth), the QQ sign-in: QQ is not installed here,
// so login answers cancelled (the listener hears onCancel) and no token is ever obtained.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class Tencent {

    private final QQToken qqToken;

    private Tencent(String appId) {
        this.qqToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
        return 0;
    }

    public QQToken getQQToken() {
        return qqToken;
    }
}
