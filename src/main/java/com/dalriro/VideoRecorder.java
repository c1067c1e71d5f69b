/*
 * Singleton that records camera video to an MP4 in the app cache through MediaRecorder. start
 * builds a timestamped output path, picks a frame rate, unlocks the camera and configures the
 * recorder. stop turns a torch off, stops and releases the recorder, stops the preview and tells
 * the RecordCallback whether the take was saved or discarded. The recording flag links the two
 * methods: stop does nothing unless start has set it.
 */
package com.dalriro;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import media.BitmapUtil;
import media.VideoMediaHelper;

public class VideoRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    public static final String VIDEO_DIR = "videos";
    public static final String LOG_TAG = "CameraManager";
    private static VideoRecorder instance;
    public static final String VIDEO_PREFIX = "video_";
    public static final String VIDEO_EXTENSION = ".mp4";
    public static final int MAX_DURATION_MS = 10000;//拍摄最长时间限制
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;
    /**
     * 2 * 1024 * 1024 = 2,097,152 bits per second.
     */
    public static final int VIDEO_BIT_RATE = 2 * 1024 * 1024;
    /**
     * Passed back in as the requested rate on each start, so it holds the rate chosen last time.
     */
    private int frameRate = 30;
    private String outputPath;
    private String outputFileName;
    MediaRecorder recorder;
    public RecordCallback callback;

    private VideoRecorder() {

    }

    public static VideoRecorder getInstance() {
        if (instance == null) {
            synchronized (VideoRecorder.class) {
                if (instance == null) instance = new VideoRecorder();
            }
        }
        return instance;
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    boolean recording = false;

    /**
     * Returns false without touching any state when the camera or the surface is null.
     */
    public boolean start(Context context, Camera camera, Surface surface, int cameraFacing) {
        if (camera == null || surface == null) return false;
        outputFileName = VideoMediaHelper.buildTimestampName(VIDEO_PREFIX, VIDEO_EXTENSION);
        outputPath = VideoMediaHelper.getCacheFilePath(context, VIDEO_DIR, outputFileName);
        this.frameRate = BitmapUtil.getSupportedFrameRate(camera, frameRate);
        // Set before prepare so that the failure path's stop(camera, false) passes its recording
        // guard and releases the recorder.
        recording = true;
        release();
        // The camera must be unlocked before MediaRecorder.setCamera can use it.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setPreviewDisplay(surface);
        // MediaRecorder needs its sources set before setOutputFormat, and the encoders, size, rate
        // and output file set after it.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        // A frame rate of -1 from the helper skips setVideoFrameRate and leaves the recorder's
        // default.
        if (frameRate != -1) recorder.setVideoFrameRate(frameRate);
        recorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        recorder.setOnInfoListener(this);
        recorder.setOnErrorListener(this);
        // Caps a take at 10000 ms; when the cap is reached, MediaRecorder reports it to onInfo.
        recorder.setMaxDuration(MAX_DURATION_MS);
        // Tags the file with a rotation for players: 270 degrees for the front camera and 90
        // otherwise.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            recorder.setOrientationHint(270);
        } else {
            recorder.setOrientationHint(90);
        }
        recorder.setOutputFile(outputPath);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stop(camera, false);
            return false;
        }
        return true;
    }

    public void stop(Camera camera, boolean isSaved) {
        // Returns at once when no recording was started or when the camera is null.
        if (!recording || camera == null) return;
        Camera.Parameters p = camera.getParameters();
        String flashMode = p.getFlashMode();
        if (!TextUtils.isEmpty(flashMode) && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(p);
        }
        try {
            if (recorder != null && recording) {
                // The error listener and preview display are cleared, and recording is set to
                // false, before stopping, so a second stop call falls through the guard.
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                recording = false;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // No valid data was recorded, so the take is discarded.
                    e.printStackTrace();
                    isSaved = false;
                }
                recorder.release();
                recorder = null;
                // After the release the preview is stopped. The callback then gets the saved path
                // and name, or a discard, after which the output file is deleted.
                camera.stopPreview();
                if (isSaved) {
                    if (callback != null)
                        callback.onRecordSaved(outputPath, outputFileName);
                } else {
                    if (callback != null) {
                        callback.onRecordDiscarded();
                        VideoMediaHelper.deleteRecursive(outputPath);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Only logs: error and info events, including the max-duration limit, cause no stop and no
        // callback here.
        Log.e(CameraManager.LOG_TAG, "onError");
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Log.e(CameraManager.LOG_TAG, "onInfo");
    }

    public interface RecordCallback {

        void onRecordSaved(String videoPath, String videoName);

        void onRecordDiscarded();

    }

}
