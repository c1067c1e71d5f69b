/*
 * Exposes the shared-storage root and writes bitmaps into the app's image folder. saveBitmap
 * creates that folder on demand, encodes the bitmap as JPEG and closes the stream in every case.
 * Any failure is reported by returning null.
 */
package cn.dorvalio.app.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bramerel.util.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shared-storage locations of the app and saving pictures there.
 */
public class AppStorage {

    /** The root of shared storage; the app's folders are made below it. */
    public static final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Saves the bitmap as a JPEG named by the current time in AppPaths.imageDir and returns its
     * path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(AppPaths.imageDir);
        // mkdirs can fail, for example without storage access; then nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Millisecond timestamps keep names distinct unless two saves fall in the same
        // millisecond, in which case the later save overwrites the earlier one.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG at quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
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
}
