/*
 * Opens an HTTP input stream for the first URL argument in the background and hands the still-open
 * stream to the listener on the UI thread. The call is skipped when the stream could not be
 * opened. The task never reads or closes the stream, so the listener owns it.
 */
package com.wj.taskload;

import android.os.AsyncTask;

import com.wj.interfac.StreamListener;
import com.bramerel.util.HttpUtil;

import java.io.InputStream;

/**
 * 下载文件流Task
 */
public class StreamDownloadTask extends AsyncTask<String, Void, InputStream> {
    private StreamListener listener;

    public StreamDownloadTask(StreamListener listener) {
        this.listener = listener;
    }

    @Override
    protected InputStream doInBackground(String... strings) {
        InputStream is = HttpUtil.openStream(strings[0]);
        if (null != is) {
            return is;
        }
        return null;
    }

    @Override
    protected void onPostExecute(InputStream inputStream) {
        super.onPostExecute(inputStream);
        if (inputStream != null) listener.onStream(inputStream);
    }
}
