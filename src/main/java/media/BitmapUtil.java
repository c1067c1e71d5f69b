/*
 * Picks a preview frame rate the camera supports and produces video thumbnails.
 * createVideoThumbnail tries the platform's MINI_KIND thumbnail first and falls back to grabFrame,
 * while saveVideoThumbnail goes straight to grabFrame, which also accepts http and https urls.
 * Both write the bitmap through saveJpeg. Failures are printed and turned into a null, false or -1
 * result rather than thrown.
 */
package media;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Video thumbnails and camera frame rates for the recording and posting screens.
 */
public class BitmapUtil {

    /**
     * The frame rate to ask the recorder for: the wanted rate when the camera supports it,
     * otherwise the highest supported rate below it, otherwise the lowest supported rate.
     * -1 when the camera reports no rates.
     */
    public static int getSupportedFrameRate(Camera camera, int frameRate) {
        List<Integer> rates = null;
        try {
            // getParameters can throw a RuntimeException when the camera cannot report its
            // settings. That case is printed and then treated like an empty list, so the method
            // returns -1.
            rates = camera.getParameters().getSupportedPreviewFrameRates();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (rates == null || rates.isEmpty()) {
            return -1;
        }
        // below holds the highest supported rate under the wanted one, with -1 meaning none has
        // been seen yet. lowest is the fallback used when every rate is above the wanted one.
        int below = -1;
        int lowest = Integer.MAX_VALUE;
        // For example, with rates [15, 24, 30]: asking for 25 finds no exact match and gives 24.
        // Asking for 10 leaves below at -1 and gives the lowest rate, 15.
        for (Integer rate : rates) {
            // rate is unboxed here because frameRate is an int, so this compares values rather
            // than Integer references.
            if (rate == frameRate) {
                return frameRate;
            }
            if (rate < frameRate && rate > below) {
                below = rate;
            }
            lowest = Math.min(lowest, rate);
        }
        return below != -1 ? below : lowest;
    }

    /**
     * A thumbnail of the local video, also written as a JPEG to thumbPath. Null when no frame
     * can be read.
     */
    public static Bitmap createVideoThumbnail(String videoPath, String thumbPath) {
        if (videoPath == null) {
            return null;
        }
        // The platform thumbnail can be null for videos it cannot read, and then a frame is read
        // directly instead.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            bitmap = grabFrame(videoPath);
        }
        // The result of saveJpeg is not checked, so the bitmap is returned even when writing the
        // file failed. Callers that need the file must check that it exists.
        if (bitmap != null && thumbPath != null) {
            saveJpeg(bitmap, thumbPath);
        }
        return bitmap;
    }

    /**
     * Reads the first frame of the video (a local path or an http url) and writes it as a JPEG to
     * fileName. False when no frame can be read or the file cannot be written.
     */
    public static boolean saveVideoThumbnail(String videoUrl, String fileName) {
        Bitmap bitmap = grabFrame(videoUrl);
        // The && means saveJpeg is never called when no frame could be read.
        return bitmap != null && saveJpeg(bitmap, fileName);
    }

    /**
     * Returns null for a null source or when the retriever throws. The retriever is released on
     * every path.
     */
    private static Bitmap grabFrame(String source) {
        if (source == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (source.startsWith("http://") || source.startsWith("https://")) {
                // Url sources use the overload that takes request headers, here an empty map. Any
                // other string is treated as a file path.
                retriever.setDataSource(source, new HashMap<String, String>());
            } else {
                retriever.setDataSource(source);
            }
            // Time 0 µs with OPTION_CLOSEST_SYNC asks for the sync frame nearest the start. The
            // result can still be null.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            // release runs in its own try, so a failure there cannot replace the frame or the null
            // already chosen for return.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The result of mkdirs is not checked. If the folder is still missing, opening the stream
     * throws an IOException and the method returns false.
     */
    private static boolean saveJpeg(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The boolean from compress is ignored, so the method reports true once the stream
            // opens and flushes without error.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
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
