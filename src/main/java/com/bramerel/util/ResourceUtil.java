/*
 * Joins the android.resource scheme, the app's package name and a numeric resource id into a uri
 * string that uri-taking APIs can open.
 */
package com.bramerel.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Addresses of the app's own resources.
 */
public class ResourceUtil {

    /**
     * The android.resource:// uri of a resource id, e.g.
     * "android.resource://cn.dorvalio.app/2131230800".
     */
    public static String getResourceUri(Context context, int resId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId;
    }
}
