/*
 * Plays a chat voice message on click, one message at a time. onClick stops any current playback,
 * toggling off if the same message was playing. It then plays a local copy named after the last
 * URL segment, or downloads that file first with FileDownloadTask. The static fields currentPmId,
 * isPlaying and currentPlayer are shared by all instances and record which message is playing and
 * which player owns it. stop clears isPlaying and currentPmId and removes the icon's blink
 * animation.
 */
package com.wj.activity.message.chatview;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.wj.bean.ChatBean;
import com.wj.interfac.BeginSuccessListener;
import com.wj.taskload.FileDownloadTask;
import com.bramerel.util.VoiceRecorder;

import java.io.File;

/**
 * 语音播放者
 * 
 */
public class VoicePlayer implements View.OnClickListener
{

    private BaseAdapter adapter;

    private ChatBean bean;

    public static long currentPmId;

    public static boolean isPlaying;

    public static VoicePlayer currentPlayer;

    private AlphaAnimation blinkAnimation = null;

    MediaPlayer mediaPlayer = null;

    ImageView iconView;

    Context context;

    public VoicePlayer(ChatBean bean, ImageView iconView, BaseAdapter adapter, Context context)
    {
        this.bean = bean;
        this.adapter = adapter;
        this.iconView = iconView;
        this.context = context;
    }

    /**
     * 播放时图标闪烁
     */
    private void startBlink()
    {
        blinkAnimation = new AlphaAnimation(1, 0);
        // Fades the icon from opaque to transparent once a second, repeating until stop clears the
        // animation.
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setDuration(1000);
        iconView.startAnimation(blinkAnimation);
    }

    public void play(String filePath)
    {
        File mFile = new File(filePath);
        if (!mFile.exists())
            return;

        currentPmId = bean.getPmId();

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        try
        {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                public void onCompletion(MediaPlayer mp)
                {
                    // The player is released and nulled before stop is called, so stop does not
                    // stop or release it a second time.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stop();
                }
            });
            isPlaying = true;
            currentPlayer = this;
            mediaPlayer.start();
            startBlink();
        }
        catch (Exception e)
        {
            Toast.makeText(context, "音频文件错误，无法播放", Toast.LENGTH_SHORT).show();
        }
    }

    public void stop()
    {
        iconView.clearAnimation();
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;
        // MIN_VALUE marks that no message is playing; onClick checks for it before comparing ids.
        currentPmId = Integer.MIN_VALUE;
    }

    @Override
    public void onClick(View v)
    {
        // Example: if message 7 is playing and is tapped again, playback stops and the method
        // returns; tapping message 9 instead stops 7 and goes on to play 9.
        if (isPlaying && currentPmId != Integer.MIN_VALUE && currentPmId == bean.getPmId())
        {
            currentPlayer.stop();
            return;
        }
        else if (isPlaying)
        {
            currentPlayer.stop();
        }

        final String url = bean.getSrc();
        String[] strs = url.split("/");
        String fileName = strs[strs.length - 1];
        File file = new File(VoiceRecorder.SAVE_DIR);
        if (!file.exists())
        {
            // The save directory is created on demand so the local path below is usable.
            file.mkdirs();
        }
        final File soundFile = new File(file.getAbsolutePath(), fileName);
        if (soundFile.exists())
        {
            play(soundFile.getPath());
        }
        else
        {
            new FileDownloadTask(context, new BeginSuccessListener()
            {

                @Override
                public void onBegin()
                {
                    Toast.makeText(context, "下载语音文件失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String obj)
                {
                    // onSuccess ignores its argument and plays the precomputed soundFile path;
                    // play returns silently if that file does not exist.
                    play(soundFile.getPath());
                }
            }).execute(url);
        }
    }
}
