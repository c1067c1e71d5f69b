/*
 * Static helpers for images and files. compressToFile chains the others: decodeSampledBitmap loads
 * a downsampled copy, rotateBitmapByExif turns it upright using readExifRotation and rotateBitmap,
 * and the result is encoded as PNG and written by writeBytesToFile. The remaining helpers split
 * file names into base name and extension, read a whole file into bytes, and delete a path if it
 * exists. I/O exceptions are printed rather than thrown, so callers get null or partly filled
 * results.
 */
package com.bramerel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils2 {

    /**
     * 将图片文件转换为文件，矫正其中的角度
     */
    public static File compressToFile(String filePath, String targetPath) {
        // bitmap and rotated are both recycled in the finally block; for angle 0, rotated can be
        // the same object as bitmap, and the isRecycled checks keep it from being recycled twice.
        Bitmap bitmap = decodeSampledBitmap(filePath);

        Bitmap rotated = rotateBitmapByExif(filePath, bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        rotated.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] data = out.toByteArray();

        try {
            return writeBytesToFile(data, targetPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!rotated.isRecycled()) {
                rotated.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        // Returned when writing throws.
        return null;
    }

    public static Bitmap decodeSampledBitmap(String filePath) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inDither = false;/* 不进行图片抖动处理 */
        options.inPurgeable = true;/* 内存不足时可回收像素 */
        options.inInputShareable = true;/* 与 inPurgeable 配合共享输入数据 */
        BitmapFactory.decodeFile(filePath, options);

        int reqHeight = 200;
        int reqWidth = 200;

        // Calculate inSampleSize
        int scale = 1;
        // The smaller ratio is used so the shorter side stays near 200. Example: 4000x3000 gives
        // heightScale 15 and widthScale 20, so scale is 15. The decoder rounds this down to a
        // power of two, 8, and returns 500x375. Images that are 200 or smaller on both sides keep
        // scale 1.
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int heightScale = Math.round(options.outHeight / (float) reqHeight);
            int widthScale = Math.round(options.outWidth / (float) reqWidth);
            if (heightScale < widthScale) {
                scale = heightScale;
            } else {
                scale = widthScale;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;

        // Decode bitmap with inSampleSize set
        Bitmap bm = BitmapFactory.decodeFile(filePath, options);
        // Returns an immutable ARGB_8888 copy. If the file cannot be decoded, bm is null and this
        // throws NullPointerException.
        return bm.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Does nothing for a null or empty path or a missing file, and the result of delete is
     * ignored.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The buffer size comes from file.length() cast to int. read may return fewer bytes than
     * asked, so the loop runs until the buffer is full or read returns -1. On an exception, the
     * array is returned with only what was read and zeros after it.
     */
    public static byte[] readFileBytes(String filePath) {
        File file = new File(filePath);
        int fileLength = (int) file.length();
        byte[] bytes = new byte[fileLength];
        int offset = 0;
        int readed = 0;
        InputStream input = null;

        try {
            input = new FileInputStream(file);

            while ((offset < fileLength) && (readed >= 0)) {
                readed = input.read(bytes, offset, fileLength - offset);
                if (readed >= 0) {
                    offset += readed;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    //获取文件的扩展名
    public static String getFileExtension(String fileName) {
        // Returns the text after the last dot. It returns null for a null or empty name, a name
        // with no dot, or a trailing dot: "a.tar.gz" gives "gz", and "file." gives null.
        if ((!TextUtils.isEmpty(fileName)) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(dot + 1);
            }
        }
        return null;
    }

    /**
     * Replaces any file at fullPath. The File object is returned even when the write failed,
     * because exceptions are only printed.
     */
    public static File writeBytesToFile(byte[] io, String fullPath) {
        BufferedOutputStream bos = null;
        File file = null;
        try {
            file = new File(fullPath);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(io);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Returns the text after the last '/'. "dir/a.png" gives "a.png", a bare "a.png" gives null,
     * "dir/" gives an empty string, and null input throws.
     */
    public static String getFileName(String filePathAndName){

        int start = filePathAndName.lastIndexOf("/");

        if(start!=-1){

            return filePathAndName.substring(start+1,filePathAndName.length());

        }else{

            return null;

        }

    }

    /**
     * Counterpart of getFileExtension with the same null cases: "a.tar.gz" gives "a.tar".
     */
    public static String getFileNameWithoutExtension(String fileName) {
        if ((!TextUtils.isEmpty(fileName)) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if ((dot > -1) && (dot < (fileName.length() - 1))) {
                return fileName.substring(0, dot);
            }
        }
        return null;
    }

    private static Bitmap rotateBitmapByExif(String filePath, Bitmap origin) {
        Bitmap newBM;
        int angle = readExifRotation(filePath);

        newBM = rotateBitmap(angle, origin);

        return newBM;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270. Mirrored orientations, a missing tag, or
     * an unreadable file (after printing the error) all give 0.
     */
    public static int readExifRotation(String filePath) {
        int angle = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    angle = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * Rotates about the origin with a fresh matrix, and createBitmap shifts the result back into
     * view. For 90 or 270, width and height swap. The filter flag smooths the resampled pixels.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        //rotate image
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // Create a new bitmap and decode it again
        Bitmap bmp2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bmp2;
    }
}
