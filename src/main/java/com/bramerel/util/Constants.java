/*
 * Builds the User-Agent string once, when the class loads, from the app version, the Android
 * release and the device model.
 */
package com.bramerel.util;

import android.os.Build;

import com.wj.app.AppApplication;

/**
 * The User-Agent that HttpUtil sends with every request: the app and its version, then the device.
 */
public class Constants {
	public static final String userAgent = "dorvalio/" + AppApplication.versionName + " (Android "
			+ Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
}
