// Stand-in for Umeng share's UMShareAPI: no platform app (WeChat, QQ, ...) is installed here, so
// isInstall answers false and a sign-in (getPlatformInfo) answers cancelled.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** Umeng's action code for a platform-info (sign-in) request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            listener.onCancel(platform, ACTION_GET_PROFILE);
        }
    }

    /**
     * This does nothing here, whereas Umeng passes the platform app's result back to the pending
     * share or sign-in listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
