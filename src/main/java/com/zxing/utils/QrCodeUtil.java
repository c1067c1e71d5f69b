/*
 * Wraps QrCodeEncoder with a fixed square size, passing zxing's WriterException on to the caller.
 */
package com.zxing.utils;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

/**
 * QR codes at the size the order and ticket screens show them.
 */
public class QrCodeUtil {

    /** Side of the drawn code in pixels; the ImageView scales it to its own size. */
    private static final int SIZE = 400;

    public static Bitmap createQrBitmap(String content) throws WriterException {
        return QrCodeEncoder.createQrCode(content, SIZE, SIZE);
    }
}
