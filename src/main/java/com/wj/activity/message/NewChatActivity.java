/*
 * Runs a one-to-one chat screen with the user whose id arrives in the "touid" extra, showing
 * history through a ChatAdapter in an XListView. Outgoing text, voice and image messages are each
 * built as a string map and handed to SendMessageService. A ChatStatusReceiver listens for the
 * service's status broadcasts and refreshes the adapter. A bound PollMessageService pushes new
 * messages, and it is bound only after the first history load has finished. The input area holds
 * four mutually exclusive panels (text field, press-to-talk button, emotion pager, picture grid),
 * and selectInputView switches between them; a Timer and uiHandler drive the voice recording
 * state.
 */
package com.wj.activity.message;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.dorvalio.app.util.AppStorage;
import cn.dorvalio.app.util.BitmapUtils;

import com.wj.activity.base.BaseActivity;
import com.wj.activity.message.chatview.EmotionHelper;
import com.wj.activity.web.JuBaoActivity;
import com.wj.adapter.ChatAdapter;
import com.wj.adapter.ChatAdapter.OnDataLoadedListener;
import com.wj.adapter.EmotionGridViewAdapter;
import com.wj.adapter.GridPagerAdapter;
import com.wj.adapter.PicGridMsgAdapter;
import com.wj.bean.PicChatBean;
import com.wj.dao.EmotionDao;
import com.wj.me.maxwin.view.XListView;
import com.wj.service.PollMessageService;
import com.wj.service.PollMessageService.PollBinder;
import com.wj.service.PollMessageService.PollListener;
import com.wj.service.SendMessageService;
import com.wj.taskload.PmLoadTask;
import com.wj.taskload.PmLoadTask.PmLoadListener;
import com.bramerel.util.ActionLogger;
import com.bramerel.util.CameraUtils;
import com.bramerel.util.ConfigUtil;
import com.bramerel.util.NetworkUtil;
import com.bramerel.util.VoiceRecorder;
import com.zf.iosdialog.widget.AlertDialog;
import res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class NewChatActivity extends BaseActivity implements XListView.IXListViewListener
{
	private ActionLogger eventTracker = ActionLogger.getInstance();

	/**
	 * Four labels that double as state: resetPressState compares the button text with
	 * holdToTalkLabel, and the hint text with releaseToCancelSendLabel, to decide whether a
	 * recording is active and whether to cancel it or send it.
	 */
	private static final String holdToTalkLabel = "按住\t说话";
	private static final String releaseToEndLabel = "松开\t结束";
	private static final String slideUpToCancelSendLabel = "上滑，取消发送";
	private static final String releaseToCancelSendLabel = "松开，取消发送";

	private XListView chatList;

	private Button voiceToggleButton;
	private Button pressToTalkButton;
	private EditText inputEditText;
	private Button emojiToggleButton;
	private Button sendButton;
	private Button sendTextButton;
	private Button moreToggleButton;

	// 语音录入
	private LinearLayout recordLayout;
	private ImageView recordIcon;
	private TextView recordTimeText;
	private TextView recordHintText;
	private Timer recordTimer; 
    private TimerTask recordTimerTask;
    /**
     * Seconds elapsed in the current recording. The Timer thread increments it, and
     * sendSoundMessage uses it as the duration and then resets it to 0.
     */
    private int recordSeconds;
    private VoiceRecorder voiceRecorder;
    /**
     * Start time in milliseconds of the last accepted press-to-talk, used to reject a new press
     * that comes within one second of it.
     */
    private long lastRecordStartTime;
  
	private ViewPager emotionPager;
	private EmotionDao emotionDao;// 数据库操作类
	private GridPagerAdapter emotionPagerAdapter;

	// 图片
	private File cameraPhotoFile;
	private GridView picGrid;
	private PicGridMsgAdapter picGridAdapter;
	private List<PicChatBean> picItems;

	/**
	 * Re-entry guard for pull-to-refresh. finishRefresh clears it, so a refresh that never reaches
	 * finishRefresh blocks all later ones.
	 */
	private boolean refreshing;
	/**
	 * One past the last visible list position, updated in onScroll. The poll callback uses it to
	 * decide whether to scroll down to newly arrived messages.
	 */
	private int visibleItemsEnd;

	private String userName;
	private String toUid;

	private PollMessageService pollService;
	private ChatAdapter chatAdapter;
	private ChatStatusReceiver chatStatusReceiver;

	/** 聊天的消息处理 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String filePath; 
	        switch (msg.what) { 
	        case 1: 
	        	recordTimeText.setText(recordSeconds + "''"); 
	            break;
	        case 2:
	        	filePath = (String)msg.obj;
	        	if (!TextUtils.isEmpty(filePath)) {
					sendSoundMessage(filePath);
				}
	            break; 
	        case 3:
				resetPressState();
				break;
	        } 
		}
	};

	// 轮询服务链接
	private ServiceConnection pollConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The listener is set before getService and startPolling, so the first poll results
			// already reach the adapter.
			PollBinder binder = (PollBinder) service;
			binder.setListener(new PollListener()
			{
				@Override
				public void onComplete()
				{

				}

				@Override
				public void onNewMessages(final int moreCount)
				{
					chatAdapter.notifyDataOnPollNewMsg(new OnDataLoadedListener()
					{
						@Override
						public void onDataLoaded(boolean hasMoreData)
						{
							// Follows new messages only when the view sits at the end of the list.
							// Example: visibleItemsEnd 12, moreCount 3, count 13 gives 15 == 13 +
							// 2, so the list jumps to position 15. Any other sum only stops the
							// load-more indicator.
							if (visibleItemsEnd + moreCount == chatAdapter.getCount() + 2)
							{
								chatList.setSelection(visibleItemsEnd + moreCount);
							} else
							{
								chatList.stopLoadMore();
							}
						}
					});
				}

				@Override
				public void onFailure()
				{

				}
			});
			pollService = binder.getService();
			pollService.startPolling();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{

		}
	};

	@Override
	public void onRefresh()
	{
		// Ignores pulls while a refresh is in flight. If the adapter reports no more data of its
		// own, loadMoreMessages fetches older messages over the network instead.
		if (refreshing)
			return;
		refreshing = true;

		chatAdapter.notifyDataOnRefresh(new OnDataLoadedListener()
		{
			@Override
			public void onDataLoaded(boolean hasMoreData)
			{
				if (hasMoreData)
				{
					finishRefresh(true);
				} else
				{
					loadMoreMessages();
				}
			}
		});
	}

	/**
	 * 加载更多聊天记录
	 */
	public void loadMoreMessages()
	{
		// Without a network the refresh ends at once with a true flag, so the list stays at the
		// last refresh position rather than jumping.
		if (NetworkUtil.isNetworkAvailable(activityContext))
		{
			// The true argument and toUid select older messages for this conversation. Each of the
			// three callbacks ends in finishRefresh so that the refreshing flag is always cleared.
			PmLoadTask pmLoadTask = new PmLoadTask(activityContext, true, toUid, new PmLoadListener()
			{
				// 需要更多消息，但无新消息
				@Override
				public void onNoNewMessages(boolean hasMoreData)
				{
					showToast("没有更多消息了");
					finishRefresh(hasMoreData);
				}

				// 需要更多消息，并且有新消息
				@Override
				public void onMessagesLoaded(final boolean hasMoreData, int count)
				{
					// New rows are loaded into the adapter first; the list is repositioned only
					// once that load reports completion.
					chatAdapter.notifyDataOnRefresh(new OnDataLoadedListener()
					{
						@Override
						public void onDataLoaded(boolean loaded)
						{
							finishRefresh(hasMoreData);
						}
					});
				}

				// 消息加载失败
				@Override
				public void onLoadFailed(boolean failure)
				{
					finishRefresh(failure);
				}
			});
			pmLoadTask.execute(new String[] {});
		} else
		{
			finishRefresh(true);
		}
	}

	/**
	 * Callers pass hasMoreData, or the task's flag on failure. A true value selects the row at the
	 * number of messages the last refresh added, which keeps the previously first message in view.
	 * A false value passes chatList.getBottom() as the position.
	 */
	private void finishRefresh(boolean failure)
	{
		chatList.stopRefresh();
		refreshing = false;

		int lastRefreshNewMsgCount = chatAdapter.getLastRefreshNewMsgCount();
		int selection = failure ? lastRefreshNewMsgCount : chatList.getBottom();
		chatList.setSelection(selection);
	}

	private AdapterView.OnItemClickListener emotionItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			EmotionGridViewAdapter adapter = (EmotionGridViewAdapter) parent.getAdapter();
			// The last cell of every emotion page acts as backspace: a synthetic KEYCODE_DEL press
			// deletes one character at the cursor.
			if (position == adapter.getCount() - 1)
			{
				KeyEvent onKeyDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
				inputEditText.dispatchKeyEvent(onKeyDown);
			} else
			{
				String emotion = adapter.getItem(position).toString();
				
				// Inserts the emotion text at the cursor, re-renders the whole text as a Spannable
				// and puts the cursor after the insert. Example: text "ab", cursor 1, emotion
				// "[x]" gives "a[x]b" with the cursor at 4.
				int start = inputEditText.getSelectionStart();
				StringBuilder sb = new StringBuilder(inputEditText.getText().toString());
				sb.insert(start, emotion);
				
				Spannable sp = EmotionHelper.buildSpannable(activityContext, sb.toString());
				inputEditText.setText(sp);
				inputEditText.setSelection(start + emotion.length());
			}
		}
	};

	/**
	 * 显示文字发送和表情的按钮
	 */
	private void showSendButtons()
	{
		// Neither this method nor showEmojiAndMoreButtons makes sendTextButton visible; both hide
		// it.
		emojiToggleButton.setVisibility(View.VISIBLE);// 表情按钮
		moreToggleButton.setVisibility(View.GONE);// 加号按钮
		sendButton.setVisibility(View.VISIBLE);// 发送按钮
		sendTextButton.setVisibility(View.GONE);// 文字英文的发送按钮
	}

	/**
	 * 显示表情和加号按钮
	 */
	private void showEmojiAndMoreButtons()
	{
		emojiToggleButton.setVisibility(View.VISIBLE);
		moreToggleButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
		sendTextButton.setVisibility(View.GONE);
	}

	/**
	 * 根据输入内容切换按钮
	 * 
	 * @param editable
	 */
	private void updateSendButtons(Editable editable)
	{
		// Called on every text change and on panel switches. Empty text swaps the send button for
		// the plus button, and any text does the reverse.
		if (TextUtils.isEmpty(editable.toString()))
		{
			showEmojiAndMoreButtons();
		} else
		{
			showSendButtons(); // 显示发送按钮
		}
	}

	/** 按下说话 */
	private void updatePressToTalkState(MotionEvent event)
	{
		// 手指上滑离开按钮
		if (event.getY() < pressToTalkButton.getY())
		{
			final String slideUpToCancelSendTip = recordHintText.getText().toString();
			if (slideUpToCancelSendTip.equals(slideUpToCancelSendLabel))
			{
				recordIcon.setBackgroundResource(R.drawable.ic_record_cancel);
				recordHintText.setText(releaseToCancelSendLabel);
				recordHintText.setTextColor(Color.parseColor("#E74C3C"));
				pressToTalkButton.setBackgroundResource(R.drawable.bg_press_to_talk_normal);
			}
		}
		// 手指回到按钮区域
		else
		{
			String releaseToCancelSendTip = recordHintText.getText().toString();
			if (releaseToCancelSendTip.equals(releaseToCancelSendLabel))
			{
				recordIcon.setBackgroundResource(R.drawable.ic_record_mic);
				recordHintText.setText(slideUpToCancelSendLabel);
				recordHintText.setTextColor(Color.parseColor("#01D985"));
				pressToTalkButton.setBackgroundResource(R.drawable.bg_press_to_talk_pressed);
			}
		}
	}

	@Override
	public void onLoadMore()
	{

	}

	/**
	 * Both send buttons send the same text; the voice, emoji and more buttons log an action and
	 * then toggle their panel.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.btn_chat_voice)
		{
			ActionLogger.log(activityContext, eventTracker.voiceToggleAction());
			toggleVoicePanel();
		} else if (id == R.id.btn_chat_emoji)
		{
			ActionLogger.log(activityContext, eventTracker.emojiToggleAction());
			togglePagerPanel();
		} else if (id == R.id.btn_chat_send || id == R.id.btn_chat_send_text)
		{
			sendTextMessage();
		} else if (id == R.id.btn_chat_more)
		{
			ActionLogger.log(activityContext, eventTracker.moreToggleAction());
			toggleGridPanel();
		}
	}

	private void toggleVoicePanel()
	{
		hideKeyboard();
		// Each toggle opens its panel when hidden and otherwise returns to the text field. The
		// voice panel also forces the emoji and plus buttons back, because the send button makes
		// no sense without a text field.
		if (pressToTalkButton.getVisibility() == View.GONE)
		{
			selectInputView(pressToTalkButton);
			showEmojiAndMoreButtons();
		} else
		{
			selectInputView(inputEditText);
		}
	}

	private void togglePagerPanel()
	{
		hideKeyboard();
		if (emotionPager.getVisibility() == View.GONE)
		{
			selectInputView(emotionPager);
		} else
		{
			selectInputView(inputEditText);
		}
	}

	private void toggleGridPanel()
	{
		hideKeyboard();
		if (picGrid.getVisibility() == View.GONE)
		{
			selectInputView(picGrid);
		} else
		{
			selectInputView(inputEditText);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title bar and layout are set before super.onCreate, so the base class's setup
		// already sees the chat layout's views.
		setTitleBarSimple(true, "", false, false);
		setContentView(R.layout.activity_chat_room);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void setListeners()
	{
		// Only looks up views. initViews and initData use these fields, so this must run before
		// them.
		chatList = (XListView) findViewById(R.id.lv_chat_content);

		voiceToggleButton = (Button) findViewById(R.id.btn_chat_voice);
		pressToTalkButton = (Button) findViewById(R.id.btn_chat_press_to_talk);
		inputEditText = (EditText) findViewById(R.id.et_chat_send);
		emojiToggleButton = (Button) findViewById(R.id.btn_chat_emoji);
		sendButton = (Button) findViewById(R.id.btn_chat_send);
		sendTextButton = (Button) findViewById(R.id.btn_chat_send_text);
		moreToggleButton = (Button) findViewById(R.id.btn_chat_more);

		emotionPager = (ViewPager) findViewById(R.id.pager_emoji);
		
		// 语言录制
		recordIcon = (ImageView) findViewById(R.id.iv_chat_record_icon);
		recordLayout = (LinearLayout) findViewById(R.id.rl_chat_record_container);
		recordTimeText = (TextView) findViewById(R.id.tv_chat_record_time);
		recordHintText = (TextView) findViewById(R.id.tv_chat_record_hint);
		

		// 拍照，相册，消息投诉界面
		picGrid = (GridView) findViewById(R.id.gv_chat_pic_add);
	}

	// 消息发送状态广播
	class ChatStatusReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Every action falls through to notifyDataOnSendNewMsg at the end, including
			// "action_chat_on_progress", which has no branch of its own.
			if (action.equals("action_chat_insert_complete"))
			{

			} else if (action.equals("action_chat_failed"))
			{
				// 获取返回错误信息
				String reason = intent.getStringExtra("reason");
				
				// A failure with an empty reason shows nothing. Otherwise the reason appears as a
				// dialog unless the sender set showAlert to false, in which case it is a toast.
				if (!TextUtils.isEmpty(reason))
				{
					boolean showAlert = intent.getBooleanExtra("showAlert", true);
					if (showAlert)
					{
						showSimpleDialog(reason);
					} else
					{
						showToast(reason);
					}
				}
			} else if (action.equals("action_chat_success"))
			{

			} else if (action.equals("action_chat_delete_failed"))
			{

			}
			
			// 刷新界面
			chatAdapter.notifyDataOnSendNewMsg(new OnDataLoadedListener() {
				@Override
				public void onDataLoaded(boolean hasMoreData) {
					
				}
			});
		}
	}

	/**
	 * 发送文字消息
	 */
	public void sendTextMessage()
	{
		// 输入的消息
		String message = inputEditText.getText().toString().trim();
		
		// 判断为空
		if (TextUtils.isEmpty(message))
		{
			showToast("不能发送空消息");
			return;
		}
		
		HashMap<String, String> paramMap2 = newMessageParams();
		paramMap2.put("msgType", "text");
		paramMap2.put("message", message);
	
		// 清空文本框
		inputEditText.setText("");
		// 发送service
		startSendService(paramMap2);
		
	}

	/**
	 * 发送语言消息
	 * 
	 * @param mixLocalLink
	 */
	public void sendSoundMessage(String mixLocalLink)
	{
		HashMap<String, String> paramMap2 = newMessageParams();
	
		// 逗号分隔：文件路径,文件大小
		String[] paramStrings = mixLocalLink.split(",");
		paramMap2.put("msgType", "sound");
		paramMap2.put("filePath", paramStrings[0]);
		paramMap2.put("size", paramStrings[1]);
		paramMap2.put("duration", recordSeconds + "");
		// 发送消息
		startSendService(paramMap2);
		
		// 重置对话时间
		recordSeconds = 0;
	}

	/**
	 * 发送图片信息
	 * 
	 * @param imagePath
	 */
	public void sendImageMessage(String imagePath)
	{
		
		
		HashMap<String, String> paramMap = newMessageParams();
		paramMap.put("msgType", "image");
		paramMap.put("filePath", imagePath);
		
		// 获取宽高
		Bitmap b = BitmapFactory.decodeFile(imagePath);
		int width = b.getWidth();
		int height = b.getHeight();
		paramMap.put("width", width + "");
		paramMap.put("height", height + "");
		b.recycle();
		
		startSendService(paramMap);
	}

	@Override
	protected void onResume()
	{
		// Polling runs only while the activity is in the foreground. pollService stays null until
		// the service connects after the first history load, so early resumes skip it.
		if (pollService != null)
			pollService.startPolling();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (pollService != null)
			pollService.stopPolling();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(chatStatusReceiver);
		unbindService(pollConnection);
		super.onDestroy();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1102 is the camera request: the photo lands in cameraPhotoFile, which was set when the
        // camera item was tapped. 1001 is the album pick: the chosen image is decoded from its
        // Uri, written to app storage, and that file's path is sent. A null at either step drops
        // the pick without notice.
        if (requestCode == 1102 && resultCode == RESULT_OK) {
            sendImageMessage(cameraPhotoFile.toString()); 
        }
        else if (requestCode == 1001 && data != null) {
        	Uri uri = data.getData();
            Bitmap bitmap = BitmapUtils.decodeBitmapFromUri(activityContext, uri);
            
            if (bitmap != null) {
            	String filePath = AppStorage.saveBitmap(bitmap);
                
            	if (filePath != null) {
            		sendImageMessage(filePath);
            	}
			}
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }

	/** 绑定轮询服务 */
	private void bindPollService()
	{
		Intent pollIntent = new Intent(activityContext, PollMessageService.class);
		pollIntent.putExtra("toUid", toUid);
		// toUid travels in the bind intent so the service knows which conversation to poll.
		// BIND_AUTO_CREATE creates the service if it is not running.
		bindService(pollIntent, pollConnection, BIND_AUTO_CREATE);
	}

	/** 开启service */
	private void startSendService(HashMap<String, String> paramMap)
	{
		Intent sendService = new Intent(activityContext, SendMessageService.class);
		// The map is passed as a Serializable extra, which HashMap satisfies.
		sendService.putExtra("paramMap", paramMap);
		startService(sendService);
	}

	/** 重置按住说话状态 */
	private void resetPressState()
	{
		// Returns early when the button already shows the idle label. An ACTION_UP after the
		// 60-second auto stop, or a second call from the error dialog, then does nothing.
		if (holdToTalkLabel.equals(pressToTalkButton.getText()))
			return;

		pressToTalkButton.setText(holdToTalkLabel);
		recordLayout.setVisibility(View.GONE);
		pressToTalkButton.setBackgroundResource(R.drawable.bg_press_to_talk_normal);
		enableInputButtons();
		stopRecordTimer();
		recordTimeText.setText("0''");
		
		String releaseToCancelSendTip = recordHintText.getText().toString();

		// The hint decides the outcome: release-to-cancel discards the recording through
		// release(). Otherwise stop() ends it, and a result below 1 only shows the "too short"
		// toast.
		if (releaseToCancelSendTip.equals(releaseToCancelSendLabel))
		{
			voiceRecorder.release();
		} else
		{
			// 检测按住说话时长
			if (voiceRecorder.stop() < 1)
			{
				showToast("说话时间太短");
			}
		}
	}

	/**
	 * 开始录音计时
	 */
	public synchronized void startRecordTimer()
	{
		// The first tick comes after one second and repeats every second on the Timer thread. Each
		// tick posts code 1; from the 60th tick on it also posts code 3, which ends the recording
		// on the UI thread.
		recordTimer = new Timer();
		recordTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				recordSeconds++;
				Message msg = new Message();
				msg.what = 1;
				uiHandler.sendMessage(msg);
				
				// 录音满60秒自动结束
				if(recordSeconds >= 60) {
					msg = new Message();
					msg.what = 3;
					uiHandler.sendMessage(msg);
				}
			}
		};
		recordTimer.schedule(recordTimerTask, 1000, 1000);
	}

	/**
	 * 停止录音计时
	 */
	private synchronized void stopRecordTimer()
	{
		// The null check lets resetPressState call this even when no recording was started.
		if (recordTimer != null)
		{
			recordTimer.cancel();
			recordTimerTask.cancel();
			recordTimer = null;
			recordTimerTask = null;
		}
	}

	public void enableInputButtons()
	{
		voiceToggleButton.setClickable(true);
		leftButton.setClickable(true);
		emojiToggleButton.setClickable(true);
		moreToggleButton.setClickable(true);
	}

	public void disableInputButtons()
	{
		// While recording, the voice, back, emoji and plus buttons are locked so the panels and
		// the screen cannot change mid-recording. enableInputButtons undoes this in
		// resetPressState.
		voiceToggleButton.setClickable(false);
		leftButton.setClickable(false);
		emojiToggleButton.setClickable(false);
		moreToggleButton.setClickable(false);
	}

	/**
	 * 设置输入界面
	 * 
	 * @param view
	 */
	private void selectInputView(View view)
	{
		// Exactly one of the press-to-talk button, the emotion pager, the picture grid and the
		// text field is made current. The voice button shows a keyboard icon while press-to-talk
		// is shown, and the emoji button shows one while the pager is shown. A null view only
		// closes the pager and grid, hides the keyboard and refreshes the send buttons.
		if (view == pressToTalkButton)
		{
			voiceToggleButton.setBackgroundResource(R.drawable.ic_chat_keyboard);
			emojiToggleButton.setBackgroundResource(R.drawable.ic_chat_emoji);
			pressToTalkButton.setVisibility(View.VISIBLE);
			emotionPager.setVisibility(View.GONE);
			picGrid.setVisibility(View.GONE);
			inputEditText.setVisibility(View.GONE);
		} else if (view == emotionPager)
		{
			emojiToggleButton.setBackgroundResource(R.drawable.ic_chat_keyboard);
			voiceToggleButton.setBackgroundResource(R.drawable.ic_chat_voice);
			pressToTalkButton.setVisibility(View.GONE);
			emotionPager.setVisibility(View.VISIBLE);
			picGrid.setVisibility(View.GONE);
			inputEditText.setVisibility(View.VISIBLE);
			updateSendButtons(inputEditText.getText());
		} else if (view == picGrid)
		{
			emojiToggleButton.setBackgroundResource(R.drawable.ic_chat_emoji);
			voiceToggleButton.setBackgroundResource(R.drawable.ic_chat_voice);
			pressToTalkButton.setVisibility(View.GONE);
			emotionPager.setVisibility(View.GONE);
			picGrid.setVisibility(View.VISIBLE);
			inputEditText.setVisibility(View.VISIBLE);
		} else if (view == inputEditText)
		{
			emojiToggleButton.setBackgroundResource(R.drawable.ic_chat_emoji);
			voiceToggleButton.setBackgroundResource(R.drawable.ic_chat_voice);
			
			// gridView不显示
			picGrid.setVisibility(View.GONE);
			
			pressToTalkButton.setVisibility(View.GONE);
			emotionPager.setVisibility(View.GONE);
			inputEditText.setVisibility(View.VISIBLE);
			
			// Focus is requested before toggleKeyboard so the keyboard attaches to the chat field.
			inputEditText.requestFocus();
			toggleKeyboard();
		} else if (view == null)
		{
			picGrid.setVisibility(View.GONE);
			emotionPager.setVisibility(View.GONE);
			hideKeyboard();
			updateSendButtons(inputEditText.getText());
		}
	}

	/**
	 * 初始化gridView
	 */
	private void initPicItems()
	{
		// The order matters: the picture grid's click handler maps positions 0, 1 and 2 to album,
		// camera and report.
		picItems = new ArrayList<PicChatBean>();
		picItems.add(new PicChatBean(R.drawable.ic_chat_album, "相册"));
		picItems.add(new PicChatBean(R.drawable.ic_chat_camera, "拍摄"));
		picItems.add(new PicChatBean(R.drawable.ic_chat_report, "举报"));
	}

	/**
	 * 初始化表情模板图片
	 */
	private void initEmotionPager()
	{
		ArrayList<GridView> gridViews = new ArrayList<GridView>();
		ArrayList<String> emotionNames = new ArrayList<String>();
		
		// 获取表情的名称
		Set<String> keySet = emotionDao.getEmotionMap().keySet();
		for (String key : keySet)
			emotionNames.add(key);
		
		// Splits emotions into pages of 20, with the last page taking the rest. Example: 45 names
		// give ceil(2.25) = 3 pages covering 0–20, 20–40 and 40–45. With no emotions no pages are
		// built. Names follow the key set's iteration order.
		int pageCount = (int) Math.ceil(keySet.size() / 20.0);
		
		for (int i = 0; i < pageCount; i++)
		{
			List<String> subList = null;
			
			if (i == pageCount - 1)
			{
				subList = emotionNames.subList(i * 20, emotionNames.size());
			} 
			else
			{
				subList = emotionNames.subList(i * 20, (i + 1) * 20);
			}
			
			EmotionGridViewAdapter subAdapter = new EmotionGridViewAdapter(activityContext, subList,
					ConfigUtil.dip2px(activityContext, 10.0F));
			GridView subGridView = newEmotionGrid();
			subGridView.setAdapter(subAdapter);
			gridViews.add(subGridView);
		}

		emotionPager.setBackgroundColor(Color.rgb(230, 230, 230));
		emotionPagerAdapter = new GridPagerAdapter(gridViews);
		emotionPager.setAdapter(emotionPagerAdapter);
	}

	@Override
	public void initViews()
	{
		// 初始
		emotionDao = new EmotionDao(activityContext);
		// The recorder receives uiHandler, the same handler that handles the send-voice code.
		voiceRecorder = new VoiceRecorder(uiHandler);
		
		Intent intent = getIntent();
		toUid = intent.getStringExtra("touid");
		userName = intent.getStringExtra("uName");
		
		initEmotionPager();
		
		// 初始控件变量
		titleView.setText(userName);
		chatAdapter = new ChatAdapter(activityContext, toUid, intent.getStringExtra("headerUrl"));
		chatList.setAdapter(chatAdapter);
		// Pull-up loading is switched off, so older history only arrives through pull-to-refresh
		// (onRefresh).
		chatList.setPullLoadEnable(false);
		
		// 服务器发送结果监听
		registerChatReceiver();
		
		initPicItems();
		picGridAdapter = new PicGridMsgAdapter(activityContext, picItems);
		picGrid.setAdapter(picGridAdapter);
	}

	@Override
	protected void initPage()
	{
		// The first load jumps to the last row, and only then binds the poll service, so polled
		// messages always land after the history is in place.
		chatAdapter.notifyDataOnRefresh(true, new OnDataLoadedListener()
		{
			@Override
			public void onDataLoaded(boolean hasMoreData)
			{
				chatList.setSelection(chatAdapter.getCount());
				bindPollService();
			}
		});
	}

	@Override
	public void initData()
	{
		voiceToggleButton.setOnClickListener(this);
		emojiToggleButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		sendTextButton.setOnClickListener(this);
		moreToggleButton.setOnClickListener(this);
		
		chatList.setXListViewListener(this);
		chatList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Lets the adapter know when the list is flinging.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
					chatAdapter.isListViewFling = false;
				else
					chatAdapter.isListViewFling = true;
			}

			@Override
			public void onScroll(
					AbsListView view,
					int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount)
			{
				visibleItemsEnd = firstVisibleItem + visibleItemCount;
			}
		});

		// 按下列表时关闭键盘和表情/图片面板
		chatList.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A tap on the message list closes the emotion and picture panels and the
				// keyboard. It returns false so the list still scrolls.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					selectInputView(null);
				}
				return false;
			}
		});

		// 按住说话
		pressToTalkButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 向上滑动提示
				updatePressToTalkState(event);

				ActionLogger.log(activityContext, eventTracker.pressToTalkAction());
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:	// 按下
					// 获得录音权限
					if(requestRuntimePermissions(new String[] {Manifest.permission.RECORD_AUDIO})) {
						break;
					}
					
					long currentTimeMillis = System.currentTimeMillis();
					// A press less than one second after the last accepted one is rejected.
					// Example: last start 10 000 ms, now 10 600 ms gives 600 < 1000, so
					// resetPressState runs instead of recording.
					if (currentTimeMillis - lastRecordStartTime < 1000)
					{
						resetPressState();
					} else
					{
						pressToTalkButton.setBackgroundResource(R.drawable.bg_press_to_talk_pressed);
						
						lastRecordStartTime = currentTimeMillis;
						
						// 录音返回的路径
						String startNewRecording = voiceRecorder.startNewRecording(activityContext);
						
						// An empty path means the recorder could not start. The dialog tells the
						// user to allow microphone access, and its button restores the idle state.
						if (TextUtils.isEmpty(startNewRecording))
						{
							new AlertDialog(activityContext)
									.builder()
									.setPositiveButton("好", new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											resetPressState();
										}
									})
									.setTitle("无法录音")
									.setMsg("请在手机的\"设置-权限管理\"选项中，允许示例应用访问你的手机麦克风")
									.show();
						} 
						else
						{
							recordSeconds = 0;
							recordLayout.setVisibility(View.VISIBLE);
							pressToTalkButton.setText(releaseToEndLabel);
							disableInputButtons();
							startRecordTimer();
						}
					}
					break;
					
				case MotionEvent.ACTION_CANCEL:
					resetPressState();
					break;
					
				case MotionEvent.ACTION_UP:
					resetPressState();
					break;
				}
				return false;
			}
		});

		/** 文本发送按钮的监听事件 **/
		inputEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable editable)
			{
				updateSendButtons(editable);
			}
		});

		inputEditText.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ActionLogger.log(activityContext, eventTracker.inputAction());
					
					// 文本尚未获取焦点
					if (!inputEditText.hasFocus())
					{
						selectInputView(inputEditText);
					} 
					else
					{
						emotionPager.setVisibility(View.GONE);
						picGrid.setVisibility(View.GONE);
					}
					
					voiceToggleButton.setBackgroundResource(R.drawable.ic_chat_voice);
					emojiToggleButton.setBackgroundResource(R.drawable.ic_chat_emoji);
					updateSendButtons(inputEditText.getText());
				}
				return false;
			}
		});

		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (position == 0)
				{
					// 相册
					ActionLogger.log(activityContext, eventTracker.albumAction());
					
					Intent albumIntent = new Intent(Intent.ACTION_PICK);
					albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

					startActivityForResult(albumIntent, 1001);
				} else if (position == 1)
				{
					// 拍摄
					ActionLogger.log(activityContext, eventTracker.cameraAction());

					// When the permission call returns true, the camera is not opened. Otherwise
					// cameraPhotoFile keeps the target file that onActivityResult reads for
					// request 1102.
					if (requestRuntimePermissions(new String[] { Manifest.permission.CAMERA })) {
						return;
					}
					
					// 调用照相机
					cameraPhotoFile = CameraUtils.captureImageFile(NewChatActivity.this);
				
				} 
				else if (position == 2)
				{
					// 举报
					Intent intent = new Intent(activityContext, JuBaoActivity.class);
					intent.putExtra("type", "member");
					intent.putExtra("uid", toUid);
					startActivity(intent);
				}
			}
		});

	}

	public GridView newEmotionGrid()
	{
		// Inflated with no parent. Every page shares emotionItemClickListener, which reads the
		// adapter from the clicked grid, so one listener serves all pages.
		GridView gridView = (GridView) LayoutInflater.from(activityContext).inflate(R.layout.view_pager_emoji_item, null);
		gridView.setBackgroundColor(Color.rgb(230, 230, 230));
		gridView.setOnItemClickListener(emotionItemClickListener);
		return gridView;
	}

	/** 创建发送消息的参数 */
	private HashMap<String, String> newMessageParams()
	{
		

		// Every outgoing message map starts with toUid; each sender then adds msgType and its own
		// fields.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("toUid", toUid);
		return paramMap;
	}

	/** 注册消息发送状态广播 */
	private void registerChatReceiver()
	{
		chatStatusReceiver = new ChatStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_chat_insert_complete");
		intentFilter.addAction("action_chat_on_progress");
		intentFilter.addAction("action_chat_success");
		intentFilter.addAction("action_chat_failed");
		intentFilter.addAction("action_chat_delete_failed");
		// From API 33 the receiver is registered as not exported, so only broadcasts from within
		// the app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(chatStatusReceiver, intentFilter,
					RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatStatusReceiver, intentFilter);
		}
	}

}
