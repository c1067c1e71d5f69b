/*
 * Stateless bitmap helpers. resize scales to an exact size. computeSize and decodeBytes form a
 * two-step decode: the first reads only the header to pick a sample size, and the second decodes
 * with that size.
 */
package com.bramerel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scaling and sampled decoding of bitmaps held in memory.
 */
public class BitmapUtil {

    /**
     * Scales the bitmap to exactly width x height. Returns the bitmap itself when it already has
     * that size or a size is not positive.
     */
    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // Aspect ratio is not kept, and the true flag asks for filtered scaling. The source bitmap
        // is left as it is.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The largest power-of-two sample size that keeps the decoded image at least reqWidth x
     * reqHeight. 1 when the bytes are not an image or already small enough.
     */
    public static int computeSize(byte[] data, int reqWidth, int reqHeight) {
        if (data == null || data.length == 0) {
            return 1;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels. These are
        // non-positive when the bytes are not an image, which is checked below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int sampleSize = 1;
        if (width <= 0 || height <= 0) {
            return sampleSize;
        }
        // For a 4000x3000 image with 1000x750 requested, halving still fits at sizes 2 and 4
        // (1000x750). The next step, 500x375, is too small, so the result is 4.
        while ((width / (sampleSize * 2)) >= reqWidth && (height / (sampleSize * 2)) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the bytes with the given sample size. Null when they are not an image.
     */
    public static Bitmap decodeBytes(byte[] data, int sampleSize) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
