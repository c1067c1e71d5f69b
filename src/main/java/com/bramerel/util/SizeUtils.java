/*
 * getFolderSize walks a directory tree recursively and adds up file lengths. formatSize turns such
 * a byte total into short text for display.
 */
package com.bramerel.util;

import java.io.File;
import java.util.Locale;

/**
 * Disk usage of folders, for the cache size in the settings.
 */
public class SizeUtils {

    /**
     * Total size in bytes of the files in the folder and all its subfolders; 0 for a missing
     * folder. A plain file gives its own length.
     */
    public static long getFolderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read, and that folder then adds 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Each subfolder recurses, so the call depth grows with the nesting depth.
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * A byte count in the largest unit that keeps it at least 1, with two decimals:
     * 512 gives "512B", 2048 gives "2.00K", 3145728 gives "3.00M".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        // Each step divides by 1024 until the value drops below 1024. For 1536000: kb = 1500,
        // which is not below 1024, so mb = 1.46 and the result is "1.46M". Locale.US keeps "." as
        // the decimal separator.
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fK", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fM", mb);
        }
        // G is the largest unit, so larger sizes stay in it, e.g. "2048.00G".
        return String.format(Locale.US, "%.2fG", mb / 1024.0);
    }
}
