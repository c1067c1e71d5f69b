/*
 * Records microphone audio to an AMR-NB file under SAVE_DIR and reports the finished file to a
 * Handler. startNewRecording releases any earlier recorder, configures a new one, names the file
 * "voice_" plus a timestamp, and starts it. stop ends the recording and returns its length in
 * seconds. It deletes empty or sub-second files and otherwise posts message 2 with the path and
 * size. release discards the recording and its file. The recording flag and recorder field are
 * shared with a background thread that loops while recording is true.
 */
package com.bramerel.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Log;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VoiceRecorder {
    private boolean recording = false;
    MediaRecorder recorder;
    private String fileName = null;
    /**
     * Computed once from AppStorage.basePath when the class loads; it ends with a separator so
     * file names can be appended.
     */
    public static final String SAVE_DIR = cn.dorvalio.app.util.AppStorage.basePath + File.separator + "jcsh" + File.separator + "chat" + File.separator;

    private Handler handler;
    private long startTime;
    private File outputFile;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    static final String AMR_SUFFIX = ".amr";

    /*
    生成音频文件名字
    */
    private String generateFileName(String fileName) {
        // Time.toString begins with the 15-character local time yyyyMMddTHHmmss, which the
        // substring keeps. Two recordings started in the same second therefore get the same name.
        Time time = new Time();
        time.setToNow();
        String now = time.toString();
        now = now.substring(0, 15);
        now = fileName + now + AMR_SUFFIX;

        return now;
    }

    /**
     * Stops and frees the recorder and then deletes the output file, so this discards a recording
     * rather than finishing it. RuntimeExceptions are swallowed, and recording is cleared either
     * way. It does nothing when no recorder exists, for example after stop.
     */
    public void release() {
        if (recorder != null) {
            try {
                stopRecorder();
                recorder.release();
                recorder = null;
                if (outputFile != null && outputFile.exists() && !outputFile.isDirectory()) {
                    outputFile.delete();
                }
            } catch (RuntimeException e) {
            }
            recording = false;
        }
    }

    /**
     * 获取文件名
     */
    public String getFileName() {
        return fileName;
    }

    public String getSaveDir() {
        return SAVE_DIR;
    }

    /**
     * Frees a recorder still held when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (recorder != null) {
            recorder.release();
        }

    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Acts only while recording: it stops the take, and MediaRecorder.reset clears the recorder's
     * settings while the object is kept.
     */
    public void reset() {
        if (recorder != null && recording) {
            stopRecorder();
            recorder.reset();
        }
    }

    /**
     * Prepares and starts the existing recorder when it is not recording. State or I/O errors are
     * printed and leave recording false.
     */
    public void resume() {
        if (recorder != null) {
            try {
                if (!recording) {
                    recorder.prepare();
                    recorder.start();
                    recording = true;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Clears recording first, which ends the polling thread's loop. Listeners and the preview are
     * detached before stop. A stop failure, such as stopping before any audio was captured, is
     * only logged.
     */
    private void stopRecorder() {
        if (recorder != null) {
            recording = false;
            recorder.setOnErrorListener(null);
            recorder.setOnInfoListener(null);
            recorder.setPreviewDisplay(null);
            try {
                recorder.stop();
            } catch (RuntimeException ex) {
                XLog.e("停止录音出错", ex);
            }
        }
    }

    /**
     * 开始录音
     *
     * @return 录音文件路径
     */
    public String startNewRecording(Context context) {
        String path = null;
        outputFile = null;
        try {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            // MediaRecorder needs the source set before the output format, and the format before
            // the encoder, so these calls must stay in this order.
            recorder = new MediaRecorder();
            // 录音输入为麦克风
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 输出格式为AMR
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // 编码为amr
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 音频通道单声道
            recorder.setAudioChannels(1);
            // 音频采样频率
            recorder.setAudioSamplingRate(8000);
            // 音频编码比特率

            recorder.setAudioEncodingBitRate(64);
            // The file name is built before the directory and file are created, and getFileName
            // returns it.
            fileName = "voice_";
            fileName = generateFileName(fileName);
            File dir = new File(SAVE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();// 创建文件目录
            }

            outputFile = new File(dir.getAbsolutePath(), fileName);
            recorder.setOutputFile(outputFile.getAbsolutePath());

            // prepare must come before start. recording is set before start, so the polling thread
            // sees true as soon as it runs. If an IOException is thrown, it is dropped and
            // recording stays false, so the thread exits at once.
            recorder.prepare();
            recording = true;
            recorder.start();

        } catch (IOException e) {
        }
        // 录音期间按音量计算等级
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Polls every 100 ms while recording. msg.what scales getMaxAmplitude from
                    // 0..32767 to 0..13; for example, 16383 gives 13*16383/32767 = 6.
                    while (isRecordingState(VoiceRecorder.this)) {
                        Message msg = new Message();
                        msg.what = (13 * recorder.getMaxAmplitude()) / 32767;
                        SystemClock.sleep(100);
                    }
                } catch (Exception e) {
                    Log.e("voice", e.toString());
                }
            }
        }).start();
        startTime = new Date().getTime();
        // The path is returned only if the file already exists on disk; otherwise the result is
        // null.
        if (outputFile != null && outputFile.exists()) {
            path = outputFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Read by the polling thread to decide whether to keep looping.
     */
    static boolean isRecordingState(VoiceRecorder voiceRecorder) {
        return voiceRecorder.recording;
    }

    /**
     * 停止录音
     *
     * @return 录音时长（秒），文件为空时返回0
     */

    public int stop() {

        // Releases the recorder. An empty file is deleted and 0 is returned. Otherwise the seconds
        // since start are counted: 2500 ms gives 2, and message 2 is posted with obj "path,size".
        // Under 1 second, the file is deleted and 0 is returned without a message.
        if (recorder != null) {
            stopRecorder();
            recorder.release();
            recorder = null;
            if (outputFile != null && outputFile.exists() && outputFile.isFile()) {
                if (outputFile.length() == 0) {
                    outputFile.delete();
                    return 0;
                }
                int seconds = (int) (new Date().getTime() - startTime) / 1000;
                Message message = new Message();
                message.what = 2;
                if (seconds < 1) {
                    outputFile.delete();
                } else {
                    message.obj = outputFile.getAbsolutePath() + "," + outputFile.length();
                    handler.sendMessage(message);
                }
                return seconds;
            }
        }
        // Also returned when no recorder exists or the output file is missing.
        return 0;
    }
}
