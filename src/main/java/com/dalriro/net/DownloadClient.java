/*
 * Downloads one URL at a time with a shared OkHttp client and stores the body in VideoFileCache
 * under a key the caller chooses. OkHttp callbacks run on its own threads, so each result is
 * turned into a message for DownloadHandler, which calls the current DownloadListener on the
 * thread whose Looper it was created with. activeCall, handler, listener and downloading are
 * shared by every caller of the singleton. A new startDownload replaces the previous call and
 * listener, and cancelDownload clears the handler so a cancelled call's late callbacks send
 * nothing.
 */
package com.dalriro.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.dalriro.TimeSpan;
import com.dalriro.cache.VideoFileCache;

public class DownloadClient {


    private static DownloadClient mInstance;
    public static final int MSG_PROGRESS = 1001;
    public static final int MSG_FAILURE = 1002;
    public static final int MSG_SUCCESS = 1003;

    public static final int CONNECT_TIMEOUT_SEC = 60;         // 连接超时
    public static final int READ_TIMEOUT_SEC = 60;            // 读取超时
    public static final int WRITE_TIMEOUT_SEC = 60;           // 写入超时
    private OkHttpClient httpClient;
    private Call activeCall;
    Handler handler;
    boolean    downloading = false;


    private DownloadListener listener;
    /**
     * Each progress report becomes a MSG_PROGRESS message carrying a TimeSpan built from progress,
     * total and done. Reports that arrive while no handler exists are dropped.
     */
    ProgressInterceptor progressInterceptor = new ProgressInterceptor(new ProgressListener() {
        @Override
        public void onProgress(long progress, long total, boolean done) {
            if (handler == null) return;
            TimeSpan timeSpan = new TimeSpan(progress, total, done);
            Message message = Message.obtain();
            message.what = MSG_PROGRESS;
            message.obj = timeSpan;
            handler.sendMessage(message);
        }
    });
    private DownloadClient() {
        buildClient();
    }

    /**
     * Double-checked creation under the class lock yields one shared instance and therefore one
     * OkHttpClient.
     */
    public static DownloadClient getInstance() {
        if (mInstance == null) {
            synchronized (DownloadClient.class) {
                if (mInstance == null) {
                    mInstance = new DownloadClient();
                }
            }
        }
        return mInstance;
    }

    /**
     * The progress interceptor is added to the client itself, so every call made through this
     * client passes through it. Each timeout is 60 seconds.
     */
    private void buildClient() {
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(progressInterceptor)
                .connectTimeout(CONNECT_TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SEC, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Acts only when a call exists and downloading is set. It cancels the call, drops queued
     * messages, releases the handler and deletes the key's cache entry, which also trims the cache
     * through the VideoFileCache constructor.
     */
    public void cancelDownload(final String urlKey){
            if (TextUtils.isEmpty(urlKey)) return;
            if (activeCall != null  && downloading){
                activeCall.cancel();
                if (handler != null){
                    handler.removeMessages(MSG_PROGRESS);
                    handler.removeMessages(MSG_FAILURE);
                    handler.removeMessages(MSG_SUCCESS);
                    // With handler null, callbacks still pending from the cancelled call post
                    // nothing, and the next startDownload builds a fresh handler.
                    handler = null;
                }
                VideoFileCache cache = new VideoFileCache();
                cache.deleteCachedFile(urlKey);
            }
    }

    /**
     * Overwrites activeCall and listener, so only the latest download can be cancelled and every
     * queued message reaches the newest listener. A new handler binds to this thread's Looper, so
     * the calling thread needs one.
     */
    public void startDownload(String urlString, final String urlKey, DownloadListener listener) {
        downloading = true;
        this.listener = listener;
        if (handler == null){
            handler = new DownloadHandler();
        }
        Request request = new Request.Builder().url(urlString).build();
        activeCall = httpClient.newCall(request);
        activeCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (handler != null){
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
            }

            @Override
            public void onResponse(Call call, Response response)  {
                // A non-successful response or a failed save sends MSG_FAILURE, so the listener
                // gets onFailure.
                if (response.isSuccessful()) {
                    InputStream is = response.body().byteStream();
                    VideoFileCache cache =  new VideoFileCache();
                    // urlKey, not urlString, names the cache file, so later lookups must use the
                    // same key. saveToCache reads the whole body here on the OkHttp callback
                    // thread.
                    String path = cache.saveToCache(is,urlKey);
                    if (!TextUtils.isEmpty(path)) {
                        if (handler != null){
                            Message message = Message.obtain();
                            message.what = MSG_SUCCESS;
                            message.obj = path;
                            handler.sendMessage(message);
                        }
                        return;
                    }
                }
                if (handler != null){
                    handler.sendEmptyMessage(MSG_FAILURE);
                }
            }

        });
    }

    /**
     * Reads listener when each message is handled, not when it was sent. Only a success clears
     * downloading; failures leave it set.
     */
    class DownloadHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_PROGRESS:
                    TimeSpan timeSpan = (TimeSpan) msg.obj;
                    if (DownloadClient.this.listener != null)
                        DownloadClient.this.listener.onProgress(timeSpan.getStartTime(),timeSpan.getEndTime());
                    break;
                case MSG_FAILURE:
                    if (DownloadClient.this.listener != null)
                        DownloadClient.this.listener.onFailure();
                    break;
                case MSG_SUCCESS:
                    downloading = false;
                    String path = (String) msg.obj;
                    if (DownloadClient.this.listener != null)
                        DownloadClient.this.listener.onComplete(path);
                    break;
                default:
                    break;
            }
        }
    }



}
