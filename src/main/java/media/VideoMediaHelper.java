/*
 * Builds time-stamped file paths in app cache folders, deletes files or folder trees, turns
 * captured camera JPEG bytes into upright bitmaps, and lists the device's videos from MediaStore.
 * Every path helper and the thumbnail cache go through getCacheSubDir, so folders are created on
 * first use. getVideoGroups and getVideoPath share thumbnails through thumbnailFile, which names
 * each file from the hash of the video path. The listing only reports thumbnails already on disk,
 * and getVideoPath creates missing ones through BitmapUtil.
 */
package media;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wj.bean.PhotoVideoBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Files of the camera, video and picker screens: cache paths, captured frames, and the phone's
 * videos.
 */
public class VideoMediaHelper {

    /** Folder under the cache that holds generated video thumbnails. */
    private static final String THUMB_DIR = "thumbNail";

    /**
     * prefix + the current time (to the millisecond) + extension, e.g.
     * "video_20240105_143012_123.mp4".
     */
    public static String buildTimestampName(String prefix, String extension) {
        // A new formatter is built on every call, since SimpleDateFormat is not thread-safe. Two
        // calls within the same millisecond return the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return prefix + time + extension;
    }

    /**
     * A folder of that name under the app's cache (the external cache when available), created
     * if missing.
     */
    public static File getCacheSubDir(Context context, String name) {
        // getExternalCacheDir returns null when external storage is not available, and the
        // internal cache is used instead.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        // The result of mkdirs is not checked, so the returned folder may not exist when creation
        // failed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The path of fileName inside the cache folder dir.
     */
    public static String getCacheFilePath(Context context, String dir, String fileName) {
        return new File(getCacheSubDir(context, dir), fileName).getAbsolutePath();
    }

    /**
     * A new time-stamped file path (prefix, time, extension) inside the cache folder dir.
     */
    public static String getCacheFilePath(Context context, String dir, String prefix, String extension) {
        // Each call makes a new name from the clock, so call once and keep the path when the same
        // file is needed again.
        return getCacheFilePath(context, dir, buildTimestampName(prefix, extension));
    }

    /**
     * Same result as the four-argument getCacheFilePath, as is createFilePath below.
     */
    public static String getTimestampedFilePath(Context context, String dir, String prefix, String extension) {
        return getCacheFilePath(context, dir, prefix, extension);
    }

    public static String createFilePath(Context context, String dir, String prefix, String extension) {
        return getCacheFilePath(context, dir, prefix, extension);
    }

    /**
     * Deletes the file, or the folder with everything in it. Nothing happens for a missing path.
     */
    public static void deleteRecursive(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursive(new File(path));
    }

    /**
     * Children are deleted first because File.delete fails on a folder that is not empty. A folder
     * whose listing returns null keeps its contents, and its own delete then fails. Failed deletes
     * are not reported.
     */
    private static void deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        file.delete();
    }

    /**
     * Decodes a captured JPEG frame and turns it upright: rotated by rotation degrees, and
     * mirrored left to right for the front camera (so it matches the mirrored preview).
     */
    public static Bitmap decodeRotatedBitmap(byte[] jpeg, boolean isBackCamera, int rotation) {
        if (jpeg == null || jpeg.length == 0) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // postScale and then postRotate apply the mirror first and the rotation second. For the
        // front camera, the image is flipped in its own frame before it is turned.
        if (!isBackCamera) {
            matrix.postScale(-1, 1);
        }
        // Rotations of 0, 360 or -360 are skipped. For example, a back-camera frame at rotation 0
        // leaves the matrix as identity, and the decoded bitmap is returned without a copy.
        if (rotation % 360 != 0) {
            matrix.postRotate(rotation);
        }
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // createBitmap can hand back its source unchanged, so the source is recycled only when a
        // new bitmap was made. The true argument turns on filtering for a smoother result.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * The phone's videos grouped by folder (folder path to its videos, oldest first). Each entry
     * has fileType 1, the video's path as fileId, its duration in ms as videoTime, the date it was
     * added (seconds) as dateTime, and its cached thumbnail as photoPath when one was made before
     * (empty otherwise, so the grid loads it later through getVideoPath).
     */
    public static LinkedHashMap<String, ArrayList<PhotoVideoBean>> getVideoGroups(Context context) {
        LinkedHashMap<String, ArrayList<PhotoVideoBean>> groups = new LinkedHashMap<String, ArrayList<PhotoVideoBean>>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION};
        Cursor cursor = null;
        try {
            // Rows are sorted by DATE_ADDED ascending, so each list runs oldest first. The map's
            // key order follows the date each folder's oldest video was added.
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Video.Media.DATE_ADDED + " asc");
            if (cursor == null) {
                return groups;
            }
            while (cursor.moveToNext()) {
                // The column indexes follow the projection: 0 is DATA, 1 is DATE_ADDED and 2 is
                // DURATION.
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                File file = new File(path);
                // Rows whose file is no longer on disk are skipped, as are paths with no parent
                // folder to group under.
                if (!file.exists() || file.getParentFile() == null) {
                    continue;
                }
                PhotoVideoBean video = new PhotoVideoBean();
                video.setFileType(1);
                video.setFileId(path);
                video.setDateTime(cursor.getLong(1));
                video.setVideoTime((int) cursor.getLong(2));
                // This only checks the cache; no thumbnail is created while listing.
                File thumb = thumbnailFile(context, path);
                video.setPhotoPath(thumb.exists() ? thumb.getAbsolutePath() : "");
                String folder = file.getParentFile().getAbsolutePath();
                ArrayList<PhotoVideoBean> list = groups.get(folder);
                if (list == null) {
                    list = new ArrayList<PhotoVideoBean>();
                    groups.put(folder, list);
                }
                list.add(video);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * The path of the video's thumbnail in the cache, made from the video on the first call.
     * Null when no frame can be read.
     */
    public static String getVideoPath(Context context, String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        File thumb = thumbnailFile(context, videoPath);
        if (thumb.exists()) {
            return thumb.getAbsolutePath();
        }
        // createVideoThumbnail does not report a failed write, so success requires both a bitmap
        // and the file on disk.
        Bitmap bitmap = BitmapUtil.createVideoThumbnail(videoPath, thumb.getAbsolutePath());
        return bitmap != null && thumb.exists() ? thumb.getAbsolutePath() : null;
    }

    /**
     * Different paths with the same hashCode share one thumbnail file. Math.abs leaves
     * Integer.MIN_VALUE negative, which puts a minus sign in that one name.
     */
    private static File thumbnailFile(Context context, String videoPath) {
        return new File(getCacheSubDir(context, THUMB_DIR), "video_" + Math.abs(videoPath.hashCode()) + ".jpg");
    }
}
