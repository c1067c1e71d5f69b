/*
 * Builds one ContentValues row from the file on disk and the caller's metadata, then inserts it
 * into the external video collection through the content resolver. The caller gets the new entry's
 * uri, or null when the file is absent or the insert throws.
 */
package com.bramerel.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Registering recorded media with the phone's media store.
 */
public class MediaUtils {

    /**
     * Adds the video file to the media store so galleries list it. Width, height and duration are
     * recorded only when known (greater than 0). Returns the new entry's uri, or null when the
     * file is missing or the insert fails.
     */
    public static Uri insertVideoToMediaStore(Context context, String filePath, long createTime,
                                              int width, int height, long duration) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The MIME type is fixed, so every file is registered as MP4 whatever its real format.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN below keeps milliseconds,
        // so createTime must be given in milliseconds. For example, 90500 stores 90 here and 90500
        // as the date taken.
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, createTime / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, createTime);
        // A 0 or negative size leaves the column unset rather than storing a wrong value.
        if (width > 0) {
            values.put(MediaStore.MediaColumns.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.MediaColumns.HEIGHT, height);
        }
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        try {
            // Any exception from insert, for example a refused write, is printed and reported as
            // null, just like a missing file.
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
