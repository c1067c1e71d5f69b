/*
 * Downloads an image on a background thread and hands it to the listener on the UI thread.
 * doInBackground opens a stream for the first URL argument and decodes it. onPostExecute calls the
 * listener only when decoding produced a bitmap, so a failed download or decode makes no call.
 */
package com.wj.taskload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.wj.interfac.BitmapListener;
import com.bramerel.util.HttpUtil;

import java.io.InputStream;

/**
 * 下载bitmap.
 */
public class BitmapDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private BitmapListener listener;

    public BitmapDownloadTask(BitmapListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        InputStream is = HttpUtil.openStream(strings[0]);
        if (null != is) {
            return BitmapFactory.decodeStream(is);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) listener.onBitmap(bitmap);
    }
}
