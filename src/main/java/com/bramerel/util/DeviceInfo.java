/*
 * Gives the app an id for this installation and checks whether another app's package is installed.
 * The id is cached in a static field and in private preferences, so later calls return it without
 * reading the system settings again.
 */
package com.bramerel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device facts the app sends to the server or checks before handing over to another app.
 */
public class DeviceInfo {

    private static final String PREFS = "device_info";
    private static final String KEY_DEVICE_ID = "device_id";

    private static String deviceId;

    /**
     * A stable id for this installation: the system's ANDROID_ID when there is one, otherwise a
     * random UUID kept in the app's preferences. Computed once per process.
     */
    public static synchronized String getDeviceId(Context context) {
        // Because of the static cache, every later call in the process returns the first result.
        // synchronized stops two threads from each creating a different random id.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A missing id and one fixed value both count as unusable and lead to a random UUID
            // with its hyphens removed, which is 32 hex characters.
            if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
            }
            // apply writes in the background. The static field holds the id right away, so this
            // process does not wait for the write.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
        return deviceId;
    }

    /**
     * Whether an app with that package name is installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags of 0 ask for the basic package info. Only NameNotFoundException is read as
            // "not installed".
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
