/*
 * Base for one chat message row: it picks and fills a layout, shows send state and time, and wires
 * avatar and resend actions. The constructor stores the message and adapter, then inflates through
 * inflateView and findViews, so subclass hooks run before subclass constructors finish and
 * subclass fields are still unset at that point. setData rebinds a message. It sets progress and
 * resend visibility from the message state, loads the avatar, attaches click handlers and updates
 * the time, then calls bindContent and setListeners. The adapter supplies the previous message for
 * time grouping, the target uid and header URL for avatar taps, and image lists.
 */
package com.wj.activity.message.chatview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.dorvalio.app.util.FlutterNavigator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wj.activity.base.BaseActivity;
import com.wj.activity.message.NewChatActivity;
import com.wj.adapter.ChatAdapter;
import com.wj.bean.ChatBean;
import com.wj.customview.BottomChoosePopupwindow;
import com.wj.dao.ChatDao;
import com.bramerel.util.DateUtil;
import com.bramerel.util.ImageOptionsUtil;
import com.bramerel.util.UserSession;

import java.util.HashMap;
import java.util.Map;

import res.R;

/**
 * 聊天消息视图的基类
 * 
 */
public abstract class BaseChatView extends LinearLayout
{

    protected String currentUid;

    protected BaseActivity activity;

    protected Context context;

    protected LayoutInflater inflater;

    protected ImageLoader imageLoader;

    protected ChatBean bean;

    protected ChatDao chatDao;
    
    protected TextView timeText;
    
    protected ImageView avatarView;
    
    private ProgressBar progressBar;
    
    private Button resendButton;

    protected int position;
    
    protected BottomChoosePopupwindow popupWindow;
    
    protected ChatAdapter adapter;
    
    public BaseChatView(Context context, ChatBean bean, int position, ChatAdapter adapter)
    {
        super(context);
        currentUid = UserSession.getUid();
        this.context = context;
        // bean is assigned before initViews, because subclass inflateView calls isSelf, which
        // reads it.
        this.bean = bean;
        this.position = position;
        this.adapter = adapter;
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
        chatDao = new ChatDao(context);
        popupWindow = new BottomChoosePopupwindow(context);
        initViews();
    }
    
    /**
     * 为控件设置点击事件
     */
    private void bindClickListeners()
    {
        // 针对发送失败的消息的点击删除重发的设计
        if (resendButton.getVisibility() == View.VISIBLE)
        {
            // Only state 2 messages get these actions; setData sets resendButton visibility just
            // before calling this method, so that order must be kept. The popup buttons delete or
            // resend by the message's _id.
            popupWindow.setFirstButton("删除", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    chatDao.deleteMessage(bean.get_id());
                    popupWindow.dismiss();
                }
            });
            popupWindow.setSecondButton("重新发送", new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    chatDao.resendMessage(bean.get_id());
                    popupWindow.dismiss();
                }
            });

            resendButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // The popup is anchored to the activity's decor view, so it opens only when
                    // the context is a NewChatActivity; other contexts ignore the tap.
                    if (context instanceof NewChatActivity)
                    {
                        NewChatActivity ac = (NewChatActivity) context;
                        ac.hideKeyboard();
                        popupWindow.showAtLocation(ac.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                    }
                }
            });
        }
        
        // 跳转到个人空间页面
        if (isSelf())
        {
        	avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转Flutter
					Map<String, Object> arguments = new HashMap<String, Object>();
					// The Flutter page receives the adapter's target uid and header URL, not
					// values from this message.
					String toUid = adapter.getToUid();
					String chatHeaderUrl = adapter.getChatHeaderUrl();
					arguments.put("taId", toUid);
					arguments.put("avatarUrl", chatHeaderUrl);
					FlutterNavigator.openPageWithParams("/user/dashboard", arguments);
				}
			});
        }
    }

    /**
     * 刷新时间戳
     */
    private void updateTime()
    {
        long time = bean.getDateLine();
        // The first row always shows its time, and later rows compare against the previous item.
        // Example: previous dateLine 1000 and this one 1200 differ by 200, which is under 300, so
        // the time is hidden; at 1400 it would be shown.
        if (position == 0)
        {
            timeText.setText(DateUtil.formatTime(time));
        }
        else
        {
            if (time - adapter.getItem(position - 1).getDateLine() < 5 * 60)
            {
                timeText.setVisibility(View.GONE);
            }
            else
            {
               timeText.setText(DateUtil.formatTime(time)); 
            }
        }
    }

    private void initViews()
    {
        inflateView();
        timeText = (TextView) findViewById(R.id.chat_time);
        avatarView = (ImageView) findViewById(R.id.chat_avatar);
        progressBar = (ProgressBar) findViewById(R.id.chat_progress);
        resendButton = (Button) findViewById(R.id.chat_resend);
        findViews();
    }

    public void setData(ChatBean data, int position)
    {
        this.bean = data;
        this.position = position;
        // 0：正常，1：发送中，2：发送失败
        switch (data.getMsgState())
        {
            case 0:
                progressBar.setVisibility(View.GONE);
                resendButton.setVisibility(View.GONE);
                break;
            case 2:
                progressBar.setVisibility(View.GONE);
                resendButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.GONE);
                break;
        }

        // When isSelf is true the adapter's header URL is shown, otherwise the session user's own
        // avatar.
        String username = isSelf() ? adapter.getChatHeaderUrl() : UserSession.getAvatarUrl();
        imageLoader.displayImage(username, avatarView, ImageOptionsUtil.getAvatarOptions());

        bindClickListeners();

        updateTime();
        bindContent();
        setListeners();
    }

    protected boolean isSelf()
    {
        // True when the message's msgtoid equals the uid read from UserSession at construction;
        // subclasses also use this result to choose their left-hand layouts.
        String uid = bean.getMsgtoid();
        return currentUid.equals(uid);
    }

    protected abstract void inflateView();

    protected abstract void findViews();

    protected abstract void bindContent();

    protected abstract void setListeners();
    
    public ChatBean getBean()
    {
        return bean;
    }
}
