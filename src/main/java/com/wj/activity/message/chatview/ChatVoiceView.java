/*
 * Chat row for a voice message: it shows the duration with a seconds mark and hands taps on the
 * voice area to a new VoicePlayer for this message. Playback state lives in VoicePlayer's static
 * fields, which every row shares.
 */
package com.wj.activity.message.chatview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wj.adapter.ChatAdapter;
import com.wj.bean.ChatBean;

import res.R;

/**
 * 聊天语音消息
 * 
 */
public class ChatVoiceView extends BaseChatView
{
    public static boolean isVoicePlaying;

    private View voiceLayout;

    private TextView durationView;


    private ImageView voiceIcon;
    
    public ChatVoiceView(Context context, ChatBean bean, int position, ChatAdapter adapter)
    {
        super(context, bean, position, adapter);
    }

    @Override
    protected void inflateView()
    {
        inflater.inflate(isSelf() ? R.layout.chat_voice_left : R.layout.chat_voice_right, this);
    }

    @Override
    protected void findViews()
    {
        voiceLayout = findViewById(R.id.chat_voice_layout);
        durationView = (TextView) findViewById(R.id.chat_voice_duration);
        voiceIcon = (ImageView) findViewById(R.id.chat_voice_icon);
    }

    @Override
    protected void bindContent()
    {
        durationView.setText(bean.getDuration() + "''");
    }

    @Override
    protected void setListeners()
    {
        // A fresh player is created on every bind, so it always refers to the current bean and
        // icon.
        voiceLayout.setOnClickListener(new VoicePlayer(bean, voiceIcon, adapter, context));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // 视图移除时停止正在播放的语音
        if (VoicePlayer.currentPlayer != null && VoicePlayer.isPlaying)
        {
            VoicePlayer.currentPlayer.stop();
        }
    }

}
