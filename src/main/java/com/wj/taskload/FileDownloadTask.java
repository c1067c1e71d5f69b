/*
 * Downloads the file at paths[0] into VoiceRecorder.SAVE_DIR, named after the last segment of the
 * path, and reports to a BeginSuccessListener. doInBackground blocks on a SyncHttpClient GET. The
 * GET's handler writes the bytes and sets the downloaded flag through setDownloaded. onPostExecute
 * then reads that flag on the UI thread to choose between onSuccess and onBegin. A file that
 * already exists cancels the task before any request is made.
 */
package com.wj.taskload;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.base.BaseLoadTask;
import com.bramerel.util.VoiceRecorder;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads paths[0] into VoiceRecorder.SAVE_DIR under its last path segment. Reports onSuccess
 * once the file is written, and onBegin otherwise.
 */
public class FileDownloadTask extends  BaseLoadTask<String, Void, String>{

    private SyncHttpClient httpClient;
    /**
     * Starts false and only the success handler sets it, so an HTTP failure or a write error
     * leaves it false and onPostExecute reports onBegin.
     */
    private boolean downloaded;

    /**
     * Static setter the anonymous response handler uses to flip the flag on the enclosing task.
     */
    static void setDownloaded(FileDownloadTask fileDownloadTask, boolean downloaded) {
        fileDownloadTask.downloaded = downloaded;
    }

    public FileDownloadTask(Context appContext,BeginSuccessListener l) {
        super(appContext,l);
        httpClient = new SyncHttpClient();
    }

    @Override
    protected String doInBackground(String... paths) {

        String path = paths[0];

        // split drops trailing empty strings, so "a/b/c.amr" gives "c.amr" and "a/b/" gives "b".
        String[] names=path.split("/");

        final  String name2=names[names.length-1];

        final File dir = new File(VoiceRecorder.SAVE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        final File f = new File(dir.getAbsolutePath(),name2);

        if(f.exists()){
            // Another task already saved it (VoicePlayer checks before starting one), so the
            // download is skipped. The task is cancelled, so the listener gets no call.
            cancel(true);
            return null;
        }
        // Looper.prepare throws if the thread already has a Looper, so it runs only when this
        // thread has none; the response handler below is built on this thread.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        // SyncHttpClient blocks until the request ends and runs the handler on this thread, so
        // downloaded is already set when doInBackground returns.
        httpClient.get(path,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] binaryData) {

                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(f);
                    fos.write(binaryData);
                    fos.close();

                    setDownloaded(FileDownloadTask.this,true);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] binaryData, Throwable error) {
            }
        });

        // Whatever BaseLoadTask.doInBackground returns becomes filePath in onPostExecute; this
        // method does not pass the path of f on.
        return super.doInBackground(paths);
    }


    @Override
    protected void onPostExecute(String filePath) {
        if(downloaded){
            listener.onSuccess(filePath);

        }else{
            listener.onBegin();
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
