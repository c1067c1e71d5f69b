/*
 * Keeps videos as files in NetConfig.CACHE_DIR, each named from the hash of its URL key, so a
 * lookup with the same key finds the same file. Each constructor call trims the folder first,
 * deleting the oldest-modified forty percent of entries when cached videos exceed 200 MB or free
 * space falls under 100 MB. copyToCache and saveToCache write entries and getCachedPath finds
 * them. touchFile refreshes a file's modification time so trimming reaches it later.
 */
package com.dalriro.cache;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import config.NetConfig;

public class VideoFileCache {
    private static final String TAG = "VideoFileCache";
    private static final String VIDEO_SUFFIX = ".mp4";
    private static final int BYTES_PER_MB = 1024 * 1024;
    private static final int MIN_FREE_MB = 200;
    private static final int MIN_FREE_MB_FOR_WRITE = 100;
    private static final String CACHE_DIR = NetConfig.CACHE_DIR;

    public VideoFileCache() {
        trimCache(CACHE_DIR);
    }

    /**
     * Measures the external storage root, not the cache folder. The double cast keeps blocks times
     * block size from overflowing int: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes,
     * truncated to 3906 MB.
     */
    private int getAvailableSpaceMb() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (int) ((double) stats.getAvailableBlocks() * stats.getBlockSize() / BYTES_PER_MB);
    }

    /**
     * The name depends only on String.hashCode, so one key always gives one name, with a leading
     * minus sign when the hash is negative.
     */
    private String toCacheFileName(String url) {
        return String.valueOf(url.hashCode()) + VIDEO_SUFFIX;
    }

    /**
     * Returns true when the folder cannot be listed and false when storage is unmounted. Otherwise
     * it returns whether more than MIN_FREE_MB stays free after trimming; the constructor ignores
     * the result.
     */
    private boolean trimCache(String cacheDir) {
        File folder = new File(cacheDir);
        File[] files = folder.listFiles();
        if (files == null) return true;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        //如果缓存的的大小超过200M或者剩余空间小于一百M我们就剩下60%，删除40%
        int totalSpace = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(VIDEO_SUFFIX)) {
                totalSpace += files[i].length();
            }
        }
        if (totalSpace > 200 * 1024 * 1024 || MIN_FREE_MB_FOR_WRITE > getAvailableSpaceMb()) {
            // Forty percent of all listed entries, truncated, so 10 entries give 4 and 7 give 2.
            // After the oldest-first sort, entries in that range whose names lack .mp4 are
            // skipped, not replaced by later ones.
            int removeFactor = (int) (files.length * 0.4);
            // 先进行文件的排序
            Arrays.sort(files, new ModifiedTimeComparator());
            // 循环进行数据的删除
            for (int i = 0; i < removeFactor; i++) {
                if (files[i].getName().contains(VIDEO_SUFFIX)) {
                    files[i].delete();
                }
            }
        }
        if (getAvailableSpaceMb() > MIN_FREE_MB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the path only when the file already exists, otherwise null; the key must match the
     * one used when saving.
     */
    public String getCachedPath(String url) {
        String cacheName = toCacheFileName(url);
        String cachePath = CACHE_DIR + "/" + cacheName;
        File file = new File(cachePath);
        if (file.exists()) {
            return cachePath;
        }
        return null;
    }


    /**
     * Does nothing for an empty key, a missing cache folder or a missing file.
     */
    public void deleteCachedFile(String url) {
        if (TextUtils.isEmpty(url)) return;
        String cacheName = toCacheFileName(url);
        File dir = new File(CACHE_DIR);
        if (!dir.exists()) {
            return;
        }
        File file = new File(CACHE_DIR + "/" + cacheName);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * Copies the file at path into the cache under the key's name, writing nothing if free space
     * is under MIN_FREE_MB_FOR_WRITE. An existing entry is truncated and overwritten, since
     * FileOutputStream replaces its contents.
     */
    public void copyToCache(String path, String url) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(url)) return;
        File originFile = new File(path);
        if (!originFile.exists() && !originFile.isFile()) return;
        //如果剩余空间小于一百兆则直接返回
        if (MIN_FREE_MB_FOR_WRITE > getAvailableSpaceMb()) return;
        String cacheName = toCacheFileName(url);
        File dir = new File(CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(CACHE_DIR + "/" + cacheName);
        FileOutputStream fos = null;
        FileInputStream tmpInputStream = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);
            tmpInputStream = new FileInputStream(path);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = tmpInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written copy so getCachedPath does not return a truncated file.
            file.delete();
        } finally {
            if (tmpInputStream != null) {
                try {
                    tmpInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Drains the stream into the cache and returns the absolute path, or null on empty arguments,
     * low space or an IOException. The stream is read to its end but not closed here, so the
     * caller still owns it.
     */
    public String saveToCache(InputStream is, String url) {
        if (is == null || TextUtils.isEmpty(url)) return null;
        //如果剩余空间小于一百兆则直接返回
        if (MIN_FREE_MB_FOR_WRITE > getAvailableSpaceMb()) return null;
        String cacheName = toCacheFileName(url);
        File dir = new File(CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(CACHE_DIR + "/" + cacheName);
        try {
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                byte[] buffer = new byte[2048];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * A fresh modification time moves the file to the end of the oldest-first sort, so trimCache
     * deletes it after less recently touched files.
     */
    public void touchFile(String filePath) {
        File file = new File(filePath);
        file.setLastModified(System.currentTimeMillis());
    }

    /**
     * Sorts by ascending lastModified, so the oldest files come first and are removed first.
     */
    private class ModifiedTimeComparator implements Comparator<File> {
        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
