/*
 * Decodes the image behind a content Uri into a Bitmap, returning null on failure.
 */
package cn.dorvalio.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import com.elvishew.xlog.XLog;

/**
 * 位图工具类
 */
public class BitmapUtils {
    /**
     * 将Uri指向的图像文件解析为Bitmap对象
     *
     * @param context Android上下文
     * @param uri     图片的Uri
     * @return Bitmap实例，如果解析失败则返回null
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        // Try-with-resources closes the stream. Any exception is logged and leaves null, and
        // decodeStream itself returns null for data it cannot decode.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            XLog.w("解析图像出错, uri=%s", uri);
            XLog.e("解析图像出错", e);
        }
        return bitmap;
    }
}
