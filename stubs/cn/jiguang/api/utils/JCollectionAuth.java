// Stand-in for JPush/jiguang's JCollectionAuth (cn.jiguang.api.utils): keeps whether the user allowed the
// push SDK to collect device data (set after the privacy consent).
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private static volatile boolean auth;

    public static void setAuth(Context context, boolean auth) {
        // Only stored: no data collection is switched on or off, unlike in JPush.
        JCollectionAuth.auth = auth;
    }
}
