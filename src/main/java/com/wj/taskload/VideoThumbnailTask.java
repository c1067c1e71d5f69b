/*
 * Resolves a thumbnail path for one video through VideoMediaHelper on the worker thread and passes
 * it to an optional listener on the UI thread.
 */
package com.wj.taskload;

import android.content.Context;

import com.wj.bean.VideoThumbnailsBean;
import com.wj.taskload.base.BaseLoadTask;

import media.VideoMediaHelper;

/**
 * 获取视频封面的异步任务
 */

public class VideoThumbnailTask extends BaseLoadTask<Void, Void, Void> {
    private VideoThumbnailsBean thumbnails;
    private OnThumbnailListener listener;
    private String thumbnailPath;
    private String videoPath;

    public VideoThumbnailTask(Context activity, boolean isShowDialog, String videoPath) {
        super(activity, isShowDialog);
        this.videoPath = videoPath;
    }

    @Override
    protected String doInBackground(String... url) {
        thumbnailPath = VideoMediaHelper.getVideoPath(context, videoPath);
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // setListener must be called before the task completes; without a listener the result is
        // dropped.
        if (listener != null) listener.onThumbnailReady(thumbnailPath);
    }

    public void setListener(OnThumbnailListener listener) {
        this.listener = listener;
    }

    public interface OnThumbnailListener {

        void onThumbnailReady(String path);
    }

}
