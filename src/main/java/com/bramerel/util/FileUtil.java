/*
 * Lists the files in a folder, makes sure the app's folders exist, and writes bitmaps to storage.
 * ensureDir is the shared step: the folder getters and saveBitmap create the folder before
 * returning it or writing into it. The SD card checks only read the external storage state.
 */
package com.bramerel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Folder and file helpers on shared storage.
 */
public class FileUtil {

    /**
     * Names of the plain files directly inside dir, sorted by name. Empty when dir is missing.
     */
    public static ArrayList<String> listFileNames(String dir) {
        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when dir is missing, is not a folder or cannot be read. The check
        // below turns that into an empty list.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        // Names sort in String order, so upper case comes before lower case and "10.jpg" comes
        // before "2.jpg".
        java.util.Collections.sort(names);
        return names;
    }

    /** The app's root folder (AppPaths.rootDir), created if missing. */
    public static String getAppDir() {
        return ensureDir(AppPaths.rootDir);
    }

    /** The app's folder for local image copies (AppPaths.imageDir), created if missing. */
    public static String getImageDir() {
        return ensureDir(AppPaths.imageDir);
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasSdcard() {
        return isSdCardMounted();
    }

    /**
     * Writes the bitmap into dir/fileName, PNG for a ".png" name and JPEG otherwise. Returns the
     * file's path, or null when the bitmap is null or the write fails.
     */
    public static String saveBitmap(String dir, Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(ensureDir(dir), fileName);
        // The format is chosen only by the name's ending, ignoring case. "a.PNG" is written as
        // PNG, while "a.jpg" or a name with no ending gets JPEG.
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            // A folder that could not be created makes this throw FileNotFoundException, an
            // IOException, so the method returns null.
            out = new FileOutputStream(file);
            // Quality 100 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String ensureDir(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // mkdirs also creates missing parent folders. Its result is not checked, so the path
            // is returned even when the folder could not be made.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
