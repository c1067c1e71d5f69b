/*
 * Singleton that grabs a still photo from the running preview stream instead of taking a separate
 * picture. takePhoto turns a torch off, registers a one-shot preview callback and returns. The
 * next frame is then converted to JPEG, decoded to a rotated Bitmap by VideoMediaHelper and handed
 * to the PhotoCallback set through setCallback.
 */
package com.dalriro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import media.VideoMediaHelper;

public class PhotoCapture {

    private static PhotoCapture instance;
    /**
     * Shared by every caller of the singleton, so the last setCallback wins; when it is null the
     * frame is still converted but the Bitmap is dropped.
     */
    public PhotoCallback callback;

    private PhotoCapture() {
    }

    public static PhotoCapture getInstance() {
        if (instance == null) {
            synchronized (PhotoCapture.class) {
                if (instance == null)
                    instance = new PhotoCapture();
            }
        }
        return instance;
    }

    public void setCallback(PhotoCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true once the callback is registered, and the photo arrives later on the preview
     * callback. A null camera or any throwable shows a toast and returns false; the throwable path
     * also tries to restart the preview.
     */
    public boolean takePhoto(final Context context, Camera camera, final boolean isFrontCamera, final int cameraFacing) {
        try {
            if (camera == null) {
                Toast.makeText(context, "拍照竟然失败了,请检查相机权限", Toast.LENGTH_SHORT).show();
                return false;
            }
            Camera.Parameters p = null;
            p = camera.getParameters();
            String flashMode = p.getFlashMode();
            if (!TextUtils.isEmpty(flashMode) && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(p);
            }
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(final byte[] data, Camera camera) {
                    // The preview stays stopped after the capture; nothing here restarts it.
                    camera.stopPreview();
                    final Camera.Parameters p = camera.getParameters();
                    final int w = p.getPreviewSize().width;
                    final int h = p.getPreviewSize().height;
                    final int f = p.getPreviewFormat();
                    YuvImage image = new YuvImage(data, f, w, h, null);
                    ByteArrayOutputStream os = new ByteArrayOutputStream(data.length);
                    // Compresses the whole frame at quality 100, reading the raw bytes with the
                    // current preview size and format.
                    image.compressToJpeg(new Rect(0, 0, w, h), 100, os);
                    byte[] tmp = os.toByteArray();
                    Bitmap bmp = VideoMediaHelper.decodeRotatedBitmap(tmp, isFrontCamera, cameraFacing);
                    if (callback != null) {
                        callback.onPhotoCaptured(bmp);
                    }
                }
            });
            return true;
        } catch (Throwable thr) {
            thr.printStackTrace();
            Toast.makeText(context, "拍照竟然失败了,请重试", Toast.LENGTH_SHORT).show();
            try {
                camera.startPreview();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return false;
    }

    public interface PhotoCallback {

        void onPhotoCaptured(Bitmap photo);

    }

}
